/*
 * Enum whose constants each carry a drawable resource id, read through getEmptyViewType, for the
 * background shown when a list has no items.
 */
package com.garbenia.booking.utils;

import com.garbenia.booking.R;

/**
 * <p>
 * 没有Item时，显示的背景Type；
 * </p>
 *
 */
public enum EmptyViewType {
    /**
     * 钱包
     */
    wallet(R.drawable.other_no_flight);

    private int emptyViewType;

    EmptyViewType(int type) {
        emptyViewType = type;
    }

    public int getEmptyViewType() {
        return emptyViewType;
    }
}
