/*
 * Shows one of two bundled HTML pages in a WebView, inside an activity whose action bar title
 * comes from the launching intent. The same title picks which page loads, and link navigation
 * inside the page is handed to other apps.
 */
package com.garbenia.booking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;

//h5页面用来展示隐私条款以及cookie条款
public class PrivacyAgreementActivity extends BaseActivity {


    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Intent intent =  getIntent();
        // The title_string extra both labels the action bar and selects the page below.
        title = intent.getStringExtra("title_string");
        ActionBarUtils.setAll(PrivacyAgreementActivity.this, title);

        WebView webView = (WebView) findViewById(R.id.yinsi_map_webview);
        // Only an exact match with 隐私条款 loads privacy.html; any other title loads cookie.html.
        if (title.equals("隐私条款")) {
            webView.loadUrl("file:///android_asset/privacy.html");
        }else {
            webView.loadUrl("file:///android_asset/cookie.html");
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL the page navigates to is opened through an ACTION_VIEW intent, and
                // returning true stops the WebView from loading it itself.
                Uri uri = Uri.parse(url);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // SINGLE_COLUMN lays the content out in one column fitted to the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //其他细节操作
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);


        webSettings.setLoadWithOverviewMode(true);//内容缩放至屏幕宽度
        webSettings.setSupportZoom(true);//设置此属性，可以支持缩放
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setBuiltInZoomControls(true);//显示放大缩小按钮
    }
}
