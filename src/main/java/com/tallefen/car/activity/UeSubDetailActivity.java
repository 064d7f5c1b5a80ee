/*
 * Read-only screen that shows a device's serial, IMEI and bind time from the CarWizardMessageObj
 * extra. onCreate sets the layout and reads the device before calling init, which needs both for
 * its view lookups and text.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.model.CGDevice;

public class UeSubDetailActivity extends BaseActivity {

    private TextView ueSnTxt;
    private TextView imeiTxt;
    private TextView bindTimeTxt;
    private CGDevice mListMessage;
	
    public void init() {
        ueSnTxt = (TextView) findViewById(R.id.ueSnTxt);
        imeiTxt = (TextView) findViewById(R.id.imeiTxt);
        bindTimeTxt = (TextView) findViewById(R.id.bindTimeTxt);
        
        bindTimeTxt.setText(mListMessage.getCreateTime());
        ueSnTxt.setText(mListMessage.getSpiritSn());
        imeiTxt.setText(mListMessage.getImei());
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        
        setContentView(R.layout.activity_uesub_detail);

        mListMessage = (CGDevice) this.getIntent().getExtras()
                .getSerializable("CarWizardMessageObj");
        init();
	}

	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	
		
    	// Both the up arrow and the remove menu item just close the screen; other items go to the
    	// default handling.
    	case android.R.id.home:
    	case R.id.menu_item_remove:
    	    finish();
    		return true;
		
		}
    	return super.onOptionsItemSelected(item);
    }
}
