/*
 * Issues GET requests about binding a device and about authorization, each building its path from
 * "|"-joined identifiers and parsing the JSON reply with Gson. Most methods pass an anonymous
 * BaseJsonHttpResponseHandler that logs and forwards to a nullable caller handler. authRecords
 * hands its handler to a JsonHttpResponseHandler instead, and bindDevice reports to no caller at
 * all. The class keeps no state, so its methods can be called in any order.
 */
package com.tallefen.car.content;

import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.custom.JsonHttpResponseHandler;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.AuthMsgList;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CGAppClientPush {
	private static final String TAG = "CGAppClientPush";

	public void authRecords(String UAPP_ID,String IMEI,String BLU_MAC,String startIndex,
			final HttpResponseHandler<AuthMsgList> handler){
		// The fields go in the order UAPP_ID, IMEI, BLU_MAC, startIndex.
		CGAppClientBase.get(null,
                "authorize_record?i="+UAPP_ID + "|" + IMEI + "|"
                        + BLU_MAC + "|" + startIndex, null, new JsonHttpResponseHandler<AuthMsgList>(handler){

					// Only parsing is overridden here. Passing callbacks on to handler is left to
					// JsonHttpResponseHandler, which receives it in its constructor.
					@Override
					protected AuthMsgList parseResponse(String arg0, boolean arg1) {
						return GsonTools.getPerson(arg0, AuthMsgList.class);
					}
				
        });
	}

	public void authorizeResult(String UAPP_ID,String IMEI,String BLU_MAC,String authorizeId,String result,
			final HttpResponseHandler<BaseResponse> handler){
		// This sends five fields in the order UAPP_ID, IMEI, BLU_MAC, authorizeId, result.
		// Changing the order changes what the server receives in each position.
		CGAppClientBase.get(null,
                "response_authorize?i="+UAPP_ID + "|" + IMEI + "|" + BLU_MAC + "|" + authorizeId + "|" + result, null, new BaseJsonHttpResponseHandler<BaseResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResponse arg4) {
				Logger.d(""+arg3);
				if(handler!=null){
					handler.onFailure(arg0, arg1, arg2, arg3, arg4);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if(handler!=null){
					handler.onStart();
				}
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResponse arg3) {
				Logger.d(""+arg2);
				if(handler!=null){
					handler.onSuccess(arg0, arg1, arg2, arg3);
				}
			}

			@Override
			protected BaseResponse parseResponse(String arg0, boolean arg1) {
				return GsonTools.getPerson(arg0, BaseResponse.class);
			}
		});
	}

	public void bindDevice(String UAPP_ID,String IMEI) {
		String BIKESTATE="3";
		// The device model and OS release are joined with "_", so a MODEL of "X1" and a RELEASE of
		// "9" give "X1_9".
		String phoneInfo=android.os.Build.MODEL
                + "_" + android.os.Build.VERSION.RELEASE;
		// The formatter uses the device's default time zone and locale. The timestamp, with its
		// space and colons, is put into the path as it is.
		SimpleDateFormat SDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTime=SDF.format(new Date());
		
		CGAppClientBase.get(null,
                "rkb_bind_m_device?i="+UAPP_ID + "|" + IMEI
                        + "|" + BIKESTATE + "|" + phoneInfo + "|"
                        + startTime, null, new BaseJsonHttpResponseHandler<BaseResponse>() {

							// No handler is involved and onStart is not overridden, so the result
							// of this call is only logged.
							@Override
							public void onFailure(int arg0, Header[] arg1,
									Throwable arg2, String arg3, BaseResponse arg4) {
								Logger.d(""+arg3);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResponse arg3) {
								Logger.d(""+arg2);
							}

							@Override
							protected BaseResponse parseResponse(String arg0, boolean arg1) {
								return GsonTools.getPerson(arg0, BaseResponse.class);
							}
        });
	}

	public void getAuthorizeCode(String UAPP_ID,String IMEI,final HttpResponseHandler<AuthCodeResponse> handler) {

		CGAppClientBase.get(null,
                "authorize_code?i="+UAPP_ID + "|" + IMEI, null, new BaseJsonHttpResponseHandler<AuthCodeResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, AuthCodeResponse arg4) {
				Logger.d(""+arg3);
				if(handler!=null){
					handler.onFailure(arg0, arg1, arg2, arg3, arg4);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if(handler!=null){
					handler.onStart();
				}
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, AuthCodeResponse arg3) {
				Logger.d(""+arg2);
				if(handler!=null){
					handler.onSuccess(arg0, arg1, arg2, arg3);
				}
			}

			@Override
			protected AuthCodeResponse parseResponse(String arg0, boolean arg1) {
				// The raw body is logged at info level before it is parsed, on top of the debug
				// logs in the callbacks.
				Logger.i("------getAuthorizeCode"+arg0);
				return GsonTools.getPerson(arg0, AuthCodeResponse.class);
			}
		});
	
	
	}

	public void requestAuthorize(String UAPP_ID,String IMEI,final HttpResponseHandler<BaseResponse> handler) {
		CGAppClientBase.get(null,
                "request_authorize?i="+UAPP_ID + "|" + IMEI, null, new BaseJsonHttpResponseHandler<BaseResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResponse arg4) {
				Logger.d(""+arg3);
				if(handler!=null){
					handler.onFailure(arg0, arg1, arg2, arg3, arg4);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if(handler!=null){
					handler.onStart();
				}
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResponse arg3) {
				Logger.d(""+arg2);
				if(handler!=null){
					handler.onSuccess(arg0, arg1, arg2, arg3);
				}
			}

			@Override
			protected BaseResponse parseResponse(String arg0, boolean arg1) {
				return GsonTools.getPerson(arg0, BaseResponse.class);
			}
		});
	
		
	}
	
	public void unBindDevice(String UAPP_ID,String IMEI,final HttpResponseHandler<BaseResponse> handler) {
		CGAppClientBase.get(null,
                "rkb_unbind_m_device?i="+(TextUtils.isEmpty(UAPP_ID)?IMEI
                		:(UAPP_ID + "|" + IMEI)), null, new BaseJsonHttpResponseHandler<BaseResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResponse arg4) {
				// Unlike the other methods, a failure here is forwarded without being logged
				// first.
				if(handler!=null){
					handler.onFailure(arg0, arg1, arg2, arg3, arg4);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if(handler!=null){
					handler.onStart();
				}
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResponse arg3) {
				Logger.d(""+arg2);
				if(handler!=null){
					handler.onSuccess(arg0, arg1, arg2, arg3);
				}
			}

			@Override
			protected BaseResponse parseResponse(String arg0, boolean arg1) {
				return GsonTools.getPerson(arg0, BaseResponse.class);
			}
		});
	}
}
