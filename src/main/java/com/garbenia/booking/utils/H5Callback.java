package com.garbenia.booking.utils;

import com.garbenia.booking.jsbridge.Callback;

/**
 * 统一H5回调接口
 */
public interface H5Callback {

    /**
     * JS回调统一处理
     * @param callback 公用的javaScriptCallback 参数，可通过javaScriptCallback获取或者设置需要的值
     */
    public void doCallback(Callback callback);
}
