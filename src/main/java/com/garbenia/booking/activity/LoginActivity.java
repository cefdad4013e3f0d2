/*
 * Drives the login screen: two tabs switch between an account-and-password form and a
 * phone-and-code form, and the shared submit button runs whichever one smsMode selects. Password
 * login goes through LoadingTask and HttpUtils, while the SMS code, phone login and third-party
 * login post Gson-built JSON bodies through APIFactory observers. Every path that succeeds ends in
 * loginSucceeded, which saves the keys, sets the login flag and finishes with the result. Each
 * request reads GarbeniaApplication.session.sessionKey at the moment it is built, and the
 * third-party path completes only because onActivityResult keeps forwarding results to the Umeng
 * SDK.
 */
package com.garbenia.booking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.bean.BaseResponse;
import com.garbenia.booking.bean.ThirdLoginBean;
import com.garbenia.booking.bean.requestBean.PhoneSignInRequestBean;
import com.garbenia.booking.bean.requestBean.SignVarifyCodeRequest;
import com.garbenia.booking.bean.requestBean.ThirdLoginRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.http.LoadingTask;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.tools.CountDownTimerUtils;
import com.garbenia.booking.utils.HttpUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Login of the current version: by account and password, by phone and SMS code, or through a QQ,
 * WeChat or Weibo account. A login marks GarbeniaApplication as logged in and finishes with the
 * extra "isLogin" true; leaving the screen answers "isLogin" false.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Media type of every request body built here; the bodies are Gson serialisations of the
     * request beans, sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private TextView tabPassword, tabSms;
    private LinearLayout passwordLayout, smsLayout;
    private EditText accountEdit, passwordEdit, phoneEdit, codeEdit;
    private Button getCodeButton;
    /**
     * True while the SMS tab is shown; set only by showMode and read by the submit button to
     * choose between smsLogin and passwordLogin.
     */
    private boolean smsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.ib_back).setOnClickListener(this);
        tabPassword = (TextView) findViewById(R.id.login_tab_password);
        tabSms = (TextView) findViewById(R.id.login_tab_sms);
        passwordLayout = (LinearLayout) findViewById(R.id.login_password_layout);
        smsLayout = (LinearLayout) findViewById(R.id.login_sms_layout);
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        codeEdit = (EditText) findViewById(R.id.login_code);
        getCodeButton = (Button) findViewById(R.id.login_get_code);
        tabPassword.setOnClickListener(this);
        tabSms.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
        // Starts on the password tab, so smsMode is false and only the password form is visible
        // until a tab is tapped.
        showMode(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The on-screen back button goes through onBackPressed, so it also answers
                // "isLogin" false.
                onBackPressed();
                break;
            case R.id.login_tab_password:
                showMode(false);
                break;
            case R.id.login_tab_sms:
                showMode(true);
                break;
            case R.id.login_get_code:
                getVerifyCode();
                break;
            case R.id.login_submit:
                // One submit button serves both forms; the tab chosen last decides which fields
                // are read.
                if (smsMode) {
                    smsLogin();
                } else {
                    passwordLogin();
                }
                break;
            case R.id.login_qq:
                // Each platform button starts Umeng authorisation for its platform; the reply
                // arrives in authListener, which maps SHARE_MEDIA back to the server's type name.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.login_wechat:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.login_weibo:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
                break;
        }
    }

    private void showMode(boolean sms) {
        // Keeps the flag, the selected tab and the visible form in step; the two forms are never
        // shown at once.
        smsMode = sms;
        tabPassword.setSelected(!sms);
        tabSms.setSelected(sms);
        passwordLayout.setVisibility(sms ? View.GONE : View.VISIBLE);
        smsLayout.setVisibility(sms ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on LoadingTask's worker thread (execute with an argument array is AsyncTask's; the
     * no-argument execute is the task's own body). Posts {"userName", "password"} as the requestJSON of the session's request to the sign-in
     * servlet; LoadingTask shows the server's error message when the login is refused.
     */
    private void passwordLogin() {
        // The account is trimmed but the password is read as typed, so surrounding spaces in a
        // password are sent.
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        // Empty fields stop here with a toast and no request; an account of only spaces counts as
        // empty after the trim.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        new LoadingTask(this) {
            @Override
            public Object execute() {
                // Any exception while building or sending the request is printed and turned into a
                // null result.
                try {
                    JSONObject json = new JSONObject();
                    json.put("userName", account);
                    json.put("password", password);
                    BaseRequest request = new BaseRequest();
                    // The session key is read on the worker thread when the task runs, not when
                    // the button is tapped.
                    request.setSessionKey(GarbeniaApplication.session.sessionKey);
                    request.setRequestJSON(json.toString());
                    return HttpUtils.send(request, new com.garbenia.booking.http.models.BaseResponse(), ServletName.USER_LOGIN);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void success(Object result) {
                com.garbenia.booking.http.models.BaseResponse answer = (com.garbenia.booking.http.models.BaseResponse) result;
                // The result is cast to the same http.models response type that was passed to send
                // above, and its sso key and account id are what loginSucceeded stores.
                loginSucceeded(answer.getSsoKey(), answer.getAccountId());
            }
        }.execute(new Object[0]);
    }

    /**
     * Asks the server to send a login code to the phone; the button counts down a minute before it
     * can ask again.
     */
    private void getVerifyCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Only the length is checked: exactly eleven characters after trimming, so a ten- or
        // twelve-character entry is refused without any request.
        if (phone.length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        SignVarifyCodeRequest request = new SignVarifyCodeRequest(phone, "SMS",
                GarbeniaApplication.session.sessionKey, "", "phoneSignIn");
        // This call replies with the bean package's BaseResponse, which carries only ok, while
        // smsLogin and passwordLogin use the http.models BaseResponse that also carries the sso
        // key and account id.
        APIFactory.getInstance().getSignVarifyCode(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse response) {
                // The countdown starts only after the server confirms the send; a refusal or a
                // network error leaves the button as it was.
                if (response.isOk()) {
                    new CountDownTimerUtils(getCodeButton, 60000, 1000).start();
                    Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        }, RequestBody.create(JSON, new Gson().toJson(request)));
    }

    private void smsLogin() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Unlike getVerifyCode, this checks only that phone and code are non-empty; a wrong code
        // comes back as a refusal whose error message is shown.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneSignInRequestBean request = new PhoneSignInRequestBean(phone, code,
                GarbeniaApplication.session.sessionKey);
        APIFactory.getInstance().phoneSignIn(new Observer<com.garbenia.booking.http.models.BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(com.garbenia.booking.http.models.BaseResponse response) {
                // Only an ok answer logs in; otherwise the server's own error message is toasted
                // and the form stays as it was.
                if (response.isOk()) {
                    loginSucceeded(response.getSsoKey(), response.getAccountId());
                } else {
                    Toast.makeText(LoginActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        }, RequestBody.create(JSON, new Gson().toJson(request)));
    }

    /**
     * Third-party login: the platform's account id ("uid" for Weibo, "openid" otherwise) is sent with
     * the platform type. An account bound to a member logs in; an unbound one is asked to log in by
     * phone.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Weibo answers with its id under "uid", QQ and WeChat under "openid"; any platform
            // other than Sina and QQ is reported as "wechat".
            String type;
            String openid;
            if (share_media == SHARE_MEDIA.SINA) {
                type = "weibo";
                openid = map.get("uid");
            } else {
                type = share_media == SHARE_MEDIA.QQ ? "qq" : "wechat";
                openid = map.get("openid");
            }
            // The server is given the session key, the type name and the platform id; whether that
            // id belongs to a member comes back as isBind.
            ThirdLoginRequest request = new ThirdLoginRequest(GarbeniaApplication.session.sessionKey, type, openid);
            APIFactory.getInstance().thirdLogin(new Observer<ThirdLoginBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ThirdLoginBean bean) {
                    // Three outcomes: ok and bound logs in; ok but unbound switches to the SMS tab
                    // so the member can log in by phone; not ok only shows a failure toast.
                    if (bean.isOk() && bean.isBind()) {
                        loginSucceeded(bean.getSsoKey(), bean.getAccountId());
                    } else if (bean.isOk()) {
                        Toast.makeText(LoginActivity.this, "该账号尚未绑定会员，请使用手机号登录", Toast.LENGTH_SHORT).show();
                        showMode(true);
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(LoginActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                }
            }, RequestBody.create(JSON, new Gson().toJson(request)));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Authorisation failure and cancellation end with a toast; no request is sent and the
            // screen stays open.
            Toast.makeText(LoginActivity.this, "授权失败，请重试！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(LoginActivity.this, "授权申请已取消！", Toast.LENGTH_LONG).show();
        }
    };

    /** Keeps what WelcomeActivity's touch sends on the next start, so that it is logged in again. */
    private void loginSucceeded(String ssoKey, int accountId) {
        // Written with apply, so the preferences are saved in the background; the current session
        // key is stored with the sso key and account id in the "launch" file.
        getSharedPreferences("launch", MODE_PRIVATE).edit().putString("ssoKey", ssoKey).putInt("accountId", accountId)
                .putString("sessionKey", GarbeniaApplication.session.sessionKey).apply();
        // The shared static flag is set before finishing, so it is already true when the calling
        // screen receives the result.
        GarbeniaApplication.sLoginInfo.setLogin(true);
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK, new Intent().putExtra("isLogin", true));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super, because the default back handling finishes the activity and a result
        // set later would not reach the caller.
        setResult(RESULT_CANCELED, new Intent().putExtra("isLogin", false));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng's authorisation returns through this activity's result; handing it to UMShareAPI
        // is what lets authListener be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
