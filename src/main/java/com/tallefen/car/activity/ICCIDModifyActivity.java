/*
 * Lets the user review and edit a device's 20-character SIM ICCID, then binds the device to the
 * logged-in user through the server. The serial and original ICCID come from the launching Intent,
 * and the user record comes from the local database. The field is switched between editable and
 * locked by the modify button or by a double tap on a covering view. next sends the bind request.
 * bindUeListener then opens a real-name or six-digit screen, re-fetches the device list through
 * getUEListListener, or reports an error. A successful re-fetch, or a child screen returning
 * RESULT_OK, finishes this activity with RESULT_OK.
 */
package com.tallefen.car.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;

public class ICCIDModifyActivity extends BaseActivity {
	/**
	 * Request code for the real-name and six-digit input screens, matched again in
	 * onActivityResult.
	 */
	private static final int ADD_DEVICE = 9;
    String sn;
    /**
     * After onCreate this is never null: a missing or empty extra becomes "", so equals in the
     * text watcher and length in reset do not see null.
     */
    String originalICCID = "";
    private ActionProcessButton mNextStep;  
    EditText iccid;
    Button modify;
    Button reset;
    View iccid_enable_view;
    GestureDetector mGesture;
    
    String mSn;
    CarWizardUser mCarWizardUser;

    /**
     * Passing false sets progress 1 on the next button and disables it, the field and modify.
     * Passing true returns progress to 0 and re-enables the button and modify, but leaves the
     * field disabled, so the user must press modify to edit again.
     */
    final void setWidgetState(boolean enable) {
        if(enable) mNextStep.setProgress(0);
        else mNextStep.setProgress(1);
        mNextStep.setEnabled(enable);
        if(!enable) iccid.setEnabled(false);
        modify.setEnabled(enable);
    }
    
