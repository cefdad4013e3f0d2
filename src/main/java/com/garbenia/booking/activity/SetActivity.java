/*
 * Shows the settings screen: onCreate inflates the layout and then initView binds the rows, so the
 * views exist before they are looked up. Taps reach the single onClick, which closes the screen,
 * empties the cache through DataCleanManager and refreshes its label, or signs out by posting the
 * session key as JSON to APIFactory.signOut. A sign-out changes the login state held in
 * GarbeniaApplication only when the server reply reports success, and then the screen closes.
 */
package com.garbenia.booking.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.bean.BaseResponse;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.http.models.entity.encryption.MemInfoRequest;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.DataCleanManager;
import com.garbenia.booking.utils.StatusBarUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 设置Activity
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private LinearLayout ll_set_activity;
    private RelativeLayout re_del, re_update;
    private TextView tv_del, set_version;
    private TextView tv_quit;
    protected SharedPreferences mSharedPreferences;//共享变量


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_actvity);
        StatusBarUtil.StatusBarLightMode(this);
        mSharedPreferences = getSharedPreferences("launch", Context.MODE_PRIVATE);

        // Must follow setContentView, because initView looks up its views in that layout.
        initView();
    }

    private void initView() {
        ll_set_activity = findViewById(R.id.ll_set_activity);
        ll_set_activity.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);//整个根布局 toplinearlayout 上移 防止穿透

        ib_back = findViewById(R.id.ib_back);
        tv_del = findViewById(R.id.tv_del);
        ib_back.setOnClickListener(this);//监听返回按钮

        re_del = findViewById(R.id.re_del);
        // If measuring the cache throws, the stack trace is printed and the label keeps the text
        // it has from the layout.
        try {
            //获取目前的缓存大小
            String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
            tv_del.setText("清理缓存（" + totalCacheSize + "）");
        } catch (Exception e) {
            e.printStackTrace();
        }
        re_del.setOnClickListener(this);//监听清除缓存


        re_update = findViewById(R.id.re_update);
        re_update.setOnClickListener(this);//监听检查更新

        set_version = findViewById(R.id.set_version);
        set_version.setText(getAppVersionName(this));//设置版本信息

        tv_quit = findViewById(R.id.tv_quit);
        tv_quit.setOnClickListener(this);//监听退出登录按钮

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回按钮
                finish();
                break;

            case R.id.re_del:
                // The size is read before clearAllCache so the toast reports how much was freed;
                // the label is then set to 0kB without measuring again. A throw from either call
                // skips both the toast and the label update.
                try {
                    //获取目前的缓存大小
                    String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
                    DataCleanManager.clearAllCache(this);
                    Toast.makeText(this, "为您清理了" + totalCacheSize + "缓存", Toast.LENGTH_SHORT).show();
                    tv_del.setText("清理缓存（0kB）");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_quit:
                // Signing out needs a logged-in user; otherwise only a toast is shown and no
                // request is sent.
                if (!GarbeniaApplication.sLoginInfo.isLogin()) {
                    Toast.makeText(SetActivity.this, "您尚未登陆", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request body is the current session key wrapped in MemInfoRequest,
                // serialised by Gson and sent as UTF-8 JSON.
                MemInfoRequest memInfoRequest = new MemInfoRequest(GarbeniaApplication.session.sessionKey);
                Gson gson = new Gson();
                String registerJson = gson.toJson(memInfoRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), registerJson);
                APIFactory.getInstance().signOut(new Observer<BaseResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Only a reply for which isOk is true clears the login flag and the cached
                        // user and closes the screen; any other reply keeps the session and shows
                        // a failure toast.
                        if (baseResponse.isOk()) {
                            GarbeniaApplication.sLoginInfo.setLogin(false);
                            GarbeniaApplication.sLoginUser = null;    //清空登录信息
                            Toast.makeText(SetActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(SetActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, requestBody);
                break;
        }
    }

    /**
     * Reads versionName of this app's own package from the PackageManager with no extra flags; any
     * exception is logged under the tag VersionInfo and null is returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }  //获取版本信息


}
