/*
 * Queries flight status for the route or flight number passed in by the search screen and lists
 * the flights in a RecyclerView. onCreate reads the extras and starts the request, and a loading
 * dialog stays up until the observer completes or fails. onNext copies the returned flights into
 * mLists. The RecyclerView and its adapter are only set up in onComplete or onError, so the
 * adapter is created around the already filled list. The subscription is kept so onDestroy can
 * dispose of it.
 */
package com.garbenia.booking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.adapter.FlightStatusListAdapter;
import com.garbenia.booking.bean.FlightStatusListBean;
import com.garbenia.booking.bean.requestBean.FlightStatusListRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.StatusBarUtil;
import com.garbenia.booking.view.ListNoDataView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FlightStatusListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private FlightStatusListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter. It is filled in onNext and stays empty when the response
     * holds no flights.
     */
    private ArrayList<FlightStatusListBean.FlightsBean> mLists = new ArrayList<>();
    private PromptDialog promptDialog;
    private String orgCode;
    private String dstCode;
    private String depDate;
    private String flightNo;
    private FlightStatusListRequest flightStatusListRequest;
    private Button flight_back_top;
    private LinearLayout ll_flight_status_list;
    /**
     * Kept from onSubscribe so onDestroy can cancel a request that is still running.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_status_list);
        //设置页面样式
        StatusBarUtil.StatusBarLightMode(this);
        ll_flight_status_list = findViewById(R.id.ll_flight_status_list);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(FlightStatusListActivity.this);
        ll_flight_status_list.setPadding(0,statusBarHeight,0,0);
        //获取传递过来的数据。
        Intent intent = getIntent();
        orgCode = intent.getStringExtra("orgCode");
        dstCode = intent.getStringExtra("dstCode");
        depDate = intent.getStringExtra("depDate");
        flightNo = intent.getStringExtra("flightNo");
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        flight_back_top = (Button) findViewById(R.id.flight_back_top);
        flight_back_top.setOnClickListener(this);

        getData();
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.flight_status_recyclerview);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>>" + mLists.size() + "");
        mAdapter = new FlightStatusListAdapter(R.layout.item_flight_status_list, mLists);
        mRecyclerView.setAdapter(mAdapter);
        ListNoDataView.getInstance().setEmptyView(FlightStatusListActivity.this, mAdapter);
    }

    /**
     * 获取航班列表数据
     */
    private void getData() {

        promptDialog = new PromptDialog(FlightStatusListActivity.this);
        promptDialog.showLoading("正在加载...");
        // An empty or missing flightNo selects the route form, which sends origin, destination and
        // date. Otherwise the flight-number form is used and the city codes are not sent. Both
        // read GarbeniaApplication.session, which must already be set.
        if (TextUtils.isEmpty(flightNo)) {
            flightStatusListRequest = new FlightStatusListRequest(
                    GarbeniaApplication.session.sessionKey, orgCode, dstCode, depDate);
        } else {
            flightStatusListRequest = new FlightStatusListRequest(
                    GarbeniaApplication.session.sessionKey, flightNo, depDate);
        }

        // The request object is serialised with Gson and sent as a UTF-8 JSON body.
        Gson gson = new Gson();
        String result = gson.toJson(flightStatusListRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), result);
        APIFactory.getInstance().queryFlightStatus(new Observer<FlightStatusListBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onNext(FlightStatusListBean flightStatusListBean) {
                //解析航班列表json数据
                if (flightStatusListBean.getFlights() != null && flightStatusListBean.getFlights().size() == 0) {
                    return;
                }
                if (flightStatusListBean.getFlights() == null) {
                    return;
                }
                mLists.clear();
                ArrayList<FlightStatusListBean.FlightsBean> flightStatusLists = new ArrayList<>();
                for (FlightStatusListBean.FlightsBean statulist : flightStatusListBean.getFlights()) {
                    // Resets each flight's open flag to false before it is added to the list.
                    statulist.setOpen(false);
                    mLists.add(statulist);
                }

            }

            @Override
            public void onError(Throwable e) {
                //初始化界面
                initViews();
                promptDialog.dismiss();
                Toast.makeText(FlightStatusListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                //初始化界面
                initViews();

                promptDialog.dismiss();
            }
        }, body);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops callbacks from reaching this activity after it has been destroyed.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.flight_back_top:
                // Installs a new vertical layout manager and scrolls it to the first item, which
                // brings the list back to the top.
                mLayoutManager = new LinearLayoutManager(FlightStatusListActivity.this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mLayoutManager.scrollToPositionWithOffset(0, 0);
                break;
        }
    }
}
