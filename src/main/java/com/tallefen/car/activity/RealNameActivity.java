/*
 * Collects a real name, identity number and address, checks them locally, and sends them through
 * CGAppClient.bindIdentityInfo together with the "phoneNum" extra from the launching intent. The
 * bindIdentityListener handler shows a progress dialog when the request starts and cancels it on
 * every outcome. Server state 0 opens a confirmation dialog whose button returns RESULT_OK to the
 * caller and finishes. The one shared piece of state is mProgressDialog, which onStop and
 * onDestroy cancel so it is not left on screen. getUEListListener parses a device list, replaces
 * the stored CGDeviceDao rows with it, and then finishes with RESULT_OK.
 */
package com.tallefen.car.activity;

import android.database.sqlite.SQLiteDatabase;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * The activity is its own click listener, so taps on the confirm button arrive in onClick below.
 */
public class RealNameActivity extends BaseActivity implements View.OnClickListener{

    private EditText nameText;
    private EditText identityNoText;
    private EditText addressText;
    private ActionProcessButton confirmBtn;
    /**
     * Stays null until dialog() first runs, which is why cancelDialog checks it before cancelling.
     */
    private SweetAlertDialog mProgressDialog = null;
    private Button btn_ignore;
    
    /**
     * Intent extra key. When the extra is absent or false, init hides the ignore button and its
     * separator, so the user cannot skip this step.
     */
    public static final String KEY_FROM_REGISTER = "KEY_FROM_REGISTER";

    /**
     * Passing true resets the process button to progress 0 and enables the three inputs. Passing
     * false sets progress 1, which puts the button into its progress state, and locks the inputs.
     */
    private void setWidgetState(boolean b){
        if(b){
            confirmBtn.setProgress(0);
        }else{
            confirmBtn.setProgress(1);
        }
        nameText.setEnabled(b);
        identityNoText.setEnabled(b);
        addressText.setEnabled(b);
    }
    
