/*
 * Callback for the vendor lookup in DeviceMainActivity.vendorInfo. A progress dialog is shown on
 * start and dismissed on either outcome. A non-empty URL opens WebContentActivity with the firm
 * name as title; otherwise a "no vendor info" toast appears.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.model.ADRes;

import org.apache.http.Header;

class VendorAdResponseHandler implements HttpResponseHandler<ADRes>{

	final  DeviceMainActivity activity;
	VendorAdResponseHandler(DeviceMainActivity a){
		activity = a;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString,
			ADRes result) {
		activity.cancelProgressDialog();
	}

	@Override
	public void onStart() {
		activity.showProgressDialog("");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString, ADRes result) {
		activity.cancelProgressDialog();
		
		// A null result, null data, or a null or empty URL all lead to the same toast.
		if (result == null || result.getData() == null
				|| TextUtils.isEmpty(result.getData().getUrl())) {
			Toast.makeText(activity, "暂无厂商信息", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				Intent intent = new Intent();
				intent.setClass(activity, WebContentActivity.class);
				// The title comes from the activity's package-visible mDevice, which vendorInfo
				// has already checked for null.
				intent.putExtra("TAG_TITLE",
						activity.mDevice.getFirm());
				intent.putExtra("TAG_URL", result.getData().getUrl());
				activity.startActivity(intent);
			}
	}

}
