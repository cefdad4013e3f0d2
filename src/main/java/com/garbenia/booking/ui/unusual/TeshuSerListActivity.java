/*
 * Lists the flights returned by the special-service lookup in a RecyclerView. onCreate binds the
 * list and adapter, then parses the "tips" extra (the raw reply JSON from TeshuSerActivity) with
 * Gson into a TeshuFlight and hands its spclflt list to OrderListAdapter. A later result for
 * request code 100 that carries an "update" extra is parsed the same way and replaces the list
 * contents.
 */
package com.garbenia.booking.ui.unusual;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.Spclflt;
import com.garbenia.booking.model.TeshuFlight;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.adapter.OrderListAdapter;

import java.util.ArrayList;

public class TeshuSerListActivity extends BaseActivity {

    // 特殊服务航班单
    private OrderListAdapter flightAdapter;
    private RecyclerView flightList;
    /**
     * Reused on each refresh: it is cleared and refilled, so the adapter always receives the same
     * list instance.
     */
    private ArrayList<Spclflt> spclFlights;
    private TextView emptyView;

    private void loadFlightsFromIntent() {
        String tips = getIntent().getStringExtra("tips");
        showFlights(tips);

    }

    private void initViews() {
        flightList = (RecyclerView) findViewById(R.id.rv_order_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        spclFlights = new ArrayList<>();
        flightAdapter = new OrderListAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        flightList.setLayoutManager(layoutManager);
        flightList.setAdapter(flightAdapter);

    }

    /**
     * A null tips makes fromJson return null, and malformed JSON throws. Both cases, and a reply
     * without spclflt, show emptyView and leave the list untouched.
     */
    public void showFlights(String tips) {
        try {

            TeshuFlight flight = new Gson().fromJson(tips, TeshuFlight.class);

            if (flight != null && flight.getSpclflt() != null) {
                spclFlights.clear();
                spclFlights.addAll(flight.getSpclflt());
                flightAdapter.setItems(spclFlights);

            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; an empty or absent "update" extra leaves the list as
        // it is.
        if (100 == requestCode) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        String updateStr = data.getStringExtra("update");
                        if (!TextUtils.isEmpty(updateStr)) {
                            showFlights(updateStr);

                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teshu_flight_list);
        ActionBarUtils.setAll(this, "选择航班");
        // initViews must run first because showFlights writes through the adapter, the backing
        // list and emptyView.
        initViews();
        loadFlightsFromIntent();
    }

}