    /**
     * Called both by the request handlers and by the lifecycle callbacks, so it must also work
     * before any request has created a dialog.
     */
    void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Counts the address in GBK bytes, where a Chinese character takes two bytes. For example, 8
     * Chinese characters give 16 bytes and pass, and 15 ASCII characters give 15 bytes and fail.
     * If the charset is unsupported, the stack trace is printed and the check returns false.
     */
    boolean checkAddressLength(String address){
        try {
            int length = address.getBytes("gbk").length;
            if (length >= 16)
                return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The GBK byte length must fall in 4..12. Two Chinese characters (4 bytes) and six Chinese
     * characters (12 bytes) pass. Seven Chinese characters (14 bytes) or three ASCII letters (3
     * bytes) fail.
     */
    boolean checkNameLength(String name){
        try {
            int length = name.getBytes("gbk").length;
            if (length >= 4 && length <= 12)
                return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * Builds a new dialog on each call and replaces the stored reference. Because it is
     * cancelable, the user can dismiss it with back.
     */
    void dialog(){
        mProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mProgressDialog.getProgressHelper().setBarColor(getResources().getColor(
                R.color.default_progress_bar));

        mProgressDialog.setTitleText(getString(R.string.real_name_auth_underway));
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }
    
    
    /**
     * Gives the caller RESULT_OK, the same result a confirmed bind produces, so skipping looks
     * like success to the caller.
     */
    public void ignore(View v){
        setResult(RESULT_OK);
        finish();
    }
    
    public void init(){
        nameText = (EditText) findViewById(R.id.real_name_editText);
        identityNoText = (EditText) findViewById(R.id.identity_no_editText);
        addressText = (EditText) findViewById(R.id.address_editText);
        confirmBtn = (ActionProcessButton) findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(this);
        btn_ignore = (Button) findViewById(R.id.btn_ignore);
        // The flag defaults to false, so only launches that set it explicitly keep the skip option
        // visible.
        if(!getIntent().getBooleanExtra(KEY_FROM_REGISTER, false)){
            btn_ignore.setVisibility(View.GONE);
            findViewById(R.id.btn_separate).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.confirm_button:
            // The checks run in this order and stop at the first failure, so each tap shows at
            // most one toast: empty name, name length, empty ID, ID format, empty address, address
            // length.
            String name = nameText.getText().toString().trim();
            String identityNo = identityNoText.getText().toString().trim();
            String address = addressText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getApplicationContext(), R.string.hint_name_need,
                        Toast.LENGTH_SHORT).show();
            }else if(!checkNameLength(name)){
                Toast.makeText(getApplicationContext(), R.string.hint_name_length_too_short_or_large,
                        Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(identityNo)) {
                Toast.makeText(getApplicationContext(), R.string.hint_id_card_need,
                        Toast.LENGTH_SHORT).show();
            }else if(!Common.isIdentityNumberValid(identityNo)){
                Toast.makeText(getApplicationContext(), R.string.identify_not_valid,
                        Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(address)) {
                Toast.makeText(getApplicationContext(), R.string.hint_address,
                        Toast.LENGTH_SHORT).show();
            }else if(!checkAddressLength(address)){
                Toast.makeText(getApplicationContext(), R.string.hint_address_length_needs,
                        Toast.LENGTH_SHORT).show();
            }else{
                // The fields are read again here instead of reusing the locals. The ID is
                // upper-cased, so a lowercase letter such as 'x' is sent as 'X'.
                CGAppClient
                        .bindIdentityInfo(
                                this,
                                getIntent().getExtras().getString("phoneNum"),
                                nameText.getText().toString().trim(),
                                identityNoText.getText().toString().trim().toUpperCase(),
                                addressText.getText().toString().trim(),
                                bindIdentityListener);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come after setContentView, because its findViewById lookups need the inflated
        // layout.
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_real_name);
        init();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents the progress dialog from outliving the activity's window.
        cancelDialog();
    }
    
    /**
     * The Up arrow and the action_back item both close the screen without setting a result. Any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.action_back:
                finish();
                break;
    
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        cancelDialog();
    }


    /**
     * Handles the bind request. The dialog shown in onStart is cancelled in both onSuccess and
     * onFailure.
     */
    HttpResponseHandler<BaseResponse> bindIdentityListener = new HttpResponseHandler<BaseResponse>() {
        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                java.lang.Throwable throwable, java.lang.String responseString,
                BaseResponse response) {
            cancelDialog();
            // Shows the server's own message when the failure response carries one. Otherwise it
            // falls back to the generic process_warn text.
            if(response != null && response.getMessage() != null)
                ToastUtil.showErrorToast(getApplicationContext(), response.getMessage(), Position.TOP);
            else
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.process_warn), Position.TOP);
        };

        @Override
        public void onStart() {
            dialog();
        };

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonString,
                BaseResponse response) {
            cancelDialog();
            if (response != null) {
                switch (response.getState()) {
                // State 0 means the bind succeeded. RESULT_OK is set only when the user presses
                // the dialog's button, so the screen stays open until then.
                case 0:
                    new AlertDialogWrapper.Builder(RealNameActivity.this)
                            .setTitle(R.string.real_name_auth)
                            .setMessage(R.string.real_name_binded_hint)
                            .setPositiveButton(R.string.get_it, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();
                    break;
                // For any other state the server message is shown. If that message is null,
                // nothing is shown and the form stays editable for a retry.
                default:
                    if(response.getMessage() != null)
                        ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(),
                                Position.TOP);
                    break;
                }
            } else {
                // A success callback with no parsed body shows the bind_phone_num_warn text
                // instead.
                ToastUtil.showInfoToast(getApplicationContext(),
                        getResources().getString(R.string.bind_phone_num_warn), Position.TOP);
            }
        }
    };

    /**
     * Finishes with RESULT_OK after any successful response, even when the parsed list is null.
     */
    BaseJsonHttpResponseHandler<UEListBean> getUEListListener = new BaseJsonHttpResponseHandler<UEListBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                java.lang.String rawJsonResponse, UEListBean response) {
            cancelDialog();
            // The table has already been rewritten in parseResponse; saveInDB is an additional
            // step on the parsed bean.
            if (response != null) {
                response.saveInDB(getApplicationContext());
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                java.lang.Throwable throwable, java.lang.String rawJsonData, UEListBean errorResponse) {
            cancelDialog();
            if(errorResponse != null && errorResponse.getMessage() != null)
                ToastUtil.showErrorToast(getApplicationContext(), errorResponse.getMessage(), Position.TOP);
            else
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.process_warn), Position.TOP);
        }

        @Override
        protected UEListBean parseResponse(String rawJsonData, boolean isFailure) {
            // A null bean, or one without data, is returned without touching the database. This
            // leaves the existing device rows unchanged.
            UEListBean ueListBean = GsonTools.getPerson(rawJsonData, UEListBean.class);
            if (ueListBean == null || ueListBean.getData() == null)
                return ueListBean;
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(getApplicationContext(), "CGApp-db", null).getWritableDatabase();  
            try{
                CGDeviceDao cgDeviceDao = new DaoMaster(db).newSession().getCgDeviceDao();
                // deleteAll followed by insertInTx leaves the table holding exactly the new list.
                // If either step throws, the error is printed, the bean is still returned, and the
                // finally block closes the database.
                cgDeviceDao.deleteAll();
                cgDeviceDao.insertInTx(ueListBean.getData());
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(db != null)
                    db.close();
            }
            return ueListBean;
        }
    };
}
