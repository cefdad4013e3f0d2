/*
 * Lists promoted flight routes in a RecyclerView, one area_promotion_item row per AirlinesBean,
 * each showing the destination image, the route and a starting price. The buy button on a row
 * opens BrowserActivity with a flight-search URL built from that row's airport codes, flight date
 * and city names, so the purchase itself happens in a web page.
 */
package com.garbenia.booking.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.bean.AirLinesBean;

import java.util.List;

public class AirLinesAdapter extends RecyclerView.Adapter<AirLinesAdapter.ViewHolder> {

    private Context context;
    private List<AirLinesBean.AirlinesBean> list;

    Intent mIntent;

    public AirLinesAdapter(Context context, List<AirLinesBean.AirlinesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.area_promotion_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The image is loaded by Glide as a bitmap; the route label joins origin and destination
        // names with ⇀, and a price of 680 is shown as ￥680起.
        Glide.with(context).asBitmap().load(list.get(position).getDesCityImgUrl()).into(holder.iv_image);
        holder.tv_cities.setText(list.get(position).getOrgName() + "⇀" + list.get(position).getDstName());
        holder.tv_price.setText("￥" + list.get(position).getPrice() + "起");


        holder.btn_buy.setOnClickListener(v -> {
            //直接跳转购买链接   调用动态参数
            mIntent = new Intent();
            mIntent.setClass(context, BrowserActivity.class);
            String url = ApiConfig.url("https://m.booking.example/native/#/book/flightResultGo") +
                    "?from=home&num=0&tripType=OW" +
                    "&orgCode=" + list.get(position).getOrgCode() +
                    "&orgCodeType=AIRPORT" +
                    "&dstCode=" + list.get(position).getDstCode() +
                    "&dstCodeType=AIRPORT" +
                    "&goDate=" + list.get(position).getFlightDate() +
                    "&orgCity=" + list.get(position).getOrgName() +
                    "&dstCity=" + list.get(position).getDstName();
            mIntent.putExtra("url", url);
            context.startActivity(mIntent);
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        TextView tv_cities;
        TextView tv_price;
        Button btn_buy;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);

            tv_cities = itemView.findViewById(R.id.tv_goCity1);
            tv_price = itemView.findViewById(R.id.tv_price1);

            btn_buy = itemView.findViewById(R.id.btn_buy);


        }
    }
}
