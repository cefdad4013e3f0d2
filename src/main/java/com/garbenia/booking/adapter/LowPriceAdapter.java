/*
 * Binds low-price one-way fares to RecyclerView rows, showing the route as origin and destination
 * names and a starting price. Each row's buy button opens BrowserActivity with a flight-search URL
 * built from the fare's airport codes, date and city names. Every list entry is shown, with no row
 * cap.
 */
package com.garbenia.booking.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.bean.LowPriceRecBean;

import java.util.ArrayList;

/**
 * 类简述 : 低价机票Adapter
 */
public class LowPriceAdapter extends RecyclerView.Adapter<LowPriceAdapter.ViewHolder> {
    /**
     * Backing list, kept by reference; null means no rows.
     */
    private ArrayList<LowPriceRecBean.AirlinesBean> list;
    Intent mIntent;
    private Context context;

    public LowPriceAdapter(Context context, ArrayList<LowPriceRecBean.AirlinesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_low_price_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Origin and destination names are joined by an arrow character into one label.
        holder.tv_goCity3.setText(list.get(position).getOrgName() + '\u21c0' + list.get(position).getDstName());
        // One <small> level shrinks only the ￥ sign, so a price of 399 renders as ￥399起.
        String arrCity = "<small>￥</small>" + list.get(position).getPrice() + "起";
        holder.tv_price3.setText(Html.fromHtml(arrCity));

        // Only the buy button reacts to taps, not the whole row; the listener reads the list at
        // the bound position when clicked and stores the new intent in the shared mIntent field.
        holder.btn_buy.setOnClickListener(v -> {
            mIntent = new Intent();
            mIntent.setClass(context, BrowserActivity.class);
            // The search URL carries a one-way trip type, airport-type origin and destination
            // codes, the flight date as goDate and both city names.
            mIntent.putExtra("url", ApiConfig.url("https://m.carrier.example/native/#/book/flightResultGo?from=home&num=0&tripType=OW&orgCode=") + list.get(position).getOrgCode() + "&orgCodeType=AIRPORT&dstCode=" + list.get(position).getDstCode() + "&dstCodeType=AIRPORT&goDate=" + list.get(position).getFlightDate() + "&orgCity=" + list.get(position).getOrgName() + "&dstCity=" + list.get(position).getDstName());
            context.startActivity(mIntent);
        });
    }

    @Override
    public int getItemCount() {
        return list == null?0:list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_goCity3;
        TextView tv_price3;
        Button btn_buy;
        ImageView img_place;

        ViewHolder(View view) {
            super(view);
            img_place = view.findViewById(R.id.img_place);
            tv_goCity3 = view.findViewById(R.id.tv_goCity3);
            tv_price3 = view.findViewById(R.id.tv_price3);
            btn_buy = view.findViewById(R.id.btn_buy);

        }

    }
}
