/*
 * Wraps three server calls in CGAppClientBase requests: downloading Bluetooth data, fetching a
 * firmware version and uploading data. Each call passes an anonymous BaseJsonHttpResponseHandler
 * that logs the raw body, turns the JSON into a model class with Gson, and forwards onStart,
 * onSuccess and onFailure to the caller's HttpResponseHandler. When that handler is null, only the
 * logging happens. The identifying fields are joined with "|" into the single i query value as
 * they are, so their order is fixed by each endpoint.
 */
package com.tallefen.car.content;

import android.content.Context;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BTCGAppClient {
	
	private static final String TAG = "BTCGAppClient";
	
	public static void getData(Context context,String UAPP_ID,String IMEI,String MAC,
			final HttpResponseHandler<BTDataRes> handler){
    	 // For example, UAPP_ID "a", IMEI "b" and MAC "c" give the path "rkb_downData?i=a|b|c".
    	 CGAppClientBase.get(context, "rkb_downData?i="+UAPP_ID+"|"+IMEI+"|"+MAC, null, new BaseJsonHttpResponseHandler<BTDataRes>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BTDataRes arg4) {
				Logger.d(""+arg3);
				if(handler!=null){
					handler.onFailure(arg0, arg1, arg2, arg3, arg4);
				}
			}

			@Override
			public void onStart() {
				// The library's own start handling runs before the caller is told the request has
				// begun.
				super.onStart();
				if(handler!=null){
					handler.onStart();
				}
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, BTDataRes arg3) {
				Logger.d(""+arg2);
				if(handler!=null){
					handler.onSuccess(arg0, arg1, arg2, arg3);
				}
			}

			@Override
			protected BTDataRes parseResponse(String arg0, boolean arg1) {
				// The library calls this to build the typed object it passes to onSuccess or
				// onFailure. The boolean failure flag is ignored here, so error bodies are parsed
				// into BTDataRes the same way.
				return GsonTools.getPerson(arg0, BTDataRes.class);
			}
		});
    }	
	
	public static void getVersion(Context context,String APP_ID,String IMEI,String MAC,String TYPE,
			final HttpResponseHandler<VersionResponse> handler){
    	 // This uses the same pattern as getData, with TYPE appended as a fourth "|" field after
    	 // MAC.
    	 CGAppClientBase.get(context, "get_firmwareversion?i="+APP_ID+"|"+IMEI+"|"+MAC+"|"+TYPE, null, new BaseJsonHttpResponseHandler<VersionResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, VersionResponse arg4) {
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
			public void onSuccess(int arg0, Header[] arg1, String arg2, VersionResponse arg3) {
				Logger.d(""+arg2);
				if(handler!=null){
					handler.onSuccess(arg0, arg1, arg2, arg3);
				}
			}

			@Override
			protected VersionResponse parseResponse(String arg0, boolean arg1) {
				return GsonTools.getPerson(arg0, VersionResponse.class);
			}
		});
    }
	
	public static void upData(String UAPP_ID,String TYPE,String PARAM,
			final HttpResponseHandler<BTDataRes> handler) {
		// The body is a JSON object with the keys "type" and "param", sent below as the single
		// form field "data".
		JSONObject newjt=new JSONObject();
		try {
			newjt.put("type", TYPE);
			newjt.put("param", PARAM);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams rap=new RequestParams();
		rap.put("data", newjt.toString());
		
		 // This request is a POST with no Context, and only UAPP_ID goes into the query string.
		 // TYPE and PARAM travel in the form body.
		 CGAppClientBase.post(null,"rkb_upData?i="
					+UAPP_ID,rap,new BaseJsonHttpResponseHandler<BTDataRes>() {

						@Override
						public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BTDataRes arg4) {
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
						public void onSuccess(int arg0, Header[] arg1, String arg2, BTDataRes arg3) {
							Logger.d(""+arg2);
							if(handler!=null){
								handler.onSuccess(arg0, arg1, arg2, arg3);
							}
						}

						@Override
						protected BTDataRes parseResponse(String arg0, boolean arg1) {
							return GsonTools.getPerson(arg0, BTDataRes.class);
						}
			});
		
	}	
}
