/*
 * The callbacks that the request helpers forward to. onStart fires when a request begins, then
 * onSuccess or onFailure with the status, headers, raw body and parsed object.
 */
package com.tallefen.car.content;

import org.apache.http.Header;

public interface HttpResponseHandler<T> {

	/**
	 * 请求开始
	 */
	void onStart();

	/**
	 * 成功
	 */
	void onSuccess(int arg0, Header[] arg1, String arg2, T arg3);

	/**
	 * 失败
	 */
	void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, T arg4);

}
