// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.constant.SpinnerStyle (not
// served here): Translate, the header moving down with the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
