package com.garbenia.booking.tools;

import java.util.Map;

/**
 * Hands the data picked in a dialog (bank details, refund choices) back to the host activity,
 * which implements this interface.
 */
public interface OnDataSelected {
	void handleData(Map<String, Object> data);
}
