/*
 * First screen of a stepped Bluetooth-key setup flow. The user picks a car through
 * CarSelectActivity (request 21), and the returned CGDevice is kept in selectDevice with its
 * spirit SN shown. The next button forwards that device to BTKeyConfigTwoActivity under
 * CONFIG_BT_KEY_ONE. A RESULT_OK coming back from there is passed on to this screen's caller, so a
 * finished flow closes every screen in the chain.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tallefen.car.R;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

import java.util.List;

public class BTKeyConfigOneActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for starting step two, and the code onActivityResult matches to pass success
     * back to the caller.
     */
    public static final int CONFIG_BT_KEY_ONE = 11;
    /**
     * Stays null until the selection screen returns a device; the next button only proceeds while
     * this is non-null.
     */
    CGDevice selectDevice;
    // UI references.
    EditText carSn;
    Button carSelect;
    Button nextStep;
    StepView stepView;
    CarWizardUser mCarWizardUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btkey_config_one);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Runs after setContentView, because init looks up views that exist only once the layout
        // is inflated.
        init();

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void init() {
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        carSn = (EditText) findViewById(R.id.car_sn);
        carSelect = (Button) findViewById(R.id.car_select);

        nextStep = (Button) findViewById(R.id.finish_car_config);
        stepView = (StepView)findViewById(R.id.step_view);
        stepView.showStep(1);
        carSelect.setOnClickListener(this);
        nextStep.setOnClickListener(this);

    }
    /**
     * Returns the bound device (isBind 20) whose spirit SN equals the saved "spiritSn" preference,
     * or else the last bound device in load order, or null if none is bound or loading throws.
     * Example: bound A(sn X) and B(sn Y) give A for pref X, B for pref Y, and B for pref Z.
     */
    private CGDevice getDefaultCar() {
        CGDevice defaultCar = null;
        CGDevice anotherCar = null;
        final String spiritBle = PreferenceUtils.getPrefString(this, "spiritSn", "");

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
                "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoMaster master = new DaoMaster(db);
            DaoSession mSession = master.newSession();
            List<CGDevice> list = mSession.getCgDeviceDao().loadAll();
            for (CGDevice cgd : list) {


                // The null check keeps equals from being called on a missing SN.
                if(cgd.getSpiritSn()!=null) {
                    /*get default car connected just now*/
                    if (cgd.getSpiritSn().equals(spiritBle) && (cgd.getIsBind()==20)) {
                        defaultCar = cgd;
                    }
                }
                // Only bound devices reach the fallback, and each later one overwrites it, so the
                // last bound device wins.
                if( cgd.getIsBind() != 20) {
                    continue;
                }
                anotherCar = cgd;
            }
            if (defaultCar == null) {
                defaultCar = anotherCar;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed in finally, whether or not loading throws.
            if (db != null) {
                db.close();
            }
        }
        return defaultCar;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 21 is the request code that the car_select click uses for CarSelectActivity.
            case 21:
                if(resultCode == RESULT_OK) {
                    // The device comes back under "CarWizardMessageObj", the same key that step
                    // two is given below.
                    CGDevice cgDevice= (CGDevice) data.getSerializableExtra("CarWizardMessageObj");

                    if(cgDevice != null) {
                        selectDevice = cgDevice;
                        if(selectDevice!=null) {
                            carSn.setText(selectDevice.getSpiritSn());
                        }
                    }
                }
                break;

            case CONFIG_BT_KEY_ONE:
                if(resultCode == RESULT_OK) {
                    // Passes step two's success back to this screen's caller.
                    this.setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.car_select:
                Intent intent = new Intent();
                intent.setClass(this,CarSelectActivity.class);
                startActivityForResult(intent,21);
                break;
            case R.id.finish_car_config:
                if(selectDevice!=null && carSn.getText().toString().trim()!=null) {
                    Intent nextStepIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("CarWizardMessageObj", selectDevice);
                    nextStepIntent.putExtras(mBundle);
                    nextStepIntent.setClass(this, BTKeyConfigTwoActivity.class);
                    startActivityForResult(nextStepIntent, CONFIG_BT_KEY_ONE);
                }
                else{//inform select car
                    ToastUtil.showInfoToast(this,"请选择要配置蓝牙钥匙的车", ToastUtil.Position.TOP);
                }
                break;
        }

    }
}
