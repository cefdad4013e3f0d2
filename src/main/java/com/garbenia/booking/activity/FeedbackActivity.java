/*
 * Shows a web feedback form in a full-screen WebView below a custom title bar whose top padding
 * equals the status bar height. MyWebChromeClient copies each page's title into the header. The
 * page can call back into the app through the object registered as appContainer, which shows a
 * success toast and closes the screen. Back navigation from both the hardware key and the header's
 * back button walks the WebView history first and closes the activity only when there is none. The
 * cancel button always closes it.
 */
package com.garbenia.booking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.utils.StatusBarUtil;

public class FeedbackActivity extends AppCompatActivity  implements View.OnClickListener{

    private ImageButton ib_back;
    private TextView ib_title;
    private ImageButton ib_cancel;
    private LinearLayout ll_title;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ib_back = findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        ib_cancel = findViewById(R.id.ib_cancel);
        ib_cancel.setOnClickListener(this);
        ib_title = findViewById(R.id.ib_title);

        ll_title = findViewById(R.id.ll_title);
        // Pads the title bar down by the status bar height so its buttons and title sit below the
        // status bar instead of under it.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(FeedbackActivity.this);
        ll_title.setPadding(0,statusBarHeight,0,0);
        StatusBarUtil.StatusBarLightMode(this);

        webview = (WebView)findViewById(R.id.epidemic_webView);
        webview.loadUrl(ApiConfig.url("http://203.0.113.10:28080/qc/ ")); //设置webview要加载的url
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //交给系统打开链接
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
        webview.getSettings().setTextZoom(100);  //不随手机设置而改变字体大小
        webview.getSettings().setSupportZoom(true);  //支持缩放

        //是否显示原生的缩放控件
        webview.getSettings().setDisplayZoomControls(false);

        //启用内置缩放
        webview.getSettings().setBuiltInZoomControls(true);
        //单列布局
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //隐藏横向滚动条
        webview.setHorizontalScrollBarEnabled(false);
        //显示垂直滚动条
        webview.setVerticalScrollBarEnabled(true);
        //不设置WebChromeClient类，alert就不会被触发
        webview.setWebChromeClient(new WebChromeClient());

        webview.setWebViewClient(new WebViewClient());

        //第一个参数是bean类，第二个参数是bean类中方法所要映射到js的特定id
        webview.addJavascriptInterface(new AndroidtoJs(),
                "appContainer");
        // Replaces the plain WebChromeClient set above, so the page title reaches the header from
        // here on.
        webview.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = webview.getSettings();
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setBuiltInZoomControls(true);   //启用内置的缩放装置
        webSettings.setAllowFileAccess(true);  //启用或禁止WebView访问文件数据
        webSettings.setDefaultTextEncodingName("utf-8");     //设置编码类型
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新的标签页
        // JavaScript must be enabled for the page to call appContainer at all.
        webSettings.setJavaScriptEnabled(true);  //设置支持JS
        webSettings.setUseWideViewPort(true);   //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history and consumes the key. Only when there
        // is no earlier page does it close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The header back button follows the same rule as the hardware back key: web history
            // first, then close.
            case R.id.ib_back:
                if( webview.canGoBack()){
                    webview.goBack();
                }else{
                    finish();
                }
                break;
            case R.id.ib_cancel:
                finish();
                break;
        }
    }

    /**
     * Forwards progress updates to the default handling unchanged. It puts each received page
     * title into ib_title, so the header always shows the title of the page currently loaded.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ib_title.setText(title);
        }
    }

    /**
     * Bridge object for page scripts. A call to openCop from the page confirms the submission with
     * a toast and then finishes the activity.
     */
    public class AndroidtoJs {

        @JavascriptInterface
        public void openCop(String cop) {
            Toast.makeText(getApplicationContext(),"提交成功！",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
