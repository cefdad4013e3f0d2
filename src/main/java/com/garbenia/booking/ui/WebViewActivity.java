/*
 * Shows one web page inside the app with JavaScript enabled and the sliding menu attached. The
 * back key first steps back through the page history and only leaves the screen when there is
 * none.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;

/**
 * Shows the page at the "linkurl" extra under the "title" extra. Links open in the same view.
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ActionBarUtils.setAll(this, getIntent().getStringExtra("title"));
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, a tapped link would be handed to an external browser instead of
		// loading here.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("linkurl"));
	}

	@Override
	public void onBackPressed() {
		// Pages visited inside the view are undone one by one before the activity closes.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
