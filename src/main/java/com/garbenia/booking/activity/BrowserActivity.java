/*
 * Hosts a WebView page named by the launching intent and links it to native code through JSBridge,
 * which handles both intercepted navigations and JavaScript prompt messages. Native results such
 * as third-party login data, a picked image or a picked contact go back to the page through the
 * stored Callback, tagged with its port as the responseId. Payment links are handed to external
 * apps, and a query type of qq, wechat or weibo starts a platform login through UMShareAPI. On
 * resume, if a preference flag is set and the user is logged in, member info is fetched and a
 * real-name verification prompt is shown when the account is not verified.
 */
package com.garbenia.booking.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garbenia.booking.R;
import com.garbenia.booking.bean.MemInfoBean;
import com.garbenia.booking.bean.ThirdJsonBean;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.http.models.entity.encryption.MemInfoRequest;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.jsbridge.BridgeImpl;
import com.garbenia.booking.jsbridge.Callback;
import com.garbenia.booking.jsbridge.JSBridge;
import com.garbenia.booking.utils.ImageUtils;
import com.garbenia.booking.utils.LinkUtils;
import com.garbenia.booking.utils.StatusBarUtil;
import com.garbenia.booking.utils.UIUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 浏览器
 */

public class BrowserActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate: WEB_URL holds the address to load and WEB_TITLE a
     * boolean that makes the title bar visible.
     */
    public static final String WEB_URL = "url";
    public static final String WEB_TITLE = "web_title";
    private WebView webView;

    private String url;
    private LinearLayout ll_title;
    private TextView padding_top_view;
    private TextView web_title;
    private ImageButton ib_back;
    private Dialog dialog;

    /**
     * Set through setCallback; every native reply to the page goes through it, and most reply
     * paths skip sending while it is null.
     */
    private Callback mCallback;

    /**
     * Static, so it is shared by all instances and reflects whichever instance ran onCreate last;
     * missing extras reset it to false.
     */
    public static boolean IS_TITLE;

    private Dialog verified_dialog;//实名认证提示弹框

    @Override
    protected void onResume() {
        super.onResume();
        //从设置返回需要更新弹框提示
        SharedPreferences sharedPreferences = getSharedPreferences("IsShowVerified", Context.MODE_PRIVATE);
        // Runs only when the IsVerified key holds a non-empty string; if the user is not logged in
        // the key is kept, so a later resume tries again.
        if (!TextUtils.isEmpty(sharedPreferences.getString("IsVerified", ""))) {
            if (GarbeniaApplication.sLoginInfo.isLogin()) {
                getIsShowVerified();
                //已经拿到数据取消提示
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Removing the key right after the request starts means each setting of the flag
                // triggers at most one member-info query; commit writes synchronously before
                // onResume returns.
                editor.remove("IsVerified");
                editor.commit();
            }
        }
    }

    /*
     * 已登陆且未实名认证提示弹框弹出提示
     * */
    public void getIsShowVerified() {
        // The session key is serialized with Gson and sent as a UTF-8 JSON request body.
        MemInfoRequest memInfoRequest = new MemInfoRequest(GarbeniaApplication.session.sessionKey);
        String memInfoRequestJson = new Gson().toJson(memInfoRequest);
        RequestBody memInfoRequestJsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), memInfoRequestJson);
        // Only onNext acts on the response; network errors and completion are ignored, so a failed
        // query shows nothing.
        APIFactory.getInstance().getMemInfo(new Observer<MemInfoBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            // Any real-name state other than "1", including null, counts as unverified and leads
            // toward the prompt.
            @Override
            public void onNext(MemInfoBean s) {
                //用户信息查询
                if ("COMC0003".equals(s.getErrorCode())) {
                    // This error code ends handling silently, with no prompt.
                    return;
                }

                //未实名认证
                if (!"1".equals(s.getRealNameState())) {
                    //API 23以上检测是否有悬浮权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //可以悬浮
                        if (Settings.canDrawOverlays(BrowserActivity.this)) {
                            verified();
                        } else {//不可以悬浮
                            // From API 23 the prompt needs overlay permission; without it the user
                            // is sent to this package's overlay settings with request code 0,
                            // which onActivityResult only forwards to UMShareAPI.
                            Toast.makeText(BrowserActivity.this, "请授予应用相关权限！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        verified();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, memInfoRequestJsonBody);
    }

    /**
     * 提示实名认证弹框
     */
    private void verified() {
        // The dialog is created once and reused; setContentView runs on every call, so the buttons
        // are looked up and bound on the current content.
        if (verified_dialog == null) {
            verified_dialog = new Dialog(this, R.style.my_popwin_dialog);
        }
        verified_dialog.setContentView(R.layout.popup_verified_alert);
        //取消
        verified_dialog.getWindow().findViewById(R.id.verified_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verified_dialog.dismiss();
            }
        });
        //实名认证
        verified_dialog.getWindow().findViewById(R.id.verified_jump_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the identity verification page path through LinkUtils before closing the
                // prompt.
                LinkUtils.toH5(BrowserActivity.this, "/pc/userCenter/IdentityVerification");
                verified_dialog.dismiss();

            }
        });
        verified_dialog.show();

    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and finishes the activity only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        ll_title = findViewById(R.id.ll_title);
        ib_back = findViewById(R.id.ib_back);
        ib_back.setOnClickListener(v -> onBackPressed());
        web_title = findViewById(R.id.web_title);
        padding_top_view = findViewById(R.id.padding_top_view);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString(WEB_URL);
            // A missing WEB_TITLE extra reads as false, leaving the title bar as laid out.
            IS_TITLE = extras.getBoolean(WEB_TITLE);
        } else {
            url = "";
            IS_TITLE = false;
        }
        if (IS_TITLE) {
            ll_title.setVisibility(View.VISIBLE);
            // Top padding equal to the status bar height keeps the title text below the status
            // bar.
            ll_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        }
        StatusBarUtil.StatusBarLightMode(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        showStatusBar(true);
        if (dialog == null) {
            dialog = new Dialog(this, R.style.my_popwin_dialog);
            // Cancelling the loading dialog acts like the back key, going back in page history or
            // finishing.
            dialog.setOnCancelListener(dialog -> onBackPressed());
        }
        dialog.setContentView(R.layout.loading_dialog);
        webView = this.findViewById(R.id.browser_webview);

        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        //关闭缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 字体大小设置百分比
        webSettings.setTextZoom(100);
        //支持缩放
        webSettings.setSupportZoom(true);
        //隐藏缩放控件
        webSettings.setDisplayZoomControls(false);
        //设置可以缩放
        webSettings.setBuiltInZoomControls(true);
        //自适应屏幕
        // 将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //support javascript
        webSettings.setJavaScriptEnabled(true);
        // 启用local storage:
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defaults to true, meaning the WebView does not load the URL itself; only the
                // bridge branch can set it to false.
                boolean override = true;
                String type = "";
                if (!url.isEmpty()) {
                    Uri uri = Uri.parse(url);
                    if (uri.getQuery() != null) {
                        try {
                            // The whole query string is parsed as a JSON object; a query that is
                            // not JSON or lacks "type" is logged and leaves type empty, so no
                            // platform login starts.
                            JSONObject jsonObject = new JSONObject(uri.getQuery());
                            type = jsonObject.getString("type").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }

                // Payment scheme links are opened in an external app through ACTION_VIEW and are
                // not loaded in the page.
                if (url.contains("alipays://platformapi")
                        || url.startsWith("weixin://wap/pay?")
                ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("https://openauth.alipay.com")) {
                    // Alipay web authorization is rewritten into an alipays scheme link that
                    // carries the original URL, and that link is opened externally.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "alipays://platformapi/startApp?appId=YOUR_ALIPAY_APP_ID&url=" + url));
                    startActivity(intent);
                } else {
                    // Platform logins report through authListener, which answers the page through
                    // mCallback; the bridge check still runs after them.
                    if (type.equals("qq")) {
                        UMShareAPI.get(BrowserActivity.this).getPlatformInfo(BrowserActivity.this, SHARE_MEDIA.QQ, authListener);

                    } else if (type.equals("wechat")) {
                        UMShareAPI.get(BrowserActivity.this).getPlatformInfo(BrowserActivity.this, SHARE_MEDIA.WEIXIN, authListener);

                    } else if (type.equals("weibo")) {
                        UMShareAPI.get(BrowserActivity.this).getPlatformInfo(BrowserActivity.this, SHARE_MEDIA.SINA, authListener);

                    }
                    // JS桥处理了该地址时交给WebView继续加载
                    override = JSBridge.callJava(view, url) == null;
                }
                return override;
            }

            // Any SSL error cancels the load, so pages with certificate problems are never shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书验证失败时取消加载
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Prompt messages are routed to JSBridge and its return value becomes the prompt's
                // result; returning true suppresses the default prompt dialog.
                String response = JSBridge.callJava(view, message);
                result.confirm(response);
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the header text, whether or not the title bar is
                // visible.
                web_title.setText(title);
            }
        });
        // Registers BridgeImpl with JSBridge under the name 9air_bridge; both callJava calls above
        // look up their targets in JSBridge.
        JSBridge.register("9air_bridge", BridgeImpl.class);
    }

    /**
     * For the back key, both press and release are swallowed when the URL from the intent contains
     * type=bindPhone, so neither page history nor finish is reached; the check uses the initial
     * URL, not the current page.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //按下某键盘键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //返回键
            if (url.contains("type=bindPhone")) {
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores the callback used by authListener and onActivityResult; each reply carries its port
     * as responseId, and a new call replaces the previous callback.
     */
    public void setCallback(Callback jsCallback) {
        this.mCallback = jsCallback;
    }

    public void showStatusBar(boolean isShow) {
        // True sizes the spacer view to the status bar height; false hides the whole title row and
        // leaves the spacer as it is.
        if (isShow) {
            UIUtils.setViewLayoutHeight(padding_top_view, StatusBarUtil.getStatusBarHeight(this));
        } else {
            ll_title.setVisibility(View.GONE);
        }
    }

    public void setStatusBarColor(int color) {
        padding_top_view.setBackgroundColor(color);
    }

    /**
     * Receives the results of the getPlatformInfo calls started in shouldOverrideUrlLoading; error
     * and cancel only show a toast and send nothing to the page.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
//弹出授权页面前调用
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            Log.e("TAG", "openid: " + map.get("uid"));
            Log.e("TAG", "昵称: " + map.get("name"));
            Log.e("TAG", "头像: " + map.get("iconurl"));
            Log.e("TAG", "性别: " + map.get("gender"));

            String openid;
            // Sina results carry the id under uid; other platforms carry it under openid.
            if (share_media == SHARE_MEDIA.SINA) {
                openid = map.get("uid");
            } else {
                openid = map.get("openid");
            }
            try {

                ThirdJsonBean thirdJsonBean = new ThirdJsonBean();
                // The reply is built as a ThirdJsonBean with handler thirdLogin, code 200, the
                // access token and the platform id.
                thirdJsonBean.setHandlerName("thirdLogin");
                thirdJsonBean.setResponseId(mCallback.getPort());
                ThirdJsonBean.ResponseDataBean responseDataBean = new ThirdJsonBean.ResponseDataBean();
                responseDataBean.setCode(200);
                ThirdJsonBean.ResponseDataBean.AuthCodeBean authCodeBean = new ThirdJsonBean.ResponseDataBean.AuthCodeBean();
                authCodeBean.setAccessToken(map.get("accessToken"));
                authCodeBean.setId(openid);
                responseDataBean.setAuthCode(authCodeBean);

                thirdJsonBean.setResponseData(responseDataBean);

                if (mCallback != null) {
                    // Gson serializes the bean and JsonParser turns it back into a JsonObject
                    // tree, which is what Callback.apply receives here.
                    Gson gson = new Gson();
                    String json = gson.toJson(thirdJsonBean);
                    JsonParser parser = new JsonParser();  //创建JSON解析器
                    JsonObject object = (JsonObject) parser.parse(json);
                    mCallback.apply(object);
                }
            } catch (Exception e) {
                // Any exception while building or sending the reply is only logged.
                e.printStackTrace();
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(BrowserActivity.this, "授权失败，请重试！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(BrowserActivity.this, "授权申请已取消！", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI before the request codes below are checked,
        // whatever its code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        String phoneTemp = "";
        String nameTemp = "";
        String base64 = "";

        // Reports a login result: an isLogin extra of true gives code 200, and false or a missing
        // extra gives 400; nothing is sent when data is null.
        if (requestCode == 80) {
            if (data != null) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("code", data.getBooleanExtra("isLogin", false) ? 200 : 400);
                    jo.put("message", data.getBooleanExtra("isLogin", false) ? "登陆成功" : "登陆失败或用户取消");
                    if (mCallback != null) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("responseId", mCallback.getPort());
                        jsonObject2.put("responseData", jo);
                        mCallback.apply(jsonObject2);
                    }
                    Log.d("grugsum", "onActivityResult: " + jo.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //图片
        } else if (requestCode == 64) {
            if (data != null) {
                try {
                    ContentResolver cr = getContentResolver();
                    Uri originalUri = data.getData(); // 获得图片的uri
                    Bitmap bitm;
                    // Try-with-resources closes the stream even when decoding fails; a failure
                    // anywhere in this branch is only logged and no reply is sent.
                    try (InputStream in = cr.openInputStream(originalUri)) {
                        bitm = BitmapFactory.decodeStream(in); // 显得到bitmap图片
                    }
                    // ImageUtils.compBitmap is called with 1000, and line breaks are removed from
                    // the Base64 text so it forms a one-line data URI.
                    bitm = ImageUtils.compBitmap(bitm, 1000);
                    base64 = ImageUtils.bitmapToBase64(bitm).replace("\n", "");

                    JSONObject jo = new JSONObject();
                    jo.put("img", "data:image/png;base64," + base64);
                    if (mCallback != null) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("responseId", mCallback.getPort());
                        jsonObject2.put("responseData", jo);
                        mCallback.apply(jsonObject2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 联系人
        } else if (requestCode == 48) {
            // Unlike the other branches, this one sends a reply even when data is null.
            String phoneNumTemp = null;
            String contactNameTemp = null;
            if (data != null) {
                Uri uri = data.getData();
                ContentResolver cr = getContentResolver();
                Cursor cursor = null;
                if (uri != null) {
                    cursor = cr.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                }
                if (cursor != null) {
                    // When the query returns several rows, only the last row's name and number are
                    // kept.
                    while (cursor.moveToNext()) {
                        contactNameTemp = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        phoneNumTemp = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                    cursor.close();
                }

                if (phoneNumTemp != null) {
                    // Dashes become spaces and then all spaces are dropped, so "555-123 4567"
                    // becomes "5551234567".
                    phoneNumTemp = phoneNumTemp.replaceAll("-", " ");
                    phoneNumTemp = phoneNumTemp.replaceAll(" ", "");
                }
            }

            try {
                nameTemp = contactNameTemp;
                phoneTemp = phoneNumTemp;
                JSONObject jo = new JSONObject();
                // When no contact was read, name and phone are null and JSONObject.put leaves
                // those keys out, so responseData is an empty object.
                jo.put("name", nameTemp);
                jo.put("phoneNum", phoneTemp);

                if (mCallback != null) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("responseId", mCallback.getPort());
                    jsonObject2.put("responseData", jo);
                    mCallback.apply(jsonObject2);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
