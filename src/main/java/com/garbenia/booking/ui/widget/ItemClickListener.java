package com.garbenia.booking.ui.widget;

/**
 * Row click of CommonRecycleAdapter, with the position of the row.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
