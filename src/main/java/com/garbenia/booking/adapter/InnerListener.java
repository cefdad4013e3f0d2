/*
 * Callback interface whose single dismiss method carries an int result and a CityBean.
 */
package com.garbenia.booking.adapter;

import com.garbenia.booking.bean.CityBean;

public interface InnerListener {
	void dismiss(int result, CityBean data);
}
