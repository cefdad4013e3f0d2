/*
 * Chooses the first real screen from a saved agreement flag. Users who already accepted the
 * service agreement go to WelcomeActivity, and everyone else goes to PrivacyActivity.
 */
package com.garbenia.booking.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garbenia.booking.R;
import com.garbenia.booking.utils.StatusBarUtil;

/**
 * 启动页面
 */
public class LauncherActivity extends AppCompatActivity {
    protected SharedPreferences mSharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        //设置页面样式
        StatusBarUtil.StatusBarLightMode(this);

        mSharedPreferences = getSharedPreferences("launch", MODE_PRIVATE);
        //判断是否已经同意服务协议
        boolean agree = mSharedPreferences.getBoolean("agree", false);
        // Both branches finish the launcher so that pressing back on the next screen does not
        // return here.
        if (agree){ //若已经同意，直接跳转到欢迎页面
            Intent welcome = new Intent(LauncherActivity.this, WelcomeActivity.class);
            startActivity(welcome);
            finish();
        }else { //未同意服务协议，跳转到服务协议页面
            Intent privacy = new Intent(LauncherActivity.this, PrivacyActivity.class);
            startActivity(privacy);
            finish();
        }
    }
}
