/*
 * Shows the service tab as a four-column grid of service entries grouped under sticky headers. On
 * each onResume, getServiceData posts the session key with OkHttp. If the reply has status 200 and
 * its "ok" field is true, the parsed JSON goes through handler. handleMessage turns the "data"
 * array into ServiceBean items, gives each a group name from its serverType, and rebuilds the
 * RecyclerView inside superView. onCreateView also sends a separate ad request once, through
 * APIFactory.
 */
package com.garbenia.booking.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerGroupListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.adapter.ServiceAdapter;
import com.garbenia.booking.bean.LoadAdsBean;
import com.garbenia.booking.bean.ServiceBean;
import com.garbenia.booking.bean.requestBean.LoadAdsRequest;
import com.garbenia.booking.bean.requestBean.SessionKeyRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.StatusBarUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServiceFragment extends Fragment {

    private LinearLayout ll_tips;
    private LinearLayout ll_checkin,ll_schedule,ll_wheelchair,ll_baby,ll_meal,ll_wifi,ll_baggage,ll_pickseat,ll_insurance
            ,ll_tiket,ll_invoice,ll_price,ll_reschdule,ll_airVerify,ll_airCertify,ll_airHealth,ll_flightVerify
            ,ll_mailProgress,ll_flightCertify,ll_orderGift,ll_tuiGai,ll_state,ll_luggagespecial,ll_occupyseat;
    private LinearLayout service_top;
    /**
     * Root view kept from onCreateView so the handler can rebuild the grid after the asynchronous
     * reply.
     */
    private View superView;
    private RecyclerView mRecyclerView;
    private ServiceAdapter serviceAdapter;
    /**
     * Replaced by a new list on every handled reply. The adapter and the sticky-header listener
     * both read it by position.
     */
    private ArrayList<ServiceBean> serviceArray;
    private ViewPager vpContainer;
    private ArrayList<Integer> arrayList;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment,
     * normally the main thread. handleMessage therefore runs there and may touch views, while the
     * OkHttp callback runs on a background thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 200 is sent only by getServiceData, after a successful reply.
                case 200:
                    serviceArray = new ArrayList<>();
                    serviceArray.clear();
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser(); //创建JSON解析器
                    // msg.obj is the JsonObject posted by getServiceData; it is turned back into
                    // text and parsed again here.
                    JsonObject object = (JsonObject) parser.parse(msg.obj.toString());
                    JsonArray array = object.getAsJsonArray("data");
                    for (JsonElement element : array) {
                        ServiceBean bean = gson.fromJson(element, ServiceBean.class);
                        // Types 1, 2 and 3 get fixed group titles; any other type keeps the
                        // mainName it had in the JSON. Sticky headers are grouped by these names.
                        if (bean.getServerType() == 1) {
                            bean.setMainName("行程管理");
                        } else if (bean.getServerType() == 2) {
                            bean.setMainName("增值服务");
                        } else if (bean.getServerType() == 3) {
                            bean.setMainName("售后服务");
                        }
                        serviceArray.add(bean);
                    }
                    // Rebuilds the grid with a new adapter each time a reply is handled, which
                    // happens after every resume.
                    initViews(superView);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        service_top = view.findViewById(R.id.service_top);
        service_top.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        StatusBarUtil.StatusBarLightMode(getActivity());
        superView = view;
        initView(view);
        //初始化数据
        initData();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("Fragment-onResume", "======================");

        // Refetches the service list on every resume, not just on first creation.
        getServiceData();
    }

    private void initData() {
        // Posts the session key with the ad type "SERVICESLIDE".
        LoadAdsRequest loadAdsRequest = new LoadAdsRequest(GarbeniaApplication.session.sessionKey, "SERVICESLIDE");
        Gson gson = new Gson();
        String memInfoJson = gson.toJson(loadAdsRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), memInfoJson);

        APIFactory.getInstance().loadAds(new Observer<LoadAdsBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoadAdsBean loadAdsBean) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, body);

    }

    private void getServiceData() {
        SessionKeyRequest sessionKeyRequest = new SessionKeyRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String json = gson.toJson(sessionKeyRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The address is passed through ApiConfig.url before the POST request is built.
        Request request = new Request.Builder().url(ApiConfig.url("https://m.airline.example/emp/app/zh_CN/home/customServices.html"))
                .post(body)
                .build();
        // Builds a new client for each call, with a 15 s connect timeout, 20 s read and write
        // timeouts, and retry on connection failure.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);//设置允许失败重连;
        OkHttpClient okHttpClient = builder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads only replies with status 200. ResponseBody.string() reads the whole body
                // and closes it.
                if (response.code() == 200) {
                    String responseStr = response.body().string();
                    JsonParser parser = new JsonParser(); //创建JSON解析器
                    JsonObject object = (JsonObject) parser.parse(responseStr);
                    JsonElement post = object.get("ok");
                    // A JSON true prints as "true" and parses to true. Any other value, including
                    // the quoted string "true", gives false, and then no message is sent.
                    boolean ok = Boolean.valueOf(post.toString());
                    if (ok) {
                        // Hands the whole parsed object to the main-thread handler under what 200.
                        handler.sendMessage(handler.obtainMessage(200, object));
                    }
                } else {
                    response.close();
                }

            }
        });
    }

    private void initView(View view) {
        ll_tips = view.findViewById(R.id.ll_tips);
        service_top = view.findViewById(R.id.service_top);
        StatusBarUtil.getStatusBarHeight(getContext());

    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.service_recyclerview);
        // Four columns, vertical, not reversed.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFocusable(false);
        serviceAdapter = new ServiceAdapter(getContext(), serviceArray);
        mRecyclerView.setAdapter(serviceAdapter);

        // The decoration draws a header wherever the group name changes between adjacent
        // positions, using item_service_head for the header view.
        PowerfulStickyDecoration stickyDecoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        //获取组名，用于判断是否是同一组
                        return serviceArray.get(position).getMainName();
                    }

                    @Override
                    public View getGroupView(int position) {
                        //获取自定定义的组View
                        View view = getLayoutInflater().inflate(R.layout.item_service_head, null, false);
                        TextView textView = view.findViewById(R.id.service_head_text);
                        textView.setText(serviceArray.get(position).getMainName());
                        return view;
                    }
                })
                .resetSpan(mRecyclerView, (GridLayoutManager) manager)
                .build();


        // Adds the decoration only when none is already present, so repeated rebuilds do not stack
        // headers. An earlier decoration keeps working because its listener reads the serviceArray
        // field, which now holds the new list.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration headItemDecoration = mRecyclerView.getItemDecorationAt(0);
            if (headItemDecoration == null)
                mRecyclerView.addItemDecoration(stickyDecoration);
        } else {
            mRecyclerView.addItemDecoration(stickyDecoration);
        }
    }

    /**
     * Creates the fragment and stores the given string in its arguments under the key "args".
     */
    public static ServiceFragment newInstance(String args) {
        ServiceFragment serviceFragment = new ServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        serviceFragment.setArguments(bundle);
        return serviceFragment;
    }

}
