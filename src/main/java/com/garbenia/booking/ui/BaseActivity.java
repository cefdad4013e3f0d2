/*
 * Base class for the app's screens. In onCreate it replaces the action bar with a custom layout
 * holding left and right image buttons, a title and a right-hand text, which subclasses reach
 * through the getters. Each instance is added to the static activityStack and removed again in
 * onDestroy. Sliding-menu login and home buttons are routed through onMenuButtonClick. Subclasses
 * must call super.onCreate before using the getters, since the views are looked up there.
 * Subclasses are also expected to assign slidingMenu, which the menu key toggles.
 */
package com.garbenia.booking.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garbenia.booking.R;
import com.garbenia.booking.ui.home.MainActivity2;
import com.garbenia.booking.ui.login.LoginActivity;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements MenuDialog.OnMenuButtonClickListener{
	protected LayoutInflater inflater;
	protected SlidingMenu slidingMenu=null;
    /**
     * Every instance of a subclass is appended here in onCreate and removed in onDestroy, so the
     * list spans all open screens.
     */
    public static List<FragmentActivity> activityStack=new ArrayList<FragmentActivity>();
	@Override
	public void onMenuButtonClick(View v) {
		switch (v.getId()) {
			case R.id.slidingmenu_login:
				Intent intent=new Intent(BaseActivity.this,LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.slidingmenu_home:
				exitToMain();
				break;
		}
	}
	/***
	 * 退回到MainActivity
	 */
	public void exitToMain(){
		Intent intent=new Intent(BaseActivity.this,MainActivity2.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity2 in the task and brings
		// that instance forward. The intent also carries an "exit" extra set to true.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("exit",true);
		startActivity(intent);
	}
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView titleView;
	private TextView rightText;
	
	public TextView getTitleView() {
		return titleView;
	}

	public ImageButton getLeftButton() {
		// Each call marks the button clickable before handing it out.
		leftButton.setClickable(true);
		return leftButton;
	}
	public ImageButton getRightButton(){
		rightButton.setClickable(true);
		return rightButton;
	}
	
	
	public TextView getRightText() {
		// Asking for the right text swaps it in for the right image button; nothing here reverses
		// the swap.
		rightButton.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		return rightText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater=LayoutInflater.from(this);
		// Inflated without a parent; the layout params are supplied to setCustomView below
		// instead.
		View view=inflater.inflate(R.layout.customactionbar_layout, null);
		leftButton=(ImageButton) view.findViewById(R.id.leftbutton);
		rightButton=(ImageButton) view.findViewById(R.id.rightbutton);
		rightText=(TextView) view.findViewById(R.id.righttext);
		titleView=(TextView) view.findViewById(R.id.action_title);
		ViewGroup layout=(ViewGroup) view.findViewById(R.id.customactionbarlayout);
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// Hides the home icon, title and logo so the custom view alone fills the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
			    ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view,params);
		// Registered only after the action bar is set up.
		activityStack.add(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_MENU){
			// slidingMenu starts null, so this relies on the subclass having assigned it. The key
			// event still goes on to super afterwards.
			slidingMenu.toggle();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 页面统计结束
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * 页面统计开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the framework teardown runs.
		activityStack.remove(this);
		super.onDestroy();
	}
}
