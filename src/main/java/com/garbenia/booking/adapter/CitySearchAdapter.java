/*
 * Shows city names in a grid of SPAN_COUNT columns for a city picker. onBindViewHolder sizes each
 * cell to a share of the screen width, pads it by column and sets the name; a tap on a cell hands
 * its position and CityBean to the InnerListener registered through setInnerListener.
 */
package com.garbenia.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.bean.CityBean;

import java.util.List;

public class CitySearchAdapter extends RecyclerView.Adapter<CitySearchAdapter.ViewHolder> {
    private Context mContext;
    private List<CityBean> mData;
    private ViewHolder holder;
    private int position;
    private InnerListener mInnerListener;

    /**
     * 每行显示的城市个数
     */
    public static final int SPAN_COUNT = 4;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        FrameLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.city_item_header_item);
            name = (TextView) itemView.findViewById(R.id.city_gird_item_name);

        }
    }

    public CitySearchAdapter(Context context, List<CityBean> mData) {
        this.mContext = context;
        this.mData = mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item_header_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Data, the click and the column below all use the position parameter.
        final CityBean data = mData.get(position);
        // A null entry returns before any view is touched.
        if (data == null) {
            return;
        }
        final int width = mContext.getResources().getDisplayMetrics().widthPixels;
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.cpGridItemSpace, typedValue, true);
        int itemSpace = mContext.getResources().getDimensionPixelSize(typedValue.resourceId);
        int itemPadding = mContext.getResources().getDimensionPixelSize(R.dimen.cp_grid_item_padding);
        int indexWidth = mContext.getResources().getDimensionPixelSize(R.dimen.cp_index_bar_width);
        // Each cell gets an equal share of the screen width less one padding: a 1080 px screen
        // with 24 px padding gives (1080 - 24) / 4 = 264 px per cell, integer division dropping
        // any remainder.
        final int itemWidth = ((width - itemPadding) / SPAN_COUNT);
        ViewGroup.LayoutParams p = holder.container.getLayoutParams();
        p.width = itemWidth;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.container.setLayoutParams(p);
        // The column comes from the position, so position 7 is column 3, the last one, and gets
        // right padding as well; columns 0 to 2 get only left and top padding.
        int col = position % SPAN_COUNT;
        if (col == 0) {
            holder.container.setPadding(itemPadding, itemPadding, 0, 0);
        } else if (col == SPAN_COUNT - 1) {
            holder.container.setPadding(itemPadding, itemPadding, itemPadding, 0);
        } else {
            holder.container.setPadding(itemPadding, itemPadding, 0, 0);
        }

        holder.name.setText(data.getName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, so one set after binding still
                // applies; with none set the tap does nothing.
                if (mInnerListener != null) {
                    mInnerListener.dismiss(position, data);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns cell taps off.
     */
    public void setInnerListener(InnerListener listener) {
        mInnerListener = listener;
    }

}
