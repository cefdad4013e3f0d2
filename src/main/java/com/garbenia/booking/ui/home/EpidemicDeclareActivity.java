/*
 * Shows the epidemic declaration page in a WebView inside a pull-to-refresh layout. onCreate reads
 * the "postString" extra and starts loading the page. It then configures the WebView for
 * JavaScript, zoom and fit-to-screen layout, and registers a JsBridge object under the name
 * "appContainer" for page scripts. Pulling down reloads the page.
 */
package com.garbenia.booking.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class EpidemicDeclareActivity extends BaseActivity {
    private String postString;//上个页面传递的数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epidemic_declare);
        postString =getIntent().getStringExtra("postString");
        ActionBarUtils.setAll(this, "疫情防控");
        // The WebView is a local variable; the refresh listener below captures it, which Java
        // allows because it is never reassigned.
        WebView webView = (WebView)findViewById(R.id.epw_identityboard);
        Log.e("EF",">>>>>>>>>>>>>>>>>>>"+postString);
        webView.loadUrl(ApiConfig.url("https://app.example/plague/?type=Android"));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                return true;
            }

        });
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webView.setVerticalScrollBarEnabled(true); //垂直显示滚动条
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach this object through the global name appContainer.
        webView.addJavascriptInterface(new JsBridge(), "appContainer");
        webView.getSettings().setSupportZoom(true);
        //开启缩放按钮
        webView.getSettings().setBuiltInZoomControls(true);
        // Pages in this WebView cannot read local files through file URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Script-opened windows only matter with JavaScript enabled, which the following call
        // turns on.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // reload re-fetches the current page. The refresh indicator closes after a fixed
                // 2000 ms delay, whether or not the reload has finished.
                webView.reload();
                refreshLayout.finishRefresh(2000);
            }
        });
        // This is a static setter, so the header creator is a class-wide default rather than a
        // setting on smartRefreshLayout. It sets the theme colours on the layout it serves and
        // returns a classic header that translates with the content.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public  RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.fontNormalColor,android.R.color.black);
                //指定为经典Header
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);

            }
        });
    }

    /**
     * 注册给页面 JS 的接口对象（名为 appContainer）
     */
    public class JsBridge{
    }
}
