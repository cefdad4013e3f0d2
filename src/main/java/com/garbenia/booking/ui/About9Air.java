/*
 * Static introduction screen: it sets its layout, then applies the shared title bar with a fixed
 * title and attaches the sliding side menu, storing it in the inherited slidingMenu field.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;

public class About9Air  extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_9air);

    //设置标题栏
    ActionBarUtils.setAll(this,"九元简介");
    //加载侧拉菜单
    slidingMenu=SlidingMenuTool.setSlidingMenu(this);
   
}


}
