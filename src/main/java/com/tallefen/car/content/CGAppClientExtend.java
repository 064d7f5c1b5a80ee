/*
 * Makes a single GET to rkb_vendorAD with BIKESTATE as the i value and no Context. It parses the
 * JSON into ADRes with Gson, logs the raw body, and forwards start, success and failure to the
 * caller's handler when one is given.
 */
package com.tallefen.car.content;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.model.ADRes;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import org.apache.http.Header;

public class CGAppClientExtend {
	private static final String TAG = "CGAppClientExtend";

    public static void vendorAD(String BIKESTATE,final HttpResponseHandler<ADRes> handler) {
    	 CGAppClientBase.get(null, "rkb_vendorAD?i=" + BIKESTATE, null, new BaseJsonHttpResponseHandler<ADRes>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, ADRes arg4) {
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
			public void onSuccess(int arg0, Header[] arg1, String arg2, ADRes arg3) {
				Logger.d(""+arg2);
				if(handler!=null){
					handler.onSuccess(arg0, arg1, arg2, arg3);
				}
			}

			@Override
			protected ADRes parseResponse(String arg0, boolean arg1) {
				// The failure flag is ignored, so error bodies are parsed into ADRes as well.
				return GsonTools.getPerson(arg0, ADRes.class);
			}
		});
    }

}