    /**
     * onStart locks the controls before the request runs. Outcomes that end the flow here unlock
     * them, while the list re-fetch path keeps them locked until getUEListListener answers.
     */
    HttpResponseHandler<BaseResponse> bindUeListener = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,String responseStr, BaseResponse response) {
            setWidgetState(true);
            if(null == response) ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.rkb_server_fail), Position.TOP);
            else if(null != response.getMessage()) ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), Position.TOP);
        }
        @Override
        public void onStart() {
            setWidgetState(false);
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseStr, BaseResponse response) {
            if (null != response) {
                // For state 0, two exact trimmed messages ask for identity data and open
                // RealNameActivity or SixNumInputActivity with the user key and serial. Any other
                // state-0 message is shown as a toast and the device list is re-fetched.
                if (response.getState() == 0) {
                    if(null != response.getMessage() && "bind id_number".equals(response.getMessage().trim())) {
                        setWidgetState(true);
                        Intent realName = new Intent();
                        Bundle b = new Bundle();
                        b.putString("userKey", mCarWizardUser.getmUserKey());
                        b.putString("mSn", mSn);
                        realName.putExtras(b);
                        realName.setClass(ICCIDModifyActivity.this, RealNameActivity.class);
                        startActivityForResult(realName, ADD_DEVICE);
                    } else if(null != response.getMessage() && "input id number's last 6".equals(response.getMessage().trim())) {
                        setWidgetState(true);
                        Intent realName = new Intent();
                        Bundle b = new Bundle();
                        b.putString("userKey", mCarWizardUser.getmUserKey());
                        b.putString("mSn", mSn);
                        realName.putExtras(b);
                        realName.setClass(ICCIDModifyActivity.this, SixNumInputActivity.class);
                        startActivityForResult(realName, ADD_DEVICE);
                    } else {
                        if(null != response.getMessage()) ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), Position.TOP);
                        CGAppClientBase.get(ICCIDModifyActivity.this, "rkb_ueList?i=" + mCarWizardUser.getmUserKey(),null, getUEListListener);
                    }
                } else if(response.getState() == 1) {
                    // State 1 posts MyEvent(7, 3) and leaves the controls locked.
                    EventBus.getDefault().post(new MyEvent(7, 3));
                } else { 
                    setWidgetState(true);
                    if(null != response.getMessage()) ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), Position.TOP);
                }
            } else {
                setWidgetState(true);
                ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.rkb_server_fail), Position.TOP);
            }
        }
    };

    BaseJsonHttpResponseHandler<UEListBean> getUEListListener = new BaseJsonHttpResponseHandler<UEListBean>() {

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UEListBean errorBean) {
            setWidgetState(true);
            if (null != errorBean) {
            	if (null != errorBean.getMessage()) ToastUtil.showInfoToast(getApplicationContext(), errorBean.getMessage(), Position.TOP);
            }
        }

        // Runs for both success and failure replies, before the callbacks. When the parsed list
        // holds at least one device, the local table is cleared through deletEwsanMessage and
        // refilled one row per device. An empty or missing list leaves the stored devices
        // untouched.
        @Override
        protected UEListBean parseResponse(String rawJson, boolean isFailure) {
            UEListBean welcome = GsonTools.getPerson(rawJson, UEListBean.class);
            if (welcome != null) {
                List<CGDevice> data = welcome.getData();
                if (data != null && data.size() > 0) {
                    CarWizardDBHelper.getInstance().deletEwsanMessage();
                    for (CGDevice device : data) {
                        CarWizardDBHelper.getInstance().insertCarWizardMessage(device);
                    }
                }
            }
            return welcome;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UEListBean bean) {
            setWidgetState(true);
            if (null != bean) {
                // State 1 saves the bean and returns RESULT_OK to the caller. State 0 with the
                // message "sessionout" posts MyEvent(2, 3). Any other state only unlocks the
                // controls.
                if (bean.getState() == 1) {
                    bean.saveInDB(getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                } else if (bean.getState() == 0) {
                    if (!TextUtils.isEmpty(bean.getMessage())) {
                        if (bean.getMessage().equals("sessionout")) EventBus.getDefault().post(new MyEvent(2, 3));
                    }
                }
            }
        }
    };

	private SweetAlertDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);// 图标是否显示为后退键
        mActionBar.setDisplayShowHomeEnabled(true);
        sn = getIntent().getStringExtra("sn");
        originalICCID = getIntent().getStringExtra("originalICCID");
        if(TextUtils.isEmpty(originalICCID)) originalICCID = "";
        mSn = sn;
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        
        setContentView(R.layout.activity_iccid_modify);
        mNextStep = (ActionProcessButton)findViewById(R.id.btnNext);
        reset  = (Button)findViewById(R.id.reset);
        modify = (Button)findViewById(R.id.modify);
        iccid = (EditText)findViewById(R.id.iccid);
        iccid_enable_view = findViewById(R.id.iccid_enable_view);
        iccid.setText(originalICCID);
        // First toggle of the field's enabled state. Under the rules in modify, a field not
        // holding exactly 20 characters stays editable.
        modify(null);
        reset.setVisibility(View.GONE);
        
        // Shows reset only while the text differs from originalICCID.
        iccid.addTextChangedListener(new TextWatcher() {
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(originalICCID.equals(iccid.getText().toString())) reset.setVisibility(View.GONE);
				else reset.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        mGesture = new GestureDetector(this, new GestureListener()); 
        // The overlay returns true for every touch, so touches go only to the gesture detector. A
        // double tap there unlocks the field and hides the overlay.
        iccid_enable_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGesture.onTouchEvent(event);
				return true;
			}
		});
        
        // When no ICCID was passed, a dialog is shown. Its positive button opens the system dialer
        // with the support number filled in, without placing the call.
        if(TextUtils.isEmpty(originalICCID)) {
        	modify(null);
        	AlertDialog.Builder build=new AlertDialog.Builder(this);//定义对话框的创建器
			//设置对话框的提示信息
        	build.setIcon(R.drawable.failure)
        	.setTitle("重要提示").setMessage("当前设备对应的SIM卡信息为空请致电客服12345678901")
			//设置对话框的确认按钮的点击事件监听器
			.setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener()
			{
				//当用户点击确认按钮后，将执行该方法
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					String number="12345678901";             //客服电话号码
					Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));//系统内置拨号应用
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	startActivity(intent);
				}
			})
			.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			})
			.create().show();
        		
        }
    }
    
    /**
     * Does nothing if dialog() has never run.
     */
    void cancelDialog() {
    	if (null != mProgressDialog) {
    		mProgressDialog.cancel();
		}
    }
    
    void dialog() {
    	mProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
    	mProgressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.accentColor));
    	mProgressDialog.setTitleText(getString(R.string.dialog));
    	mProgressDialog.setCancelable(true);
		mProgressDialog.show();
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The progress dialog is cancelled for every result, whatever the request code.
    	cancelDialog();
    	switch (requestCode) {
    	case ADD_DEVICE:
    		// Only RESULT_OK from the child screen closes this one. Any other result leaves it
    		// open for another attempt.
    		if (resultCode == RESULT_OK) {
    			setResult(RESULT_OK);
    			finish();
    		}
    		break;
    	default:
    		break;
    	}
    }

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		// Type 4 with action 7 reloads the user from the database and calls next again, so the
		// bind is retried with the refreshed user key.
		if(event.getType() == 4) {
			if(event.getActionID() == 7) {
				mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
				next(null);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	/**
	 * Restores the original text and moves the cursor to its end. setSelection is skipped when the
	 * original is empty.
	 */
	public void reset(View view){
		iccid.setText(originalICCID);
		if(!TextUtils.isEmpty(originalICCID))
			iccid.setSelection(originalICCID.length());
	}
	
    /**
     * Flips the field's enabled state. Unlocking labels the button "完成" (done), focuses the field,
     * puts the cursor at the end and shows the keyboard. Locking succeeds only with exactly 20
     * characters and relabels the button "修改" (modify). For example, 19 characters re-enables the
     * field, shows a toast asking for a 20-character ICCID and keeps the "完成" label.
     */
    public void modify(View view){
    	iccid.setEnabled(!iccid.isEnabled());
    	if(iccid.isEnabled()) {
    		modify.setText("完成");
    		iccid.setFocusable(true);
    		iccid.setFocusableInTouchMode(true);
    		iccid.requestFocus();
    		iccid.setSelection(iccid.getText().length());
            InputMethodManager inputManager = (InputMethodManager) iccid.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(iccid, 0);
    	} else {
    		if(iccid.getText().length() == 20)
    			modify.setText("修改");
    		else {
    			iccid.setEnabled(!iccid.isEnabled());
    			ToastUtil.showInfoToast(this, "请输入20位数字及字母组成ICCID", Position.TOP);
    			modify.setText("完成");
    		}
    	}
    }
    
    /**
     * Submits only when the field is locked and holds exactly 20 characters. An editable field
     * prompts the user to press done first. A wrong length prompts the user to press modify and
     * enter 20 characters.
     */
    public void next(View view){
    	if(iccid.isEnabled()) {
    		ToastUtil.showInfoToast(this, "请点击“完成”按钮进行确认", Position.TOP);
    	} else if (TextUtils.isEmpty(iccid.getText()) || iccid.getText().length() != 20){
    		ToastUtil.showInfoToast(this, "请点击“修改”按钮输入正确的20位SIM卡ICCID", Position.TOP);
    	} else {
    		CGAppClient.bindUe(this, mCarWizardUser.getmUserKey(), mSn, bindUeListener);
    	}
    }
    
    /**
     * Only onDoubleTap changes state; the other overrides log the gesture and defer to the default
     * behaviour.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {  
  
        @Override  
  
        public boolean onDoubleTap(MotionEvent event) {  
        	Logger.i("onDoubleTap");
        	// Unlocks the field the same way modify does, but leaves the button label unchanged.
        	iccid.setEnabled(true);
    		iccid.setFocusable(true);
    		iccid.setFocusableInTouchMode(true);
    		iccid.requestFocus();
    		iccid.setSelection(iccid.getText().length());
            InputMethodManager inputManager = (InputMethodManager) iccid.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(iccid, 0);
            iccid_enable_view.setVisibility(View.GONE);
            return super.onDoubleTap(event);  
        }  
  
        @Override  
        public boolean onDown(MotionEvent event) {  
        	Logger.i("onDown");
            return super.onDown(event);  
        }  
  
  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
        	Logger.i("onFling:" + "velocityX = " + velocityX + " velocityY" +  velocityY);
            return super.onFling(e1, e2, velocityX, velocityY);  
        }  
  
        @Override  
  
        public void onLongPress(MotionEvent event) {  
        	Logger.i("onLongPress");
            super.onLongPress(event);  
        }  
  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
                float distanceY) { 
        	Logger.i("onScroll:" + "distanceX = " + distanceX + " distanceY = " + distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);  
        }  
  
  
        @Override  
        public boolean onSingleTapUp(MotionEvent event) {  
        	Logger.i("onSingleTapUp");
            return super.onSingleTapUp(event);  
        }  
  
    } 
}
