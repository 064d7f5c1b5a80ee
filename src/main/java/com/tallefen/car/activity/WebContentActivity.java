/*
 * Sets up a WebView with JavaScript on and a progress bar driven by the chrome client. It then
 * loads the page in one of two ways. A non-empty URL extra is loaded at once. Otherwise a firm ID
 * starts an asynchronous vendorAD lookup whose callback either loads the returned URL or shows a
 * toast and closes the screen. With neither extra, the page stays blank.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallefen.car.R;
import com.tallefen.car.content.CGAppClientExtend;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.model.ADRes;

import org.apache.http.Header;

/**
 * Shows the page of extra "TAG_URL" under the title "TAG_TITLE". Without a URL but with
 * "TAG_FIRM_ID", the firm's vendor page is looked up first (rkb_vendorAD).
 */
public class WebContentActivity extends BaseActivity {

	WebView mWebView;
	ProgressBar loadProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_web_content);
		setTitle(getIntent().getStringExtra("TAG_TITLE"));

		loadProgress = (ProgressBar) findViewById(R.id.loadProgress);
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// links open in this screen
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				loadProgress.setProgress(newProgress);
				// The bar shows while loading and is hidden once progress reaches 100.
				loadProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		String url = getIntent().getStringExtra("TAG_URL");
		String firmId = getIntent().getStringExtra("TAG_FIRM_ID");
		// A null or empty URL falls through to the firm lookup, but that branch checks the firm ID
		// only for null, so an empty firm ID is still sent.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		} else if (firmId != null) {
			loadVendorPage(firmId);
		}
	}

	private void loadVendorPage(String firmId) {
		CGAppClientExtend.vendorAD(firmId, new CGGeniusHttpResponse<ADRes>(this) {
			@Override
			public String tipMsg() {
				return "加载中...";
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String raw, ADRes res) {
				super.onSuccess(statusCode, headers, raw, res);
				// A null reply, missing data or an empty URL all count as no vendor page. The
				// screen closes instead of staying blank.
				if (res == null || res.getData() == null || TextUtils.isEmpty(res.getData().getUrl())) {
					Toast.makeText(WebContentActivity.this, "暂无厂商信息", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mWebView.loadUrl(res.getData().getUrl());
				}
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
