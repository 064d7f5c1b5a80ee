/*
 * Lets the user switch a device between two protection states with one toggle, starting from the
 * SpiritStatusInfo passed in the launching intent. init reads the second character of its status
 * to set the toggle and the note text. A click sends "KQ" when the toggle is now checked and "GB"
 * otherwise, through CGAppClient.protectSetting. ProtectSettingCallBack shows progress and calls
 * checkBtnRecovery on failure or an empty reply; on a reply with a message it asks for
 * confirmation and then fetches fresh status, which GetUeStatusCallBack applies to the toggle and
 * to spiritStatusInfo.
 */
package com.tallefen.car.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.model.BasicResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;

import org.apache.http.Header;

/**
 * 设防类
 */
public class FortificationActivity extends BaseActivity implements
		View.OnClickListener {

	ToggleButton fortiSwitchBtn;

	TextView fortiNoteTxt;

	SpiritStatusInfo spiritStatusInfo;

	/**
	 * Progress dialog shared by the activity and both callbacks; dialog() assigns it and
	 * cancelDialog() cancels and nulls it.
	 */
	private SweetAlertDialog mProgressDialog;

	/**
	 * Undoes the flip made by the click that sent command: a tap that checked the toggle sends
	 * "KQ", so recovery unchecks it and shows protect_on, and "GB" does the reverse. Any other
	 * command changes nothing.
	 */
	public void checkBtnRecovery(String command) {

		if (command.equals("KQ")) {
			// 布防状态
			fortiSwitchBtn.setChecked(false);
			fortiNoteTxt.setText(getString(R.string.protect_on));
		} else if (command.equals("GB")) {
			// 撤防状态
			fortiSwitchBtn.setChecked(true);
			fortiNoteTxt.setText(getString(R.string.protect_off));
		}

	}

	/**
	 * 弹出带确认和取消按钮的dialog，确认后关闭界面
	 */
	private void cancelAbleAlertDialog() {
		// Skipped while the activity is finishing, so no dialog window is attached to a screen
		// that is closing.
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_notice))
					.setMessage(
							getString(R.string.alert_confirm_sweepcode_connet1))
					.setPositiveButton(getString(R.string.dialog_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes any progress dialog before finishing the activity.
									cancelDialog();
									FortificationActivity.this.finish();
									dialog.dismiss();

								}
							})
					.setNeutralButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show();
		}
	}

	final void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Nulled so later calls, from onDestroy or a late callback, skip the cancel.
			mProgressDialog = null;
		}
	}

	/**
	 * confirm dialog
	 * 
	 * @param msg
	 *            dialog message
	 * @param listener
	 *            listener to confirm button
	 */
	final void confirmAlertDialog(String msg,
			DialogInterface.OnClickListener listener) {
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_notice))
					.setMessage(msg)
					.setPositiveButton(getString(R.string.dialog_confirm),
							listener).show();
		}
	}

	final void dialog(String msg) {
		if (!isFinishing()) {
			mProgressDialog = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE);
			mProgressDialog.getProgressHelper().setBarColor(
					getResources().getColor(R.color.my_blue));
			mProgressDialog.setTitleText(msg);
			// Back can dismiss the dialog without clearing the field; cancelDialog still cancels
			// it later.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	public void init() {
		String settingRes = spiritStatusInfo.getStatus();

		if (settingRes != null && settingRes.length() >= 2) {

			// Status "21" gives substring "1", so result 1 checks the toggle and shows
			// protect_off; "22" gives 2 and unchecks it. Any other digit leaves both views as they
			// are, and a non-digit makes parseInt throw NumberFormatException.
			int result = Integer.parseInt(settingRes.substring(1, 2));

			if (result == 1) {
				// 撤防状态
				fortiSwitchBtn.setChecked(true);
				fortiNoteTxt.setText(getString(R.string.protect_off));
			} else if (result == 2) {
				// 布防状态
				fortiSwitchBtn.setChecked(false);
				fortiNoteTxt.setText(getString(R.string.protect_on));
			}

		} else {
			// A null or one-character status unchecks the toggle but leaves the note text
			// unchanged.
			fortiSwitchBtn.setChecked(false);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forti_switch_btn:
			if (AndroidTool.checkNetWork(this)) {
				// A ToggleButton has already flipped when onClick runs, so isChecked is the state
				// the user asked for; the command travels with the callback so a failed request
				// can reverse the flip.
				if (fortiSwitchBtn.isChecked()) {
					// 撤防
					CGAppClient
							.protectSetting(
									this,
									spiritStatusInfo.getSpiritSn(),
									"KQ",
									new ProtectSettingCallBack(this,
											"KQ"));

				} else {
					// 布防
					CGAppClient
							.protectSetting(
									this,
									spiritStatusInfo.getSpiritSn(),
									"GB",
									new ProtectSettingCallBack(this,
											"GB"));

				}

			} else {
				// Without network nothing is sent, and confirming the notice closes the screen.
				confirmAlertDialog(getString(R.string.connection_no_net),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								FortificationActivity.this.finish();

								dialog.dismiss();

							}
						});
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		setContentView(R.layout.fortification);

		fortiSwitchBtn = (ToggleButton) findViewById(R.id.forti_switch_btn);
		fortiNoteTxt = (TextView) findViewById(R.id.forti_note_txt);

		fortiSwitchBtn.setOnClickListener(this);

		Bundle b = getIntent().getExtras();// 得到传过来的bundle

		// The launching intent must carry a SpiritStatusInfo under "CarWizardGpsObj"; init needs
		// both it and the views found above.
		spiritStatusInfo = (SpiritStatusInfo) b.getSerializable("CarWizardGpsObj");

		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that may still be open when the activity goes away.
		cancelDialog();
	}

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);

		// For event type 4 with action 6, a throwaway View carrying the switch id is passed to
		// onClick, so the command is sent again from the toggle's current checked state without
		// flipping it.
		if (event.getType() == 4) {
			switch (event.getActionID()) {
			case 6:
				View v = new View(this);
				v.setId(R.id.forti_switch_btn);
				onClick(v);

				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_home:
		// Both home ids close the screen.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * 撤布防命令结果类
	 */
	class ProtectSettingCallBack implements HttpResponseHandler<BasicResponse> {

		final FortificationActivity activity;

		/**
		 * The command that was sent, used to undo the toggle if the request does not go through.
		 */
		String command;

		public ProtectSettingCallBack(FortificationActivity activity,
				String command) {
			this.activity = activity;
			this.command = command;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error, String errorResponse, BasicResponse resObj) {

			activity.cancelDialog();
			activity.checkBtnRecovery(command);
		}

		@Override
		public void onStart() {
			// The progress dialog opens when the request starts, and each outcome below closes it
			// first.
			activity.dialog(activity.getString(R.string.doing_protect));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, BasicResponse resObj) {
			activity.cancelDialog();

			if (resObj == null) {
				activity.checkBtnRecovery(command);

				ToastUtil
						.showErrorToast(activity.getApplicationContext(),
								activity.getString(R.string.connection_timeout),
								ToastUtil.Position.BTM);

			} else {
				// The reply is shown only when AppConfig.checkSessionOut(resObj, 6) returns true
				// and it has a message; confirming starts a status fetch whose result, not this
				// reply, sets the toggle.
				if (AppConfig.checkSessionOut(resObj, 6)) {

					if (resObj.getMessage() != null) {

						activity.confirmAlertDialog(
								resObj.getMessage()
										+ activity
												.getString(R.string.alert_need_wait_sys_check),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										CGAppClient
												.getUeStatusInfo(
														activity,
														activity.spiritStatusInfo
																.getSpiritSn(),
														new GetUeStatusCallBack(
																activity,
																command));

										// The progress dialog is opened here because
										// GetUeStatusCallBack.onStart does nothing.
										activity.dialog(activity
												.getString(R.string.get_spirit_status_running));

										dialog.dismiss();

									}
								});
					}
				}

			}

		}

	}

	class GetUeStatusCallBack implements
			HttpResponseHandler<SpiritStatusResponse> {

		final FortificationActivity activity;

		String command;

		public GetUeStatusCallBack(FortificationActivity activity,
				String command) {
			this.activity = activity;
			this.command = command;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error, String errorResponse,
				SpiritStatusResponse resObj) {

			// Restores the toggle from the command before closing the progress dialog.
			activity.checkBtnRecovery(command);
			activity.cancelDialog();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, SpiritStatusResponse resObj) {

			if (resObj == null) {

				// 恢复按钮状态
				if (command != null) {
					activity.checkBtnRecovery(command);
				}
				ToastUtil
						.showErrorToast(activity.getApplicationContext(),
								activity.getString(R.string.connection_timeout),
								ToastUtil.Position.BTM);

			} else {

				// State 1 replaces the activity's stored status with the returned data and applies
				// the same second-character rule as init; a null or short status leaves the toggle
				// as the user set it.
				if (resObj.getState() == 1) {
					// 更新精灵状态
					activity.spiritStatusInfo = resObj.getData();

					if (activity.spiritStatusInfo != null
							&& activity.spiritStatusInfo.getStatus() != null
							&& activity.spiritStatusInfo.getStatus().length() >= 2) {

						int result = Integer.parseInt(activity.spiritStatusInfo
								.getStatus().substring(1, 2));

						if (result == 1) {
							// 撤防状态
							activity.fortiSwitchBtn.setChecked(true);
							activity.fortiNoteTxt
									.setText(activity
											.getString(R.string.protect_off));
						} else if (result == 2) {
							// 布防状态
							activity.fortiSwitchBtn.setChecked(false);
							activity.fortiNoteTxt
									.setText(activity
											.getString(R.string.protect_on));
						}

					}

				} else {

					// For other states, the toggle is reverted and the timeout toast shown only
					// when checkSessionOut(resObj, 5) is true.
					if (AppConfig.checkSessionOut(resObj, 5)) {
						// 恢复按钮状态
						if (command != null) {
							activity.checkBtnRecovery(command);
						}
						ToastUtil
								.showErrorToast(
										activity.getApplicationContext(),
										activity.getString(R.string.connection_timeout),
										ToastUtil.Position.BTM);

					}

				}

			}

			// Runs after every branch, so the dialog opened in the confirm listener is closed
			// whatever the reply.
			activity.cancelDialog();

		}

	}

}
