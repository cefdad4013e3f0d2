// Stand-in for SmartRefreshLayout 1.x's
// com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator (not served here).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {

    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
