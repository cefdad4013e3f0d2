package com.garbenia.booking.adapter;

import com.garbenia.booking.bean.CityBean;

/**
 * onPick receives the picked position together with its CityBean.
 */
public interface OnPickListener {
    void onPick(int position, CityBean data);
}
