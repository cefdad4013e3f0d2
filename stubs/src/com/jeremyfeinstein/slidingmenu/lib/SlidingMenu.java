// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served here): holds a menu
// view behind the activity's view. attachToActivity takes the activity's window view
// (SLIDING_WINDOW) or content view (SLIDING_CONTENT) into it; showMenu moves the activity's view
// aside to show the menu, showContent moves it back, toggle switches; a tap on the moved-aside
// view shows the content again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Menu and content jump at once, with no sliding animation and no dragging by touch; the library
 * animates the move and lets the user drag the content aside.
 */
public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private View mMenu;
    private int mMode = LEFT;
    private int mBehindOffset;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** LEFT or RIGHT: the side the menu comes from. */
    public void setMode(int mode) {
        mMode = mode;
        setBehindOffset(mBehindOffset);
    }

    /** The width, in pixels, of the activity's view that stays in sight while the menu shows. */
    public void setBehindOffset(int behindOffset) {
        mBehindOffset = behindOffset;
        LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
        params.leftMargin = mMode == RIGHT ? behindOffset : 0;
        params.rightMargin = mMode == RIGHT ? 0 : behindOffset;
        mBehind.setLayoutParams(params);
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
        mMenu = view;
    }

    public View getMenu() {
        return mMenu;
    }

    /**
     * Neither the style nor an earlier attach is checked here; the library throws
     * IllegalArgumentException for any other style and IllegalStateException when the menu already
     * has a parent.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View activityView = parent.getChildAt(0);
        parent.removeView(activityView);
        mAbove.addView(activityView);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        int width = getWidth() - mBehindOffset;
        mAbove.setTranslationX(mMode == RIGHT ? -width : width);
    }

    public void showContent() {
        mMenuShowing = false;
        mBehind.setVisibility(INVISIBLE);
        mAbove.setTranslationX(0);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && touchesAbove(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMenuShowing && touchesAbove(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean touchesAbove(MotionEvent event) {
        float left = mAbove.getLeft() + mAbove.getTranslationX();
        return event.getX() >= left && event.getX() < left + mAbove.getWidth();
    }
}
