package com.garbenia.booking.ui.widget;

/**
 * Gives CommonRecycleAdapter the view type of an item; the type is the layout id to inflate.
 */
public interface OnItemClickListener2<T> {
    int getViewType(T item);
}
