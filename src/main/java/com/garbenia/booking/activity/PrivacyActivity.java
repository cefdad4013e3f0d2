/*
 * Shows the consent screen, asks for write-storage permission as soon as it is created, and loads
 * two agreement documents so their rows can open them. Both documents are fetched the same way: a
 * QueryAgreementRequest is serialized by Gson into a UTF-8 JSON body and handed to APIFactory with
 * an observer. Each row gets its click listener only inside its observer's onNext, so a row does
 * nothing until its response arrives and stays inert if the request fails. The agree button saves
 * the consent flag through the shared editor before it launches the next screen and finishes.
 */
package com.garbenia.booking.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.bean.QueryAgreementBean;
import com.garbenia.booking.bean.requestBean.QueryAgreementRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.LinkUtils;
import com.garbenia.booking.utils.StatusBarUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Consent screen. Agreeing stores "agree" = true in the "launch" preferences and opens
 * WelcomeActivity (touch, city tables, then MainActivity). Declining only closes the screen and
 * writes nothing.
 */
@RuntimePermissions
public class PrivacyActivity extends AppCompatActivity {
    /**
     * Opened on the "launch" file in onCreate; mEdit is its editor, created once and reused by the
     * agree button.
     */
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PermissionsDispatcher generates this class from the annotations. The call runs
        // requestPermission at once if WRITE_EXTERNAL_STORAGE is already granted; otherwise it
        // asks the user, and the answer comes back through onRequestPermissionsResult.
        PrivacyActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(PrivacyActivity.this);

        setContentView(R.layout.activity_privacy);
        StatusBarUtil.StatusBarLightMode(this);
        LinearLayout toDetail = (LinearLayout) findViewById(R.id.ll_to_detail);
        LinearLayout ll_to_cookie = (LinearLayout) findViewById(R.id.ll_to_cookie);
        Button agree = (Button) findViewById(R.id.agree);
        TextView disagree = (TextView) findViewById(R.id.disagree);
        mSharedPreferences = getSharedPreferences("launch", Context.MODE_PRIVATE);
        mEdit = mSharedPreferences.edit();
        agree.setOnClickListener(v -> {
            mEdit.putBoolean("agree", true);
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so finishing right afterwards does not lose the flag.
            mEdit.apply();
            startActivity(new Intent(PrivacyActivity.this, WelcomeActivity.class));
            finish();
        });
        disagree.setOnClickListener(v -> finish());
        // The type key "app_privacy_clause" selects the privacy document, and the session key
        // comes from the application-wide session.
        QueryAgreementRequest mQueryAgreementRequest = new QueryAgreementRequest(GarbeniaApplication.session.sessionKey, "", "app_privacy_clause", 1, 10);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mQueryAgreementRequest);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Observer<QueryAgreementBean> queryAgreementBeanObserver = new Observer<QueryAgreementBean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(QueryAgreementBean queryAgreementBean) {
                // Registered only when a response arrives. A tap opens the contentUrl of the first
                // list entry, and an empty list makes the tap do nothing.
                toDetail.setOnClickListener(v -> {
                    if (!queryAgreementBean.getList().isEmpty()) {
                        LinkUtils.toWeb(PrivacyActivity.this, queryAgreementBean.getList().get(0).getContentUrl());
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // Both queries run independently and can complete in either order; each one only touches
        // its own row.
        APIFactory.getInstance().queryAgreement(queryAgreementBeanObserver, requestBody);


        // Same request as above with the "app_cookie" key; its response wires ll_to_cookie instead
        // and reuses the Gson instance.
        QueryAgreementRequest mQueryAgreementRequest2 = new QueryAgreementRequest(GarbeniaApplication.session.sessionKey, "", "app_cookie", 1, 10);
        String jsonStr2 = gson.toJson(mQueryAgreementRequest2);
        final RequestBody requestBody2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr2);
        Observer<QueryAgreementBean> queryAgreementBeanObserver2 = new Observer<QueryAgreementBean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(QueryAgreementBean queryAgreementBean) {
                ll_to_cookie.setOnClickListener(v -> {
                    if (!queryAgreementBean.getList().isEmpty()) {
                        LinkUtils.toWeb(PrivacyActivity.this, queryAgreementBean.getList().get(0).getContentUrl());
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        APIFactory.getInstance().queryAgreement(queryAgreementBeanObserver2, requestBody2);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher call requestPermission when the user grants
        // access.
        PrivacyActivityPermissionsDispatcher.onRequestPermissionsResult(PrivacyActivity.this, requestCode, grantResults);
    }

    /**
     * The body is empty, so a grant triggers no further work here.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void requestPermission() {

    }
}
