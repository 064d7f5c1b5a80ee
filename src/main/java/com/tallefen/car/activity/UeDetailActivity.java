/*
 * Detail screen for one device, titled with its serial number and showing a QR code generated from
 * that serial. The device is read from the CarWizardMessageObj extra before setUpActionBar uses it
 * for the title. A device of type 1 gets a different scan hint. The auth-record link is wired to
 * open AuthRecordActivity with the same device, but it is hidden right after.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.AndroidTool;

public class UeDetailActivity extends BaseActivity implements View.OnClickListener{

	private CGDevice mCGDevice;
	private ImageView qrCodeImg;
    private TextView authLogTxt;
    private TextView scanTips;

    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        this.setTitle(getString(R.string.title_ae_detail_ue_sn, mCGDevice.getSpiritSn()));
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ue_detail);

        mCGDevice = (CGDevice) this.getIntent().getExtras()
                .getSerializable("CarWizardMessageObj");

        setUpActionBar();

        // The QR code encodes only the serial number, the same value used in the title.
        Bitmap bitmap = AndroidTool.generateQRCode(this, mCGDevice.getSpiritSn());

        qrCodeImg = (ImageView) findViewById(R.id.qrCodeImg);
        authLogTxt = (TextView) findViewById(R.id.authLogTxt);
        scanTips = (TextView) findViewById(R.id.scanTips);

        qrCodeImg.setImageBitmap(bitmap);
        authLogTxt.setOnClickListener(this);

        if(mCGDevice.getType() == 1) {
            scanTips.setText(getString(R.string.cg_scan_tips));
        }
        authLogTxt.setVisibility(View.GONE);

	}
	
	@Override
	public boolean onSupportNavigateUp(){
	    finish();
	    return true;
	}
	
	@Override
	public void onClick(View v) {
	    Intent i = null;
		switch (v.getId()) {
		// Passes the device on in a Bundle under the same key this screen reads it from.
		case R.id.authLogTxt:
		    i = new Intent(this, AuthRecordActivity.class);
		    
		    Bundle b = new Bundle();
	        b.putSerializable("CarWizardMessageObj", mCGDevice);
	        i.putExtras(b);
	        startActivity(i);
			break;

		default:
			break;
		}
	}
	


}
