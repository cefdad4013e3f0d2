/*
 * Shows up to six recommended one-way routes in a RecyclerView, each row giving origin and
 * destination names, a starting price and the flight date. Tapping a row builds a flight-search
 * URL from that route's airport codes, date and city names and opens it in BrowserActivity through
 * the adapter's context.
 */
package com.garbenia.booking.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.bean.AirLinesBean;

import java.util.ArrayList;

/**
 * 类简述 : 推荐航线Adapter
 */
public class LowLinesAdapter extends RecyclerView.Adapter<LowLinesAdapter.ViewHolder> {
    /**
     * Backing list, held by reference rather than copied; null is allowed and yields no rows.
     */
    private ArrayList<AirLinesBean.AirlinesBean> list;
    Intent mIntent;
    private Context context;

    public LowLinesAdapter(Context context, ArrayList<AirLinesBean.AirlinesBean> list) {
        this.context = context;
         this.list=list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.area_recommend_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Origin and destination names are joined by an arrow character into a single label.
        holder.tv_cities.setText(list.get(position).getOrgName() + '\u21c0' + list.get(position).getDstName());
        // The price is wrapped in HTML so the ￥ sign renders two sizes smaller, followed by 起; a
        // price of 399 shows as ￥399起.
        String arrCity = "<small><small>￥</small></small>" + list.get(position).getPrice() + "起";
        holder.tv_price.setText(Html.fromHtml(arrCity));

        holder.tv_date.setText(list.get(position).getFlightDate());

        // The lambda captures position at bind time and reads the list again on click, so the URL
        // uses whatever entry sits at that index when tapped.
        holder.ll_item.setOnClickListener(v -> {
            mIntent = new Intent();
            mIntent.setClass(context, BrowserActivity.class);
            // Only the fixed prefix passes through ApiConfig.url; the route fields are appended
            // afterwards as raw query values.
            mIntent.putExtra("url",ApiConfig.url("https://m.carrier.example/native/#/book/flightResultGo?from=home&num=0&tripType=OW&orgCode=") + list.get(position).getOrgCode() +"&orgCodeType=AIRPORT&dstCode=" + list.get(position).getDstCode() +"&dstCodeType=AIRPORT&goDate=" + list.get(position).getFlightDate() +"&orgCity=" + list.get(position).getOrgName() +"&dstCity=" + list.get(position).getDstName());
            context.startActivity(mIntent);
        });
    }

    /**
     * A null list gives 0, four routes give 4 and ten routes give 6.
     */
    @Override
    public int getItemCount() {
        // at most 6 items are shown
        return list == null?0:(list.size() <= 6?list.size() : 6);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_cities;
        TextView tv_price;
        TextView tv_date;
        LinearLayout ll_item;

        ViewHolder(View view) {
            super(view);
            tv_cities = view.findViewById(R.id.tv_goCity);
            tv_price = view.findViewById(R.id.tv_price);
            tv_date = view.findViewById(R.id.tv_date);
            ll_item = view.findViewById(R.id.low_price_city_recycle_item);

        }

    }
}
