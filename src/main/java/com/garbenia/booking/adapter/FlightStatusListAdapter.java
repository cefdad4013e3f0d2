/*
 * Binds one flight-status row per FlightsBean through BaseQuickAdapter's convert: a status badge,
 * the flight number and route with an arrow image, actual departure and arrival times, and the
 * planned times. Each bean carries an open flag; tapping flight_open flips the flag and redraws
 * the list, and convert then sets the landing details and the arrow icon from that flag. The badge
 * background and each time field are reset before being set, because rows are recycled.
 */
package com.garbenia.booking.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garbenia.booking.R;
import com.garbenia.booking.bean.FlightStatusListBean;

import java.util.List;

public class FlightStatusListAdapter extends BaseQuickAdapter<FlightStatusListBean.FlightsBean, BaseViewHolder> {

    /**
     * Data is a raw List handed to BaseQuickAdapter with the row layout; its items must be
     * FlightsBean for convert to receive them.
     */
    public FlightStatusListAdapter(int layoutResId, List data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, FlightStatusListBean.FlightsBean data) {

        // Status codes: D shows delayed and C cancelled, both with the red background. T shows
        // diverted, E early departure, and any other code normal, all three with the layout's
        // orange background, which a recycled red row must get back.
        helper.setBackgroundRes(R.id.flight_status, R.drawable.btn_orange_bg);
        if (data.getFltStatus().equals("D")) {
            helper.setText(R.id.flight_status, "延误").setBackgroundRes(R.id.flight_status, R.drawable.circle_red_radius15);
        } else if (data.getFltStatus().equals("T")) {
            //枢纽间备降（T）/取消（C）
            helper.setText(R.id.flight_status, "备降");
        } else if (data.getFltStatus().equals("C")) {
            helper.setText(R.id.flight_status, "取消").setBackgroundRes(R.id.flight_status, R.drawable.circle_red_radius15);
        } else if (data.getFltStatus().equals("E")) {
            helper.setText(R.id.flight_status, "提前起飞");
        } else {
            helper.setText(R.id.flight_status, "正常");
        }

        // The image span covers the one character at str2's length, which is the dash in " - ":
        // for flight X from A to B, str is "X    A - B", str2 is "X    A " and the dash becomes
        // the other_arrive arrow.
        String str = data.getFltNo() + "    " + data.getFltOrgCity() + " - " + data.getFltDstCity();
        String str2 = data.getFltNo() + "    " + data.getFltOrgCity() + " ";
        SpannableString spannableString = new SpannableString(str);
        // 设置图片
        ImageSpan span = new ImageSpan(mContext, R.drawable.other_arrive);// 构造一个改变生成的Span对象
        spannableString.setSpan(span, str2.length(), str2.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.flight_flight_name, spannableString);

        // Open rows pass true to setGone for the landing and line views and show the down icon;
        // closed rows pass false and show the up icon.
        if (data.getOpen()) {
            helper.setGone(R.id.flight_landing, true);
            helper.setGone(R.id.flight_line, true);
            helper.setImageResource(R.id.flight_open_image, R.drawable.other_down);
        } else {
            helper.setGone(R.id.flight_landing, false);
            helper.setGone(R.id.flight_line, false);
            helper.setImageResource(R.id.flight_open_image, R.drawable.other_up);
        }

        // Actual times must be "<date> HH:mm:ss". The text after the space needs three
        // colon-separated parts. "<date> 08:35:00" becomes "08:35". Any other shape shows the
        // layout's "--:--".
        helper.setText(R.id.flight_go, "--:--");
        if (!TextUtils.isEmpty(data.getFltOrgTimeFac())) {
            String[] timeParts = data.getFltOrgTimeFac().split(" ");
            if (timeParts.length > 1) {
                String[] timeParts1 = timeParts[1].split(":");
                if (timeParts1.length > 2) {
                    String hm = (timeParts1[0] + ":" + timeParts1[1]);
                    helper.setText(R.id.flight_go, hm);
                }
            }
        }

        // Arrival time is parsed the same way as departure.
        helper.setText(R.id.flight_arrive, "--:--");
        if (!TextUtils.isEmpty(data.getFltDstTimeFac())) {
            String[] timeParts = data.getFltDstTimeFac().split(" ");
            if (timeParts.length > 1) {
                String[] timeParts1 = timeParts[1].split(":");
                if (timeParts1.length > 2) {
                    String hm = (timeParts1[0] + ":" + timeParts1[1]);
                    helper.setText(R.id.flight_arrive, hm);
                }
            }
        }

        // Planned times use the same HH:mm:ss check but stay blank instead of --:-- when it fails.
        // A date part with three dash pieces, such as A-B-C, adds its second and third pieces,
        // giving "原计划 B-C 08:35"; otherwise only "原计划 08:35" is shown.
        helper.setText(R.id.flight_plan_go, "");
        if (!TextUtils.isEmpty(data.getFltOrgTimePln())) {
            String[] timeParts = data.getFltOrgTimePln().split(" ");
            if (timeParts.length > 1) {
                String[] timeParts1 = timeParts[1].split(":");
                if (timeParts1.length > 2) {
                    String hm;
                    String[] split = timeParts[0].split("-");
                    if (split.length > 2) {
                        hm = "原计划 " + split[1] + "-" + split[2] + " " + timeParts1[0] + ":" + timeParts1[1];
                    } else {
                        hm = "原计划 " + timeParts1[0] + ":" + timeParts1[1];
                    }
                    helper.setText(R.id.flight_plan_go, hm);
                }
            }
        }

        // Same rule as the planned departure, written to flight_plan_arrive.
        helper.setText(R.id.flight_plan_arrive, "");
        if (!TextUtils.isEmpty(data.getFltDstTimePln())) {
            String[] timeParts = data.getFltDstTimePln().split(" ");
            if (timeParts.length > 1) {
                String[] timeParts1 = timeParts[1].split(":");
                if (timeParts1.length > 2) {
                    String hm;
                    String[] split = timeParts[0].split("-");
                    if (split.length > 2) {
                        hm = "原计划 " + split[1] + "-" + split[2] + " " + timeParts1[0] + ":" + timeParts1[1];
                    } else {
                        hm = "原计划 " + timeParts1[0] + ":" + timeParts1[1];
                    }
                    helper.setText(R.id.flight_plan_arrive, hm);
                }
            }
        }

        helper.setOnClickListener(R.id.flight_open, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bean changes; notifyDataSetChanged rebinds every visible row, so this
                // row's details and icon follow the new flag.
                data.setOpen(!data.getOpen());
                notifyDataSetChanged();
            }
        });
    }
}
