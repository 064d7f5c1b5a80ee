/*
 * Row view for a device list that shows a serial number, a bracketed connection or activation
 * label, a car name, a status line and a vendor logo. Child views are looked up once in
 * onFinishInflate, so every setter depends on the view having been inflated from its layout first.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.AppConfig;

public class BTListItemView extends RelativeLayout {

	TextView snText, state, attention, carName, statusText;
	ImageView imageView1;
	View selected;

	public BTListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void fillView(String SN, int state) {
		snText.setText(SN);
		// 2: connected, 1: connecting, 0: lost
		if (state == 2) {
			this.state.setText("[已连接]");
		} else if (state == 1) {
			this.state.setText("[连接中]");
		} else if (state == 0) {
			this.state.setText("[丢失]");
		} else {
			this.state.setText("");
		}
		// Green is applied for every state, including the unknown case where the label is blank.
		this.state.setTextColor(getResources().getColor(
				R.color.wificonfig_text_green));
	}

	public View getSelected() {
		return selected;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Until this runs the fields are null, so a setter called earlier throws
		// NullPointerException.
		snText = (TextView) findViewById(R.id.textView1);
		state = (TextView) findViewById(R.id.tv_status_prefix);
		attention = (TextView) findViewById(R.id.tv_user_or_device);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		carName = (TextView) findViewById(R.id.car_name);
		statusText = (TextView) findViewById(R.id.tv_status);
		selected = findViewById(R.id.select);
	}

	/**
	 * Only active_state 0 changes anything, writing the label and turning it blue. Calling
	 * fillView afterwards overwrites both the text and the green colour, so this must come after
	 * fillView to stick.
	 */
	public void setActiveState(String SN, int active_state) {
		if (active_state == 0) {
			this.state.setText("[未激活]");
			this.state.setTextColor(getResources().getColor(
					R.color.wificonfig_link_blue));
		}
	}

	public void setAttention(CharSequence text) {
		attention.setText(text);
	}

	public void setCarName(CharSequence text) {
		carName.setText(text);
	}

	public void setSN(String sn) {
		snText.setText(sn);
	}

	/**
	 * Replaces the stored reference only; it does not change the selected state of any view.
	 */
	public void setSelected(View view) {
		this.selected = view;
	}

	public void setState(CharSequence text) {
		this.statusText.setText(text);
	}

	public void setStateColor(int color) {
		this.statusText.setTextColor(color);
	}

	public void setTypeImage(int drawable) {
	}

	/**
	 * AppConfig maps the device's firm id to an image resource id, which is shown in imageView1.
	 */
	public void setVendor_logo(CGDevice device) {
		int id = AppConfig.getDetailLogoByFirmId(device.getFirmId());
		imageView1.setImageResource(id);
	}
}
