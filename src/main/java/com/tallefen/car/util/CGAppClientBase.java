package com.tallefen.car.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.R;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One AsyncHttpClient for every server request. A relUrl such as "rk_checkAccount?i=a|b" gets the
 * server address in front: the string resource server_url, or the value stored under the key
 * "server_url" in the default SharedPreferences.
 */
public class CGAppClientBase {

	public static final String KEY_SERVER_URL = "server_url";

	/**
	 * Each request gets its own HttpContext over the client's shared one: HttpClient keeps the
	 * connection of the request it runs in the context, so two requests at once would otherwise
	 * use each other's connection ("Adapter is detached").
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};

	public static void get(Context context, String relUrl, RequestParams params,
			ResponseHandlerInterface handler) {
		client.get(context, getAbsoluteUrl(context, relUrl), params, handler);
	}

	public static void post(Context context, String relUrl, RequestParams params,
			ResponseHandlerInterface handler) {
		client.post(context, getAbsoluteUrl(context, relUrl), params, handler);
	}

	public static void cancel(Context context) {
		client.cancelRequests(context, true);
	}

	/**
	 * The query value is URL-encoded (UTF-8), because loopj hands the URL to URI.create, which
	 * refuses '|' and other raw characters; the path stays as it is.
	 */
	private static String getAbsoluteUrl(Context context, String relUrl) {
		Context c = context != null ? context : CarWizardApplication.getInstance();
		String base = PreferenceUtils.getPrefString(c, KEY_SERVER_URL, c.getString(R.string.server_url));
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		int q = relUrl.indexOf('?');
		int eq = relUrl.indexOf('=', q);
		if (q < 0 || eq < 0) {
			return base + relUrl;
		}
		try {
			return base + relUrl.substring(0, eq + 1)
					+ URLEncoder.encode(relUrl.substring(eq + 1), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
