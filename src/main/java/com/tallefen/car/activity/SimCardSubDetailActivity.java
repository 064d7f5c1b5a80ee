/*
 * Shows a SIM card's number, opening date and effective date, taken from the CGDevice passed in
 * the launch intent under key CarWizardMessageObj. A recharge button only shows an informational
 * dialog.
 */
package com.tallefen.car.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dd.processbutton.FlatButton;
import com.tallefen.car.R;
import com.tallefen.car.model.CGDevice;

public class SimCardSubDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private CGDevice mListMessage;
	private TextView simTxt;
	private TextView actTimeTxt;
	private TextView effectDateTxt;
	private FlatButton rechargeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setHomeButtonEnabled(true);
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_simcard_sub_detail);
		// Must run before init(), which reads mListMessage to fill the text views. setContentView
		// must come before init() too, so that findViewById finds the views.
		mListMessage = (CGDevice) getIntent().getExtras().getSerializable(
				"CarWizardMessageObj");
		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = true;

		// The system home item and the menu's back action both close the screen and return true;
		// any other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.action_back:
			finish();
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
			break;
		}

		return itemSelected;
	}

	public void init() {
		rechargeBtn = (FlatButton) findViewById(R.id.simcard_detail_recharge_btn);
		simTxt = (TextView) findViewById(R.id.simcard_detail_sim_txt);
		actTimeTxt = (TextView) findViewById(R.id.simcard_detail_act_time_txt);
		effectDateTxt = (TextView) findViewById(R.id.simcard_detail_effect_date_txt);

		simTxt.setText(mListMessage.getSimNum());
		actTimeTxt.setText(mListMessage.getOpencardDate());
		effectDateTxt.setText(mListMessage.getEffectDate());

		rechargeBtn.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.simcard_detail_recharge_btn:
			// The dialog's only button just dismisses it; no recharge request is made here.
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage(getString(R.string.recharge_hint_message))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}

					}).show();
			break;
		default:
			break;
		}

	}

}
