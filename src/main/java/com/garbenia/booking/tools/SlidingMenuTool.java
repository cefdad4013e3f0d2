/*
 * Builds a left side menu that slides the activity's content aside. It inflates the slidingmenu
 * layout and routes clicks on its login and home entries through one listener. That listener
 * forwards the clicked view to the activity when it implements
 * MenuDialog.OnMenuButtonClickListener; for any other activity the clicks do nothing. The menu is
 * returned so the caller can open or close it.
 */
package com.garbenia.booking.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garbenia.booking.R;
import com.garbenia.booking.ui.MenuDialog;

/**
 * 侧滑菜单: attaches the side menu (layout slidingmenu) to the activity. Its entries report to the
 * activity's MenuDialog.OnMenuButtonClickListener (ui.BaseActivity) by view id.
 */
public class SlidingMenuTool {

	public static SlidingMenu setSlidingMenu(final Activity activity) {
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		// The offset is the strip of content left visible when the menu is open.
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

		View menuView = LayoutInflater.from(activity).inflate(R.layout.slidingmenu, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host tells the entries apart by v.getId().
				if (activity instanceof MenuDialog.OnMenuButtonClickListener) {
					((MenuDialog.OnMenuButtonClickListener) activity).onMenuButtonClick(v);
				}
			}
		};
		menuView.findViewById(R.id.slidingmenu_login).setOnClickListener(listener);
		menuView.findViewById(R.id.slidingmenu_home).setOnClickListener(listener);
		menu.setMenu(menuView);
		return menu;
	}
}
