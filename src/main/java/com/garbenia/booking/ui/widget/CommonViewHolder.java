/*
 * A ViewHolder that caches child views by id, so repeated lookups on the same row skip
 * findViewById, plus a chainable text setter.
 */
package com.garbenia.booking.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用ViewHolder
 */
public class CommonViewHolder extends RecyclerView.ViewHolder
{
    private SparseArray<View> views = new SparseArray<>();

    public CommonViewHolder(View itemView)
    {
        super(itemView);
    }


    public <T extends View> T findView(int viewId)
    {
        // A missing id is cached as null, so every call for it searches itemView again.
        View view = views.get(viewId);
        if (view == null)
        {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails at the caller's assignment.
        return (T) view;
    }

    //链式调用
    public CommonViewHolder setText2(int viewId, CharSequence text)
    {
        // Throws NullPointerException if the id is not inside itemView.
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

}
