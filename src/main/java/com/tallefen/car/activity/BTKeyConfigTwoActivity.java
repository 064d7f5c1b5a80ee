/*
 * Runs the second step of Bluetooth key setup. The user types or scans a key serial, and that
 * serial is sent to a lookup request together with the user key from the local database and the
 * device serial from the launching intent. The shared BTKeyInfoCallback handles the reply and may
 * open the next step with request code CONFIG_BT_KEY_TWO. When that step returns RESULT_OK, this
 * screen passes the result up and closes. An EventBus event of type 4, action 13 reloads the user
 * and repeats the lookup.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BTKeyResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.StepView;

public class BTKeyConfigTwoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request code for the step-three activity. BTKeyInfoCallback starts it with this value, and a
     * RESULT_OK reply closes this screen as well.
     */
    public static final int CONFIG_BT_KEY_TWO = 12;
    /**
     * Request code for the QR scanner, distinct from CONFIG_BT_KEY_TWO so onActivityResult can
     * tell the two replies apart.
     */
    private static final int OPEN_SCAN_ACTIVITY_FOR_BT_KEY_REQUEST_CODE = 0x14;
    EditText btKeySn;
    CarWizardUser mCarWizardUser;
    /**
     * One callback instance serves every lookup from this activity, so its progress dialog
     * reference is reused from request to request.
     */
    HttpResponseHandler<BTKeyResponse> getBTKeyInfoCallBack = new BTKeyInfoCallback(
            this);
    Button nextStep;
    CGDevice mDevice;
    /**
     * Bundle key under which the callback hands the lookup data to the next step.
     */
    public static final String BT_KEY_INFO = "BKI";
    StepView stepView;

    Button snScaner;

    private void init() {
        // Expects the launcher to supply the device under the "CarWizardMessageObj" key; mDevice
        // is read again on each lookup for its serial.
        mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");
        mCarWizardUser = CarWizardDBHelper.getInstance()
                .getCarWizardUserFromTable();
        btKeySn = (EditText) findViewById(R.id.et_bt_key_sn);
        snScaner = (Button) findViewById(R.id.scanner_qrcode);
        nextStep = (Button) findViewById(R.id.next_button);
        stepView = (StepView) findViewById(R.id.step_view);
        // Marks this screen as step 2 in the step indicator.
        stepView.showStep(2);
        snScaner.setOnClickListener(this);
        nextStep.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONFIG_BT_KEY_TWO:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes success back to whoever started this step, so a chain of setup
                    // screens closes once the last one succeeds.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case OPEN_SCAN_ACTIVITY_FOR_BT_KEY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanner returns its text under "RESULT". Setting the selection to its
                    // length puts the cursor after the scanned serial.
                    String result = bundle.getString("RESULT");
                    btKeySn.setText(result);
                    btKeySn.setSelection(result.length());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanner_qrcode:
                Intent i = new Intent();
                i.setClass(BTKeyConfigTwoActivity.this, CaptureActivity.class);
                startActivityForResult(i,
                        OPEN_SCAN_ACTIVITY_FOR_BT_KEY_REQUEST_CODE);
                break;
            case R.id.next_button:
                String sn = btKeySn.getText().toString();
                if (!TextUtils.isEmpty(sn)) {
                    // This path trims and upper-cases the serial before sending it. The retry in
                    // onEvent does the same.
                    sn = sn.trim().toUpperCase();
                    // Sends the user key, the normalised serial and the device serial. The
                    // callback's onStart shows a progress dialog before the reply arrives.
                    CGAppClient.getBTKeyInfo(this, mCarWizardUser.getmUserKey(),
                            sn, mDevice.getSpiritSn(), getBTKeyInfoCallBack);
                } else {
                    // Empty input sends nothing and only shows a prompt toast at the top.
                    ToastUtil.showInfoToast(this, "请输入蓝牙钥匙序列号", Position.TOP);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_key_config_two);
        ActionBar actionBar = getSupportActionBar();
        // Enables the action-bar up arrow, which onSupportNavigateUp handles.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        init();
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        if (event.getType() == 4) {
            if (event.getActionID() == 13) {
                // Reloads the user first, so the repeated lookup uses the user key now stored in
                // the database rather than the one read in init.
                mCarWizardUser = CarWizardDBHelper.getInstance()
                        .getCarWizardUserFromTable();
                String sn = btKeySn.getText().toString();
                // If the field has been cleared in the meantime, nothing is sent and no message is
                // shown.
                if (!TextUtils.isEmpty(sn)) {
                    sn = sn.trim().toUpperCase();
                    CGAppClient.getBTKeyInfo(this, mCarWizardUser.getmUserKey(),
                            sn, mDevice.getSpiritSn(), getBTKeyInfoCallBack);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only finishes this screen and sets no result.
        finish();
        return true;
    }
}
