/*
 * Shows the area tab: a list of recommended airlines and a two-column grid of up to six low-price
 * routes, drawn at random from every route returned for a departure city. onCreateView binds the
 * views, sends the network requests and registers a broadcast receiver. When that broadcast
 * arrives, the city picker is unlocked, and onDestroyView unregisters the receiver. A city chosen
 * in CitySelectActivity comes back through onActivityResult, which refetches the routes. change()
 * then draws a fresh random six from airlinesBeanListFull into airlinesBeanList, the list the grid
 * adapter holds. Every request carries the session key from GarbeniaApplication as a JSON body.
 */
package com.garbenia.booking.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.activity.CitySelectActivity;
import com.garbenia.booking.adapter.AirLinesAdapter;
import com.garbenia.booking.adapter.LowLinesAdapter;
import com.garbenia.booking.bean.AirLinesBean;
import com.garbenia.booking.bean.requestBean.CityAirlinesRequest;
import com.garbenia.booking.bean.requestBean.LoadAdsRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.http.models.entity.encryption.MemInfoRequest;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.CityBroadcastReceiver;
import com.garbenia.booking.utils.LinkUtils;
import com.garbenia.booking.utils.StatusBarUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AreaFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ll_tips,ll_change,ll_container;
    private RelativeLayout strategyList,re_city;
    private TextView low_price_city,low_price_recommend;
    private LinearLayout ll_promotion,ll_recommend;
    private LinearLayout area_top;
    private RecyclerView airlines_recycle;
    private RecyclerView low_price_city_recycle;
    private ArrayList<Integer> arrayList;
    private LowLinesAdapter mLowLinesAdapter ;
    /**
     * Rows the low-price grid adapter displays. The adapter holds this same list, so it is cleared
     * and refilled in place and must not be reassigned.
     */
    ArrayList<AirLinesBean.AirlinesBean> airlinesBeanList= new ArrayList<>();
    /**
     * Every route returned for the current city; change() samples from this list.
     */
    ArrayList<AirLinesBean.AirlinesBean> airlinesBeanListFull= new ArrayList<>();
    /**
     * Positions in airlinesBeanListFull chosen by change(), one per grid slot; its length of six
     * sets how many routes the grid shows.
     */
    int[] randomIndexes={0,0,0,0,0,0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area,container,false);
        area_top = view.findViewById(R.id.area_top);
        // Pads the header by the status bar height so its content starts below the status bar.
        area_top.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()),0,0);
        StatusBarUtil.StatusBarLightMode(getActivity());
        // initView has to run before initData, because the response callbacks write into the
        // adapter and views that initView creates.
        initView(view);
        initData();
        initViewPager();
        // Starts false on every new view, so the city picker stays locked until the city-list
        // broadcast arrives.
        isCityDownload=false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.city.broadcastereceiver");
        // Registered once per view here and unregistered in onDestroyView, so each registration
        // has a matching unregister.
        getContext().registerReceiver(cityBroadcastReceiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(cityBroadcastReceiver);
    }


    private void initData() {
        // Fills the grid for the default city code "CAN" before the user has picked any city.
        getLowPriceAirLines("CAN");
        MemInfoRequest memInfoJsonRequest = new MemInfoRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String memInfoJson = gson.toJson(memInfoJsonRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), memInfoJson);
        APIFactory.getInstance().airlines(new Observer<AirLinesBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public  void onNext(AirLinesBean airLinesBean) {
                    // Hides the recommendation header when the reply has no airlines, whether the
                    // list is null or empty.
                    if( airLinesBean.getAirlines()==null || airLinesBean.getAirlines().size()==0){
                        low_price_recommend.setVisibility(View.GONE);
                    }else {
                        low_price_recommend.setVisibility(View.VISIBLE);
                    }

                    // A new layout manager and adapter are set on every reply, replacing any list
                    // shown before.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    airlines_recycle.setLayoutManager(linearLayoutManager);
                    AirLinesAdapter mRecommenedAdapter = new AirLinesAdapter(getContext(),airLinesBean.getAirlines());
                    airlines_recycle.setAdapter(mRecommenedAdapter);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        },body);

        // Builds a second body from the same session key plus the "SNAPUP" type and posts it
        // through getActivity.
        LoadAdsRequest loadAdsRequest = new LoadAdsRequest(GarbeniaApplication.session.sessionKey,"SNAPUP");
        String memInfoJson2 = gson.toJson(loadAdsRequest);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), memInfoJson2);
        APIFactory.getInstance().getActivity(new Observer<AirLinesBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(AirLinesBean airLinesBean) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        },body2);
    }


    private void initView(View view) {
        ll_tips = view.findViewById(R.id.ll_tips);
        low_price_city = view.findViewById(R.id.low_price_city);
        low_price_recommend = view.findViewById(R.id.low_price_recommend);
        strategyList = view.findViewById(R.id.strategyList);
        strategyList.setOnClickListener(this);
        StatusBarUtil.getStatusBarHeight(getContext());
        re_city = view.findViewById(R.id.re_city);
        re_city.setOnClickListener(this);
        ll_change = view.findViewById(R.id.ll_change);
        ll_change.setOnClickListener(this);
        ll_recommend = view.findViewById(R.id.ll_recommend);
        ll_promotion = view.findViewById(R.id.ll_promotion);
        ll_container = view.findViewById(R.id.ll_container);
        airlines_recycle = view.findViewById(R.id.airlines_recycle);
        low_price_city_recycle = view.findViewById(R.id.low_price_city_recycle);
        // Two columns, so six picks fill three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        low_price_city_recycle.setLayoutManager(gridLayoutManager);
        // The adapter is bound to airlinesBeanList while it is still empty; getLowPriceAirLines
        // and change() fill it later.
        mLowLinesAdapter = new LowLinesAdapter(getContext(),airlinesBeanList);
        low_price_city_recycle.setAdapter(mLowLinesAdapter);
    }


    private void initViewPager() {
        arrayList = new ArrayList<>();
        // Two entries of the same banner drawable.
        arrayList.add(R.drawable.bg_banner_area);
        arrayList.add(R.drawable.bg_banner_area);
    }

    /**
     * Creates the fragment and stores the given string in its arguments under the key "args".
     */
    public static AreaFragment newInstance(String args) {
        AreaFragment areaFragment = new AreaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        areaFragment.setArguments(bundle);
        return areaFragment;
    }

    /**
     * Set by the city broadcast receiver and read in onClick. It stops the picker from opening
     * before the city list has loaded.
     */
    private boolean isCityDownload;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.strategyList:
                LinkUtils.toH5(getContext(), "/strategyList");
                break;
            case R.id.re_city:
                // Opens the picker with request code 100, type "Promotion" and an empty city code.
                // Until the broadcast has arrived, it only shows a short toast asking the user to
                // wait.
                if (isCityDownload){
                    Intent intent = new Intent(getActivity(), CitySelectActivity.class);
                    intent.putExtra("CityType","Promotion");
                    intent.putExtra("CityCode","");
                    startActivityForResult(intent,100);
                }else {
                    Toast.makeText(getContext(),"正在加载城市列表请稍后！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_change:
                // Redraws a new random six from the current city's routes.
                change();
                break;
            default:
                break;
        }
    }

    CityBroadcastReceiver cityBroadcastReceiver = new CityBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action sets the flag. Nothing resets it until the
            // next view is created.
            isCityDownload=true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(requestCode+"",resultCode+"");
        // Both codes must be 100. The result must carry "city" for the label and "cityCode" for
        // the refetch.
        if (requestCode==100&&resultCode==100){
            low_price_city.setText(data.getStringExtra("city"));
            getLowPriceAirLines(data.getStringExtra("cityCode"));
        }
    }

    /**
     * Posts the city code with the session key. On a reply it replaces the full route list and
     * redraws the grid through change().
     */
    private void getLowPriceAirLines(String cityCode){
        CityAirlinesRequest cityAirlinesRequest = new CityAirlinesRequest(GarbeniaApplication.session.sessionKey,cityCode);
        Gson gson = new Gson();
        String json = gson.toJson(cityAirlinesRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        APIFactory.getInstance().cityAirlines(new Observer<AirLinesBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public  void onNext(AirLinesBean airLinesBean) {
                if (airLinesBean.getAirlines()!=null){
                    // Both lists are emptied first because the under-six branch of change() only
                    // appends; without this, routes of the previous city would stay in the grid.
                    airlinesBeanListFull.clear();
                    airlinesBeanList.clear();
                    airlinesBeanListFull.addAll(airLinesBean.getAirlines());
                    change();
                    mLowLinesAdapter.notifyDataSetChanged();
                    // An empty list still clears the grid and then shows a toast. A null list
                    // leaves the old grid as it was and shows the same toast.
                    if (airLinesBean.getAirlines().size()==0){
                        Toast.makeText(getContext(),"暂无促销信息",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getContext(),"暂无促销信息",Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        },body);
    }


    public void change(){
        // With fewer than six routes, all of them are shown and the reshuffle button is hidden,
        // since a reshuffle could not change anything. For example, 4 routes give all 4 cells.
        // Callers clear airlinesBeanList before this branch appends.
        if ( airlinesBeanListFull.size()< 6){
            ll_change.setVisibility(View.GONE);
            airlinesBeanList.addAll(airlinesBeanListFull);
            mLowLinesAdapter.notifyDataSetChanged();
            return;
        }else {
            ll_change.setVisibility(View.VISIBLE);
        }

        // Clear the previous picks so every index can be chosen again
        Arrays.fill(randomIndexes, -1);
        // Pick six distinct random indexes
        for (int i = 0; i < randomIndexes.length; i++) {
            double v = Math.random();
            double v1 = (double) airlinesBeanListFull.size();
            // Scales a random value in [0, 1) to an index in [0, size). For example, size 10 and
            // 0.47 give (int) 4.7 = 4.
            int i1=(int)( v* v1);
            boolean flag=true;
            // Checks the candidate against all six slots, including those still at -1, which never
            // match a real index.
            for (int c : randomIndexes
                 ) {
                if (i1==c){
                    flag=false;
                    break;
                }else {
                    continue;
                }
            }
            if (flag){
                randomIndexes[i]=i1;
            }else {
                // On a duplicate, i-- cancels the loop's i++, so the same slot is drawn again. The
                // loop ends because a size of at least six guarantees six distinct indexes exist.
                i--;
                continue;
            }

        }
        // Copies the picks into the shown list in slot order, then refreshes the adapter.
        airlinesBeanList.clear();
        airlinesBeanList.add(airlinesBeanListFull.get(randomIndexes[0]));
        airlinesBeanList.add(airlinesBeanListFull.get(randomIndexes[1]));
        airlinesBeanList.add(airlinesBeanListFull.get(randomIndexes[2]));
        airlinesBeanList.add(airlinesBeanListFull.get(randomIndexes[3]));
        airlinesBeanList.add(airlinesBeanListFull.get(randomIndexes[4]));
        airlinesBeanList.add(airlinesBeanListFull.get(randomIndexes[5]));
        mLowLinesAdapter.notifyDataSetChanged();
    }

}
