// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshHeader (not
// served here): the view shown above the content while it is pulled and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** The pull went on or back; percent 1 is the height at which releasing refreshes. */
    void onMoving(float percent);

    void onStartAnimator(RefreshLayout refreshLayout);

    void onFinish(RefreshLayout refreshLayout);
}
