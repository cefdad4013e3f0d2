// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (not
// served here).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout setPrimaryColorsId(int... primaryColorId);

    RefreshLayout finishRefresh(int delayed);
}
