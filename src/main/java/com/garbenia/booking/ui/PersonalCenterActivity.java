/*
 * Shows the member centre screen with the shared action bar and sliding menu, and opens a
 * sub-screen for each entry the user taps. showinfos receives the tapped view, maps each of six
 * entry ids to its activity and ignores any other id.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;

/**
 * 会员中心的各个模块的资源管理
 */
public class PersonalCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setAll(this,"会员中心");
        setContentView(R.layout.act_personalcenter);
        // slidingMenu is a field inherited from BaseActivity, and it is set only after the layout
        // is in place.
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
    }

    /**
     * The public signature with one View parameter is the form that a layout's android:onClick
     * attribute calls. No listener is set in this class, so it is reached that way or by a direct
     * call.
     */
    public void showinfos(View v) {

        switch (v.getId()) {
            case R.id.percent_one://进入“我的订单”
                Intent Orders = new Intent(PersonalCenterActivity.this, OrderListActivity.class);// 我的订单
                startActivity(Orders);
                break;

            case R.id.percent_two://进入“基本资料修改”
                Intent modifyintent = new Intent(PersonalCenterActivity.this, ModifyBaseInfo.class);// 基本资料修改
                startActivity(modifyintent);
                break;
            case R.id.percent_there://进入“修改密码”
                Intent modifyintent1 = new Intent(PersonalCenterActivity.this, ModifyPwdActivity.class);// 修改密码
                startActivity(modifyintent1);
                break;
            case R.id.percent_four://进入“修改证件”
                Intent modifyintent2 = new Intent(PersonalCenterActivity.this, ModifyCredentals.class);// 修改证件修改
                startActivity(modifyintent2);
                break;
            case R.id.percent_five://进入“联系信息”
                Intent modifyintent3 = new Intent(PersonalCenterActivity.this, ModifyContact.class);// 联系信息
                startActivity(modifyintent3);
                break;
            case R.id.percent_six://进入“常用乘机人”
                Intent memberinterest = new Intent(PersonalCenterActivity.this, PersonalMembers6.class);// 常用乘机人
                startActivity(memberinterest);
                break;

            // Taps on any other view open nothing.
            default:
                break;
        }
    }
}
