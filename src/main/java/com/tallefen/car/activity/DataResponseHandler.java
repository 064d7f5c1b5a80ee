/*
 * Handles the HTTP reply started by DeviceDetail.getBTData. It shows the swipe-refresh spinner on
 * start and stops it on success or failure. On success it turns the hex string in the result's
 * data field into bytes and hands them to DeviceDetail.parse. A null result or an empty data
 * string only stops the spinner.
 */
package com.tallefen.car.activity;

import android.text.TextUtils;

import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.util.CHexConver;

import org.apache.http.Header;

class DataResponseHandler implements HttpResponseHandler<BTDataRes> {
    final DeviceDetail detail;

    DataResponseHandler(DeviceDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable error, String responseString, BTDataRes t) {
        detail.swipeLayout.setRefreshing(false);
    }

    @Override
    public void onStart() {
        detail.swipeLayout.setRefreshing(true);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
                          BTDataRes t) {
        detail.swipeLayout.setRefreshing(false);
        if (t != null && !TextUtils.isEmpty(t.getData())) {
            byte[] data = CHexConver.hexStr2Bytes(t.getData());
            detail.parse(data);
        }
    }
}
