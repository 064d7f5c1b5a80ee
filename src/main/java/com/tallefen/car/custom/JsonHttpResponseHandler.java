/*
 * Passes loopj's JSON response callbacks on to an optional HttpResponseHandler. onSuccess and
 * onFailure log the raw body, and each override then forwards its exact arguments to the handler
 * given at construction. With a null handler, the callbacks only log.
 */
package com.tallefen.car.custom;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.content.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 如果回调handler不为null，那么就将结果返回给handler处理
 */
public abstract class JsonHttpResponseHandler<T> extends BaseJsonHttpResponseHandler<T>{
    public static final String TAG = "JsonHttpResponseHandler";
    /**
     * May be null; every override checks it before forwarding.
     */
    HttpResponseHandler<T> uiHandler;

    public JsonHttpResponseHandler(HttpResponseHandler<T> handler) {
        this.uiHandler = handler;
    }

    @Override
    public void onFailure(int statusCode, Header[]headers, Throwable throwable, String rawJsonData, T response) {
        // Concatenating with an empty string means a null body is logged as the text "null" rather
        // than handing null to the logger.
        Logger.d(""+rawJsonData);
        if (uiHandler != null) {
            uiHandler.onFailure(statusCode,headers,throwable,rawJsonData,response);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (uiHandler != null) {
            uiHandler.onStart();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
        Logger.d(""+rawJsonResponse);
        if (uiHandler != null) {
            uiHandler.onSuccess(statusCode, headers, rawJsonResponse, response);
        }
    }
}
