/*
 * Shows the static about screen: it inflates the layout, sets the action bar title and attaches
 * the sliding side menu to the inherited slidingMenu field.
 */
package com.garbenia.booking.ui.home;

import android.os.Bundle;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

public class About9Air extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about9air);

        ActionBarUtils.setAll(this, "九元简介");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

    }
}
