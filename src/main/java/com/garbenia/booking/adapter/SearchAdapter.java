/*
 * Lists search matches as tappable text rows, one per result. A tap hands the result's URL to
 * LinkUtils, choosing the handler from the result's goto type.
 */
package com.garbenia.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.bean.SearchBean;
import com.garbenia.booking.utils.LinkUtils;

import java.util.ArrayList;

/**
 * 类简述 : 搜索结果Adapter
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    /**
     * Result list kept by reference; null yields zero rows.
     */
    private ArrayList<SearchBean.ResultsBean> list;
    private Context context;

    public SearchAdapter(Context context, ArrayList<SearchBean.ResultsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_search_item.setText(list.get(position).getMatchItem());
        // The listener is set again on each bind, replacing the one left by the row's previous
        // binding.
        holder.tv_search_item.setOnClickListener(v -> {
            // Results typed THIRDH5 go to LinkUtils.toWeb and any other type, including null, to
            // LinkUtils.toH5Url; putting the constant first keeps a null type from throwing.
            if ("THIRDH5".equals(list.get(position).getGotoType())) {
                LinkUtils.toWeb(context, list.get(position).getUrl());
            } else {
                LinkUtils.toH5Url(context, list.get(position).getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is ever requested for it.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_search_item;

        ViewHolder(View view) {
            super(view);

            tv_search_item = view.findViewById(R.id.tv_search_item);
        }
    }
}
