/*
 * Shows a vehicle's identity and service details: serial, IMEI, bind time, SIM, activation and
 * effective dates. All of them come from the CGDevice passed in the intent. It also shows two
 * locally stored numbers, wheel diameter and motor pole-pair count. Each one is edited through its
 * own dialog fragment, whose confirm listener writes straight into this activity's label and
 * preferences. The recharge button opens a notice dialog. The class also holds the preference key
 * constants that other screens use.
 */
package com.tallefen.car.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dd.processbutton.FlatButton;
import com.tallefen.car.R;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.PreferenceUtils;

public class DeviceServiceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preference keys. The safety screen and its G-sensor listener read and write KEY_G_SENSOR.
     * The two edit dialogs write KEY_LUNJING and KEY_JIDUISHU.
     */
    public static final String KEY_JIESHU = "KEY_JIESHU";
    public static final String KEY_LUNJING = "KEY_LUNJING";
    public static final String KEY_JIDUISHU = "KEY_JIDUISHU";
    public static final String KEY_G_SENSOR = "KEY_G_SENSOR";
    public static final String KEY_XU_HANG = "KEY_XH";
    public static final String KEY_GJ_DY = "KEY_GJDY";
    public static final String KEY_XU_HANG_BU_CANG = "KEY_XHBC";
    public static final String KEY_SHANG_XIAN_DY = "KEY_SXDY";
    public static final String KEY_XIA_XIAN_DY = "KEY_XXDY";
    public static final String KEY_SUI_JIAN_XI_SU = "KEY_SJXS";
    public static final String KEY_FANG_DIAN_XI_SU = "KEY_FDXS";
    public static final String KEY_WEN_DU_XI_SU = "KEY_WDXS";
    public static final String KEY_DIANYA = "KEY_DIANYA";
    public static final String KEY_RONGLIANG = "KEY_RONGLIANG";

    private TextView ueSnTxt, imeiTxt, bindTimeTxt, simTxt, actTimeTxt, effectDateTxt;
    private CGDevice mListMessage;
    private FlatButton rechargeBtn;
    TextView lunjing, jiduishu;
    private FlatButton modify_lunjing, modify_jiduishu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        // The device must come in the intent extras under this key. The views filled in init read
        // it right away.
        mListMessage = (CGDevice) getIntent().getExtras().getSerializable("CarWizardMessageObj");
        setContentView(R.layout.activity_device_service);
        init();
    }

    public void init() {
        ueSnTxt = (TextView) findViewById(R.id.uesn);
        imeiTxt = (TextView) findViewById(R.id.imei);
        bindTimeTxt = (TextView) findViewById(R.id.bindtime);
        bindTimeTxt.setText(mListMessage.getCreateTime());
        ueSnTxt.setText(mListMessage.getSpiritSn());
        imeiTxt.setText(mListMessage.getImei());
        rechargeBtn = (FlatButton) findViewById(R.id.recharge_btn);
        simTxt = (TextView) findViewById(R.id.sim);
        actTimeTxt = (TextView) findViewById(R.id.act_time);
        effectDateTxt = (TextView) findViewById(R.id.effect_date);
        simTxt.setText(mListMessage.getSimNum());
        actTimeTxt.setText(mListMessage.getOpencardDate());
        effectDateTxt.setText(mListMessage.getEffectDate());

        lunjing = (TextView) findViewById(R.id.lunjing);
        modify_lunjing = (FlatButton) findViewById(R.id.modify_lunjing);
        jiduishu = (TextView) findViewById(R.id.jiduishu);
        modify_jiduishu = (FlatButton) findViewById(R.id.modify_jiduishu);

        setTitle("设备&服务");
        rechargeBtn.setOnClickListener(this);
        // Type 1 devices hide the whole charge section, including the recharge button.
        if (mListMessage.getType() == 1) {
            (findViewById(R.id.charge_container)).setVisibility(View.GONE);
        }

        // The stored floats are printed as floats, so the defaults show as 14.0 and 23.0. The edit
        // dialogs copy this text as their starting value.
        lunjing.setText(PreferenceUtils.getPrefFloat(this, KEY_LUNJING, 14) + "");
        jiduishu.setText(PreferenceUtils.getPrefFloat(this, KEY_JIDUISHU, 23) + "");

    }

    /**
     * Takes a View parameter so the layout can bind it as a click handler. Both edit dialogs use
     * the same fragment tag.
     */
    public void modifyJiDuiShu(View view) {
        new JiDuiShuDialogFragment().show(getSupportFragmentManager(), "EditTextDialogFragment");
    }

    public void modifyLunJing(View view) {
        new LunJingDialogFragment().show(getSupportFragmentManager(), "EditTextDialogFragment");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recharge_btn) {
            // The dialog's only button just dismisses it.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage(getString(R.string.recharge_txt))
                    .setPositiveButton("确定", new RechargeDialogClickListener(this)).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

}
