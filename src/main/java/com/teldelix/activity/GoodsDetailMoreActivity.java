package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldelix.R;

/**
 * Shows the web page given in the "url" extra: a goods detail, a store or an order's status page.
 */
public class GoodsDetailMoreActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail_more);
		setToolBar2(getString(R.string.goods_detail_more_title));
		WebView webView = (WebView) findViewById(R.id.wv_goods_detail_more);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
