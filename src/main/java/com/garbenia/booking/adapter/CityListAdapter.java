/*
 * Binds the city-select list, where mData holds both the city rows and a hot-city header entry,
 * recognised by its HotCityBean type and drawn as a nested grid built from the separate mHotData
 * list. Taps in both the rows and the grid reach the same InnerListener. Letter jumps work only
 * after setLayoutManager has been given the list's manager.
 */
package com.garbenia.booking.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.bean.CityBean;
import com.garbenia.booking.bean.HotCityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The city list of CitySelectActivity. An item that is a HotCityBean is the hot-city header and
 * shows the hot cities as a grid; every other item is one city row. A tap on a city hands its
 * position and bean to InnerListener.
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view types: a header whose cell holds the hot-city grid, and a plain city row.
     */
    private static final int VIEW_TYPE_HOT = 10;
    private static final int VIEW_TYPE_DEFAULT = 11;

    private Context mContext;
    private List<CityBean> mData;
    /**
     * Cities of the header's grid; HotCityBean is a CityBean subtype, which lets it be copied into
     * the CityBean list the grid adapter takes. It must be non-null whenever mData holds a header
     * entry.
     */
    private List<HotCityBean> mHotData;
    private InnerListener mInnerListener;
    private LinearLayoutManager mLayoutManager;

    public CityListAdapter(Context context, List<CityBean> data, List<HotCityBean> hotData) {
        this.mContext = context;
        this.mData = data;
        this.mHotData = hotData;
    }

    public void setInnerListener(InnerListener listener) {
        this.mInnerListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        this.mLayoutManager = manager;
    }

    /**
     * Scrolls so that the first city whose spell starts with the letter is at the top. A letter no
     * city starts with leaves the list where it is.
     */
    public void scrollToSection(String index) {
        // Any missing piece makes this a no-op, including a layout manager never set through
        // setLayoutManager.
        if (mData == null || mData.isEmpty() || TextUtils.isEmpty(index) || mLayoutManager == null) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            String spell = mData.get(i).getSpell();
            // The spell's first character is upper-cased but index is not, so index must be an
            // upper-case letter: spell "beijing" gives "B", which matches "B" but never "b".
            if (!TextUtils.isEmpty(spell) && TextUtils.equals(index, spell.substring(0, 1).toUpperCase())) {
                // Offset 0 puts the matching row at the top rather than just scrolling it into
                // view.
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, which is 0 for a null list, so mData is
        // never read here while null.
        return mData.get(position) instanceof HotCityBean ? VIEW_TYPE_HOT : VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEW_TYPE_HOT) {
            return new HotViewHolder(inflater.inflate(R.layout.city_list_item_hot, parent, false));
        }
        return new DefaultViewHolder(inflater.inflate(R.layout.city_list_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotViewHolder) {
            // A new grid adapter is built on every bind from a copy of mHotData, and given the
            // same listener so that grid taps reach it too.
            CitySearchAdapter hotAdapter = new CitySearchAdapter(mContext, new ArrayList<CityBean>(mHotData));
            hotAdapter.setInnerListener(mInnerListener);
            ((HotViewHolder) holder).recyclerView.setAdapter(hotAdapter);
            return;
        }
        final CityBean data = mData.get(position);
        DefaultViewHolder defaultHolder = (DefaultViewHolder) holder;
        defaultHolder.name.setText(data.getName());
        // The listener captures this bind's position and bean; only the name text takes the tap.
        defaultHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInnerListener != null) {
                    mInnerListener.dismiss(position, data);
                }
            }
        });
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        DefaultViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.city_list_item_name);
        }
    }

    static class HotViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        HotViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.city_list_hot_grid);
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(),
                    CitySearchAdapter.SPAN_COUNT, GridLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
        }
    }
}
