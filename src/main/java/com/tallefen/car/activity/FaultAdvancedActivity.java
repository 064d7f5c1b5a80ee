package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;

/**
 * Paged screen with a circle indicator; the title follows the current page. Incoming frames are
 * parsed but nothing is acted on, and createUploadData returns null.
 */
public class FaultAdvancedActivity extends BTBaseActivity {

	private ViewPager pager;
	ViewPagerAdapter mViewPagerAdapter;
	private CGDevice mDevice;

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_faultadvanced);

		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");

		pager = (ViewPager) findViewById(R.id.pager);

		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(mViewPagerAdapter);
		pager.setCurrentItem(0);
		// The page listener only fires on later changes, so the first title is set here.
		setTitle(mViewPagerAdapter.getPageTitle(0));
		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		// The listener is set on the indicator, which setViewPager has registered with the pager.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTitle(mViewPagerAdapter.getPageTitle(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void parseMCU(byte[] value) {
		byte[] commandValue = Arrays.copyOfRange(value, 18, 20);
		if ((commandValue[0] & 0xFF) == 0x82 && (commandValue[1] & 0xFF) == 0x01) {

		} else if ((commandValue[0] & 0xFF) == 0x41 && (commandValue[1] & 0xFF) == 0x00) {

		}
	}

	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] valueTest) {
	}

	@Override
	protected void authOK() {
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(),
				mDevice.getMac2());
	}

	@Override
	protected void onDestroy() {
		BluetoothProxy.getInstance().removeDelegate(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();
	}

	@Override
	public void onDeviceConnected(String mac, String macble) {
		super.onDeviceConnected(mac, macble);
		// After connecting, this screen asks for authorization; authOK here is empty.
		BTProtocol.requestAuthorization(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	public void onDataReceived(byte[] data, Bundle bundle) {
		// Every received frame goes to parseMCU; the bundle is ignored.
		parseMCU(data);
	}

	public void sendFault(View view) {
	}

	public void done(View view) {
	}
}
