/*
 * Lazily created singleton that gives a BaseQuickAdapter an empty-state view, but only when the
 * adapter's data list is empty at the time of the call. The view is inflated from
 * view_list_no_data, stretched to fill its parent, given an image from an EmptyViewType (wallet
 * when none is passed) and blank text.
 */
package com.garbenia.booking.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garbenia.booking.R;
import com.garbenia.booking.utils.EmptyViewType;

/**
 * 空数据时的内容
 *
 */

public class ListNoDataView
{

    private static ListNoDataView sListNoDataView;

    /**
     * Created on the first call and reused afterwards; the instance keeps no fields, so all calls
     * share nothing but this reference.
     */
    public static ListNoDataView getInstance()
    {
        if (sListNoDataView == null)
        {
            sListNoDataView = new ListNoDataView();
        }
        return sListNoDataView;
    }

    public <T> void setEmptyView(Activity mActivity,BaseQuickAdapter<T, BaseViewHolder> mAdapter)
    {
        setEmptyView(mActivity,mAdapter,null);
    }

    public <T> void setEmptyView(Activity mActivity, BaseQuickAdapter<T, BaseViewHolder> mAdapter, EmptyViewType type)
    {
        // An adapter that already has items is left unchanged, with no empty view set.
        if (mAdapter.getData().isEmpty())
        {
            View view = mActivity.getLayoutInflater().inflate(R.layout.view_list_no_data, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            if(type == null)
            {
                ivImage.setImageResource(EmptyViewType.wallet.getEmptyViewType());
            }
            else
            {
                ivImage.setImageResource(type.getEmptyViewType());
            }

            // The label is always set to an empty string, so only the image tells the empty states
            // apart.
            tvName.setText("");
            mAdapter.setEmptyView(view);
        }
    }
}
