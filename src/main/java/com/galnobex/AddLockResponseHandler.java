/*
 * Turns a lock-setup HTTP response body into a BaseResponse using GsonTools, and gives the wrapped
 * handler to the superclass. The same parse is used for success and failure bodies, because
 * isFailure is ignored.
 */
package com.galnobex;

import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.JsonHttpResponseHandler;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.util.GsonTools;

 class AddLockResponseHandler extends JsonHttpResponseHandler<BaseResponse> {

	 final LockSetupActivity activity;

	AddLockResponseHandler(LockSetupActivity activity, HttpResponseHandler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	protected BaseResponse parseResponse(String jsonString, boolean isFailure) {
		return GsonTools.getPerson(jsonString, BaseResponse.class);
	}

}
