package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class FinalConfirmActivity extends BaseActivity {

    private TextView textView2, stateTxt;
    private Button   nextStep;
    private CGDevice mCGDevice;
    
    private String comeFrom;
    public static final int REQUEST_FINAL_CONFIRM = 11;

    @Override
    protected void onDestroy() {
        super.onDestroy();        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        
        setContentView(R.layout.activity_finalconfirm);
        nextStep = (Button) findViewById(R.id.next_btn);
        stateTxt = (TextView) findViewById(R.id.txt_state);
        textView2 = (TextView) findViewById(R.id.textView2);
        mCGDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        
        // "CFF" equal to "BKCT" switches the title and texts and makes finishing return RESULT_OK
        // instead of opening MainActivity.
        comeFrom = getIntent().getStringExtra("CFF");
        
        if(comeFrom != null && comeFrom.equals("BKCT")){
        	setTitle(getString(R.string.title_update_comfirm));
        	stateTxt.setText(getString(R.string.comfirm_comimg_tips));
        	textView2.setText(getString(R.string.comfirm_comimg_tips2));
        }
        // The user list is loaded on create and again on event type 4 with action 16.
        loadList();
        
        
        
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishConfirm();
            }
        });
    }
    
    final void finishConfirm(){
    	// Bluetooth is disconnected in both branches before leaving this screen.
    	BluetoothProxy.getInstance().disConnect();
		if(this.comeFrom != null && this.comeFrom.equals("BKCT")){
			setResult(RESULT_OK);
			finish();
		}else{
			startNewMainActivity();
		}
    }
    
    
    private void loadList() {
    	try {
			// Exceptions thrown while building the request are only printed; no toast is shown for
			// them.
			CGAppClient.getUEList(this,CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(),
					new HttpResponseHandler<UEListBean>() {
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String json, UEListBean ueList) {
							if (ueList != null) {
								// State 1 saves the list; state 0 with "sessionout" posts
								// MyEvent(16, 3); other state 0 messages are ignored.
								if (ueList.getState() == 1) {
	
									ueList.saveInDB(FinalConfirmActivity.this
											.getApplicationContext());
	
								} else if (ueList.getState() == 0
										&& !TextUtils.isEmpty(ueList.getMessage())) {
									if (ueList.getMessage().equals("sessionout")) {
										EventBus.getDefault().post(
												new MyEvent(16, 3));
	
									}
								}
							} else {
								// A null body shows the same toast as a failed request.
								ToastUtil
										.showErrorToast(
												FinalConfirmActivity.this
														.getApplicationContext(),
												FinalConfirmActivity.this
														.getString(R.string.update_ue_faited),
												ToastUtil.Position.TOP);
							}
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable error,
								String json, UEListBean ueList) {
							ToastUtil.showErrorToast(
											FinalConfirmActivity.this
													.getApplicationContext(),
											FinalConfirmActivity.this
													.getString(R.string.update_ue_faited),
											ToastUtil.Position.TOP);
						}
	
						@Override
						public void onStart() {
						}
	
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onEvent(MyEvent event) {
        int type = event.getType();
        // Only type 4 with action 16 reloads; other events are ignored.
        if (type == 4) {
            int EventID = event.getActionID();
            switch (EventID) {
                case 16:
                    loadList();
                    break;
               
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the next button, including disconnecting.
        finishConfirm();        
        return true;
    }

    public void startNewMainActivity() {
        Intent nextIntent = new Intent();
        nextIntent.setClass(this, MainActivity.class);

        // spiritSn is stored before MainActivity starts.
        PreferenceUtils.setPrefString(this, "spiritSn", mCGDevice.getSpiritSn());
        startActivity(nextIntent);
        // This activity does not finish itself here; the "finish" broadcast is sent to receivers
        // of that action.
        Intent intent = new Intent("finish");
        sendBroadcast(intent);
    }

}
