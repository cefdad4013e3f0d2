/*
 * Runs the app's home tab: a flight search form, an auto-scrolling ad banner, a grid of low-fare
 * routes and shortcuts to other services. onCreateView restores the last search from the "home"
 * SharedPreferences, binds the views, starts both network loads and the 2-second banner timer.
 * City and date pickers return through onActivityResult, and the isDepart and isDepartTime flags
 * record which field the result fills. A search persists the form back to the same preferences. A
 * broadcast receiver, registered only when the local city tables are empty, unlocks the city
 * pickers once both downloads report done.
 */
package com.garbenia.booking.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.CitySelectActivity;
import com.garbenia.booking.activity.FlightStatusActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.ScanActivity;
import com.garbenia.booking.activity.SearchActivity;
import com.garbenia.booking.adapter.LowPriceAdapter;
import com.garbenia.booking.bean.LoadAdsBean;
import com.garbenia.booking.bean.LowPriceRecBean;
import com.garbenia.booking.bean.requestBean.LoadAdsRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.greendao.CityDBUtils;
import com.garbenia.booking.http.models.entity.encryption.MemInfoRequest;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.CityBroadcastReceiver;
import com.garbenia.booking.utils.LinkUtils;
import com.garbenia.booking.utils.ScreenUtil;
import com.garbenia.booking.utils.StatusBarUtil;
import com.garbenia.booking.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Two-column grid of low-fare routes, backed by mAirlinesBeans through mLowLinesAdapter.
     */
    private RecyclerView home_low_price_rv;
    /**
     * Created only when the city tables are empty, which is also the only case where the receiver
     * is registered, so the receiver never sees it null.
     */
    private PromptDialog promptDialog;
    private ImageLoader imageLoader;
    private LowPriceAdapter mLowLinesAdapter;
    private LinearLayout ll_tips;
    /**
     * Image URLs of the current banner, in the same order as arrayListLink; the pager and the dots
     * both size themselves from it.
     */
    private ArrayList<String> arrayList;
    private DisplayImageOptions options;
    /**
     * Ad entries matched by index to arrayList; a banner page click reads its goto type and URL
     * from here.
     */
    private ArrayList<LoadAdsBean.AdsBean> arrayListLink = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so lowPriceRec refills it in place rather than
     * replacing it.
     */
    private ArrayList<LowPriceRecBean.AirlinesBean> mAirlinesBeans = new ArrayList<LowPriceRecBean.AirlinesBean>();
    private Animation operatingAnim;
    /**
     * orgCity and dstCity hold display names, while departCity and arriveCity hold the codes taken
     * from the picker's "cityCode" extra.
     */
    private String orgCity;
    private String dstCity;
    private String departCity;
    /**
     * The *TimeValue fields hold the label shown on screen, and departTime/arriveTime hold
     * yyyy-MM-dd strings sent in URLs; an empty arriveTime means a one-way trip.
     */
    private String departTimeValue;
    private String arriveTimeValue;
    private String departTime;
    private String arriveTime;
    private AppBarLayout mBarLayout;
    private String arriveCity;
    /**
     * Both flags must be true before either city picker opens; onCreateView sets them from the
     * local database, and the receiver sets them afterwards.
     */
    private boolean isCityDownload;
    private boolean isAirlineDownload;
    CityBroadcastReceiver cityBroadcastReceiver = new CityBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Boolean.valueOf(String) is true only for "true", ignoring case; a missing extra
            // gives null and therefore false.
            isCityDownload =Boolean.valueOf(intent.getStringExtra("citydownload"));
            isAirlineDownload = Boolean.valueOf(intent.getStringExtra("airlinedownload"));
            // A broadcast that reports only one finished download leaves the loading dialog open;
            // it closes only when one broadcast carries both flags as true.
            if (isAirlineDownload&&isCityDownload){
                promptDialog.dismiss();
            }
        }
    };
    /**
     * Shared by several onClick cases; it holds whichever screen was launched last.
     */
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home, container, false);

        // Every form value is restored from here, with departure defaulting to code "CAN" and its
        // name, and arrival to empty so the user must pick one.
        mSharedPreferences = getContext().getSharedPreferences("home", Context.MODE_PRIVATE);
        mEdit = mSharedPreferences.edit();
        departCity = mSharedPreferences.getString("departCity", "CAN");
        arriveCity = mSharedPreferences.getString("arriveCity", "");
        orgCity = mSharedPreferences.getString("orgCity", "广州");
        dstCity = mSharedPreferences.getString("dstCity", "");

        cityDBUtils = new CityDBUtils(getContext());
        // Treats the city data as ready only if both the "City" and "Airline-Cities" record types
        // already have rows; otherwise it shows the loading dialog and waits for the broadcast.
        if (cityDBUtils.queryAllCityByCityAndAirlineTypee("City").size() != 0
                && cityDBUtils.queryAllCityByCityAndAirlineTypee("Airline-Cities").size() != 0) {
            isCityDownload = true;
            isAirlineDownload = true;
        } else {
            promptDialog = new PromptDialog(getActivity());
            promptDialog.showLoading("正在加载...");
            isCityDownload = false;
            isAirlineDownload = false;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.city.broadcastereceiver");
            getContext().registerReceiver(cityBroadcastReceiver, filter);
        }

        // Re-initialises the ImageLoader singleton each time the view is created, before
        // MyPagerAdapter asks it to display banner images.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_me_face)
                .showImageForEmptyUri(R.drawable.icon_me_face)
                .showImageOnFail(R.drawable.icon_me_face)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();


        // initView must run first, because the date block below writes into tv_departTime,
        // tv_arriveTime and close_back.
        initView(inflate);
        loadAds();
        lowPriceRec();

        // The timer starts before any ads arrive; it only advances whatever adapter the pager has
        // at each tick.
        startScroll();

        // Rotation played on ib_change when departure and arrival are swapped; the linear
        // interpolator keeps the spin at a constant speed.
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        ArrayList<Integer> priority = new ArrayList<Integer>();
        priority.add(1);
        priority.add(1);
        priority.add(10);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
//             a1<a2，返回true,当a1小于a2的时候
//             a1>a2，返回false,当a1大于a2的时候
            Date a1 = sdf.parse(mSharedPreferences.getString("departTime", ""));
            Date a2 = new Date();
            // The stored date parses to midnight, so a saved departure equal to today also counts
            // as past. For example, if today is 5 March and the stored date is the 5th, the form
            // resets to the 6th and clears the return date.
            boolean nowDown = a1.before(a2);
            if (nowDown) {
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTime(new Date());
                gregorianCalendar.add(Calendar.DATE, 1);
                departTime = sdf.format(gregorianCalendar.getTime());
                // Calendar.MONTH is zero-based, hence the +1; 6 March gives month 2 + 1 = 3 and
                // the label "3月6日".
                departTimeValue = gregorianCalendar.get(Calendar.MONTH) + 1 + "月" + gregorianCalendar.get(Calendar.DATE) + "日";
                arriveTimeValue = "";
                arriveTime = "";
                tv_arriveTime.setText(arriveTimeValue);
                tv_departTime.setText(departTimeValue);
            } else {
                departTimeValue = mSharedPreferences.getString("departTimeValue", "");
                departTime = mSharedPreferences.getString("departTime", "");
                arriveTimeValue = mSharedPreferences.getString("arriveTimeValue", "");
                arriveTime = mSharedPreferences.getString("arriveTime", "");
                // The clear-return button shows only when a saved return date exists.
                if ("".equals(arriveTime)) {
                    close_back.setVisibility(View.GONE);
                } else {
                    close_back.setVisibility(View.VISIBLE);
                }
                tv_arriveTime.setText(arriveTimeValue);
                tv_departTime.setText(departTimeValue);
            }
        } catch (ParseException e) {
            // An empty or malformed stored date lands here and gets the same reset to tomorrow as
            // a past date.
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTime(new Date());
            gregorianCalendar.add(Calendar.DATE, 1);
            departTime = sdf.format(gregorianCalendar.getTime());
            departTimeValue = gregorianCalendar.get(Calendar.MONTH) + 1 + "月" + gregorianCalendar.get(Calendar.DATE) + "日";
            arriveTimeValue = "";
            arriveTime = "";
            tv_arriveTime.setText(arriveTimeValue);
            tv_departTime.setText(departTimeValue);
        }
        return inflate;
    }

    /**
     * Fetches the "INDEXSLIDE" ad slot with the session key as a JSON body; the result drives the
     * banner.
     */
    private void loadAds() {
        LoadAdsRequest aNull = new LoadAdsRequest(GarbeniaApplication.session.sessionKey, "INDEXSLIDE");
        String json = new Gson().toJson(aNull);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        APIFactory.getInstance().loadAds(new Observer<LoadAdsBean>() {

            @Override
            public void onNext(LoadAdsBean value) {
                // An empty ad list shows the static banner_image in place of the pager. A null
                // list returns early and leaves the banner as it is, and errors are ignored in the
                // same way.
                if (value.getAds() != null && value.getAds().size() == 0) {
                    banner_image.setVisibility(View.VISIBLE);
                    return;
                } else if (value.getAds() == null) {
                    return;
                }
                banner_image.setVisibility(View.GONE);
                // Replaced before initViewPager so that click handlers on the new pages index the
                // same ads as the new URL list.
                arrayListLink.clear();
                arrayListLink.addAll(value.getAds());
                ArrayList<String> list = new ArrayList<String>();
                for (LoadAdsBean.AdsBean bean : value.getAds()) {
                    list.add(bean.getImgUrl());
                }
                // The pager must get its list before initDot, because initDot sizes the dots from
                // the arrayList set here.
                initViewPager(list);
                initDot();
            }

            @Override
            public void onSubscribe(Disposable d) {

            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, body);

    }

    /**
     * Looks up and binds every view and routes all clicks to onClick. The date labels set here are
     * overwritten later in onCreateView.
     */
    private void initView(View view) {
        home_low_price_rv = (RecyclerView) view.findViewById(R.id.home_low_price_rv);
        home_low_price_rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mLowLinesAdapter = new LowPriceAdapter(getContext(), mAirlinesBeans);
        home_low_price_rv.setAdapter(mLowLinesAdapter);


        tv_departCity = (TextView) view.findViewById(R.id.tv_departCity);
        tv_departCity.setText(orgCity);
        tv_arriveCity = (TextView) view.findViewById(R.id.tv_arriveCity);
        tv_arriveCity.setText(dstCity);

        more_service = (TextView) view.findViewById(R.id.more_service);
        more_service.setOnClickListener(this);
        tv_departTime = (TextView) view.findViewById(R.id.tv_departTime);
        tv_departTime.setText(departTimeValue);
        tv_arriveTime = (TextView) view.findViewById(R.id.tv_arriveTime);
        tv_arriveTime.setText(arriveTimeValue);
        searchSlight = (Button) view.findViewById(R.id.search_flight);
        searchSlight.setOnClickListener(this);
        close_back = (ImageView) view.findViewById(R.id.close_back);
        close_back.setOnClickListener(this);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        RelativeLayout re_search = (RelativeLayout) view.findViewById(R.id.re_search);
        ib_online = (ImageButton) view.findViewById(R.id.ib_online);
        ib_change = (ImageView) view.findViewById(R.id.ib_change);
        mBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        // Top padding equal to the status bar height keeps the app bar content from drawing under
        // the status bar.
        mBarLayout.setPadding(0,statusBarHeight,0,0);

        re_search.setOnClickListener(this);
        tv_departCity.setOnClickListener(this);
        tv_departTime.setOnClickListener(this);
        ib_online.setOnClickListener(this);
        ib_change.setOnClickListener(this);
        tv_arriveCity.setOnClickListener(this);
        tv_arriveTime.setOnClickListener(this);
        dynamic = (RelativeLayout) view.findViewById(R.id.dynamic);
        dynamic.setOnClickListener(this);//动态
        luggage = (RelativeLayout) view.findViewById(R.id.luggage);
        luggage.setOnClickListener(this);//行李
        rl_meal = (RelativeLayout) view.findViewById(R.id.rl_meal);
        rl_meal.setOnClickListener(this);// 餐食

        addBabyTicket = (RelativeLayout) view.findViewById(R.id.rl_insurance);
        addBabyTicket.setOnClickListener(this);


        //轮播
        vpContainer = (ViewPager) view.findViewById(R.id.vp_container1);
        //小圆点
        ll_tips = (LinearLayout) view.findViewById(R.id.ll_tips);
        banner_image = (ImageView) view.findViewById(R.id.banner_image);

    }

    TextView tv_departCity, tv_arriveCity, tv_departTime, tv_back, tv_arriveTime, more_service;
    private ViewPager vpContainer;
    private Button searchSlight;
    private RelativeLayout dynamic, luggage, rl_meal, addBabyTicket, checkIn;
    private ImageButton ib_online;
    private ImageView ib_change;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEdit;
    private ImageView banner_image;
    CityDBUtils cityDBUtils;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores param1 under the "args" key of the fragment's arguments bundle.
     */
    public static HomeFragment newInstance(String param1) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("args", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set just before the city picker opens and read in onActivityResult, because both city
     * pickers share request code 100.
     */
    private Boolean isDepart;
    /**
     * Does for the date picker what isDepart does for the city picker.
     */
    private Boolean isDepartTime;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_online://在线客服
                showPopupwindow();
                break;
            case R.id.more_service:
                MainActivity.getInstance().showFragment(1);

                break;
            case R.id.ib_scan: //扫一扫
                // Requests the camera permission with request code 60 if it is missing; the
                // scanner opens only when permission is already granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 60);
                } else {
                    ScanActivity.gotoActivity(getActivity(), false, 2, 1, false, false, false);
                }
                break;
            case R.id.dynamic://动态
                Intent intent = new Intent(getContext(), FlightStatusActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.luggage: //行李
                LinkUtils.toH5(getContext(), "/ss/loginRequired?selfServiceType=luggage");
                break;
            case R.id.rl_meal: //餐食
                LinkUtils.toH5(getContext(), "/ss/loginRequired?selfServiceType=food");
                break;
            case R.id.re_search:    // 航班查询
                this.intent = new Intent(getContext(), SearchActivity.class);
                startActivity(this.intent);
                break;
            case R.id.rl_insurance:
                LinkUtils.toH5(getContext(), "/ss/loginRequired?selfServiceType=airInsurance");
                break;
            case R.id.tv_departCity:
                this.isDepart = true;
                // City pickers stay locked until both downloads are flagged done; the toast asks
                // the user to wait.
                if (!isCityDownload || !isAirlineDownload) {
                    Toast.makeText(getContext(), "正在加载城市列表请稍后！", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(getActivity(), CitySelectActivity.class);
                intent.putExtra("CityType", "Outsett");
                intent.putExtra("CityCode", "");
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_arriveCity:
                this.isDepart = false;
                if (!isCityDownload || !isAirlineDownload) {
                    Toast.makeText(getContext(), "正在加载城市列表请稍后！", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(getActivity(), CitySelectActivity.class);
                intent.putExtra("CityType", "Arrive");
                // The arrival picker receives the trimmed departure code, whereas the departure
                // picker receives an empty code.
                intent.putExtra("CityCode", departCity.trim());
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_departTime:
                this.isDepartTime = true;
                intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity.class);
                // Opens the calendar page with both city codes and the current dates; backDate is
                // empty for a one-way trip.
                intent.putExtra("url", ApiConfig.url("https://m.booking.example/native/#/home/calendar?") +
                        "orgCode=" + departCity + "&dstCode=" + arriveCity + "&goDate=" +departTime +
                        "&backDate=" + (arriveTime.length() != 0 ? arriveTime : ""));
               startActivityForResult(intent, 100);
                break;
            case R.id.tv_back:
            case R.id.tv_arriveTime:
                this.isDepartTime = false;
                this.intent = new Intent();
                this.intent.setClass(getContext(), BrowserActivity.class);
                // Same calendar page as for the departure date, but the URL also carries
                // departTime as "departTime"; isDepartTime=false routes the chosen date to the
                // return fields.
                this.intent.putExtra("url", ApiConfig.url("https://m.booking.example/native/#/home/calendar?&orgCode=") + departCity +
                                "&departTime=" + departTime +"&dstCode="+arriveCity +
                                "&goDate=" +departTime+"&backDate=" +(arriveTime.length() != 0 ? arriveTime : ""));
                startActivityForResult(this.intent, 100);
                break;
            case R.id.search_flight:
                // Validation runs in order: arrival city first, then departure date. The first
                // failure shows a toast and returns before anything is saved.
                if ("".equals(arriveCity)) {
                    Toast.makeText(getContext(), "到达城市不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(departTime)) {
                    Toast.makeText(getContext(), "出发时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (arriveTime.length() == 0) {
                    LinkUtils.toH5(getContext(), "/book/flightResultGo?from=home&num=0&tripType=OW&orgCode=" + departCity + "&orgCodeType=CITY&dstCode=" + arriveCity +
                            "&dstCodeType=CITY&goDate=" + departTime + "&orgCity=" + orgCity + "&dstCity=" + dstCity + "&backDate=");
                } else {
                    LinkUtils.toH5(getContext(), "/book/flightResultGo?from=home&num=0&tripType=RT&orgCode=" + departCity + "&orgCodeType=CITY&dstCode=" + arriveCity +
                            "&dstCodeType=CITY&goDate=" + departTime + "&orgCity=" + orgCity + "&dstCity=" + dstCity + "&backDate=" + arriveTime );
                }
                // The form is persisted only on a search that passes validation, and onCreateView
                // restores these eight keys next time.
                mEdit.putString("departCity", departCity);
                mEdit.putString("departTimeValue", departTimeValue);
                mEdit.putString("arriveCity", arriveCity);
                mEdit.putString("arriveTimeValue", arriveTimeValue);
                mEdit.putString("orgCity", orgCity);
                mEdit.putString("dstCity", dstCity);
                mEdit.putString("departTime", departTime);
                mEdit.putString("arriveTime", arriveTime);
                mEdit.apply();
                break;
            case R.id.close_back:
                // Clearing the return date turns the next search into one-way and hides this
                // button again.
                tv_arriveTime.setText("");
                arriveTime = "";
                arriveTimeValue = "";
                close_back.setVisibility(View.GONE);
                break;
            case R.id.ib_change:
                // Swapping needs an arrival city, because swapping with an empty arrival would
                // leave the departure blank.
                if ("".equals(arriveCity)) {
                    Toast.makeText(getContext(), "请选择到达城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (operatingAnim != null) {
                    ib_change.startAnimation(operatingAnim);
                }
                // Swaps codes and names together so that each code stays paired with its label;
                // e.g. CAN→PEK becomes PEK→CAN.
                String temp = departCity;
                String temp2 = orgCity;
                departCity = arriveCity;
                orgCity = dstCity;
                arriveCity = temp;
                dstCity = temp2;
                tv_departCity.setText(orgCity);
                tv_arriveCity.setText(dstCity);
                break;

        }
    }

    /**
     * Shows a small popup anchored below ib_online; tapping its phone row opens the dialler with a
     * preset number.
     */
    private void showPopupwindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(getContext(), R.layout.popup_window, null);
        LinearLayout ll_phone = (LinearLayout) contentView.findViewById(R.id.ll_phone);
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
            }
        });
        PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 设置好参数之后再show
        popupWindow.setFocusable(true);  //要为popupWindow设置一个背景才有效
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));   //设置空的背景
        popupWindow.showAsDropDown(ib_online, 0, 0);

    }


    @Override
    public void onActivityResult(int requestCode_, int resultCode_, Intent data) {
        Log.d(requestCode_ + "", resultCode_ + "");
        switch (requestCode_) {
            case 100:
                switch (resultCode_) {
                    case 100:
                        // isDepart is unboxed here, so the Boolean must have been set by a city
                        // click before any city result arrives.
                        if (this.isDepart) {
                            tv_departCity.setText(data.getStringExtra("city"));
                            departCity = data.getStringExtra("cityCode");
                            orgCity = data.getStringExtra("city");
                        } else {
                            tv_arriveCity.setText(data.getStringExtra("city"));
                            arriveCity = data.getStringExtra("cityCode");
                            dstCity = data.getStringExtra("city");
                        }
                        break;
                    case 101:
                        if (isDepartTime) {
                            departTimeValue = data.getStringExtra("date");
                            tv_departTime.setText(data.getStringExtra("date"));
                            departTime = data.getStringExtra("dateStr");
                        } else {
                            arriveTimeValue = data.getStringExtra("date");
                            tv_arriveTime.setText(data.getStringExtra("date"));
                            arriveTime = data.getStringExtra("dateStr");
                            // A chosen return date makes the trip round-trip, so the clear button
                            // appears.
                            close_back.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                break;

        }
    }

    /**
     * Loads the low-fare route list with the session key; a null airline list leaves the current
     * grid unchanged, and errors are ignored.
     */
    private void lowPriceRec() {
        MemInfoRequest aNull = new MemInfoRequest(GarbeniaApplication.session.sessionKey);
        String json = new Gson().toJson(aNull);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        APIFactory.getInstance().lowPriceRec(new Observer<LowPriceRecBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LowPriceRecBean value) {
                if (value.getAirlines() != null) {

                    mAirlinesBeans.clear();
                    mAirlinesBeans.addAll(value.getAirlines());
                    mLowLinesAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, body);
    }

    /**
     * Called by loadAds only with a non-empty list, so the modulo below never divides by zero.
     */
    private void initViewPager(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this.arrayList);
        vpContainer.setAdapter(myPagerAdapter);
        // getCount is Integer.MAX_VALUE, so the pager starts mid-range to allow swiping both ways,
        // at a multiple of the list size so that position % size is 0 and matches the first
        // highlighted dot. With 3 images, 3500 % 3 = 2 and it starts at 3498.
        vpContainer.setCurrentItem(3500 - 3500 % this.arrayList.size());
        // The listener is added after setCurrentItem, so the initial jump does not reach
        // onPageSelected before initDot has created the dots.
        vpContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int width = ScreenUtil.getScreenWidth(getContext()); // 手机屏幕的宽度
                // Banner height is 48% of screen width; for example, 1080 px wide gives int(518.4)
                // = 518 px.
                double height = width * 0.48;
                ViewGroup.LayoutParams layoutParams = vpContainer.getLayoutParams();
                layoutParams.height = (int) (height);
                vpContainer.setLayoutParams(layoutParams);

            }

            @Override
            public void onPageSelected(int position) {
                //当前被选中的页面对应小圆点的position
                position = position % arrayList.size();
                //遍历所有indicator 如果是当前选中的高亮 否则灰色
                for (int i = 0; i < arrayList.size(); i++) {
                    // Assumes ll_tips has one child per URL, as initDot creates them.
                    ImageView imageView = (ImageView) ll_tips.getChildAt(i);
                    if (position == i) {
                        imageView.setBackground(UIUtils.getDrawable(R.drawable.indicator_selected));
                    } else {
                        imageView.setBackground(UIUtils.getDrawable(R.drawable.indicator_normal));
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Rebuilds one indicator dot per banner image, with a 6dp right and bottom margin; the first
     * dot starts highlighted to match the pager's start position.
     */
    private void initDot() {
        ll_tips.removeAllViews();
        //遍历集合 循环创建要展示的圆点
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = UIUtils.dip2px(6); //为圆点设置边距
        params.setMargins(0, 0, margin, margin);
        for (int i = 0; i < arrayList.size(); i++) {
            ImageView imageView = new ImageView(UIUtils.getContext());
            if (i == 0) { //如果是第一个 应该是高亮
                imageView.setBackground(UIUtils.getDrawable(R.drawable.indicator_selected));
            } else {
                imageView.setBackground(UIUtils.getDrawable(R.drawable.indicator_normal));
            }
            ll_tips.addView(imageView, params);
        }
    }

    /**
     * A self-rescheduling task that advances the banner one page every 2 seconds on the UIUtils
     * handler until onDestroy removes it.
     */
    class RunnableTask implements Runnable {

        public void start() {
            // Removing before posting ensures that a repeated start() leaves only one pending run,
            // so the banner never advances twice per tick.
            UIUtils.getHandler().removeCallbacks(this);
            UIUtils.getHandler().postDelayed(this, 2000);
        }

        @Override
        public void run() {
            int currentItem = vpContainer.getCurrentItem();
            currentItem++;
            // Moving to the next virtual index never wraps, because the count is
            // Integer.MAX_VALUE.
            vpContainer.setCurrentItem(currentItem);
            UIUtils.getHandler().removeCallbacks(this);
            UIUtils.getHandler().postDelayed(this, 2000);

        }

    }

    private RunnableTask runnableTask;

    private void startScroll() {
        // Clears every pending callback and message on the shared UIUtils handler, not only this
        // fragment's scroll task, before starting a new one. onDestroy removes that one.
        UIUtils.getHandler().removeCallbacksAndMessages(null);
        runnableTask = new RunnableTask();
        runnableTask.start();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A virtually endless pager: each position maps to image position % list.size(), so pages
     * repeat in a cycle.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<String> list;
        private DisplayImageOptions options;

        public MyPagerAdapter(List<String> list) {
            this.list = list;
            // Shows a placeholder while an image loads, when its URL is empty and when loading
            // fails; RGB_565 uses half the memory of ARGB_8888 per pixel.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_special) // resource or drawable
                    .showImageForEmptyUri(R.drawable.icon_special) // resource or drawable
                    .showImageOnFail(R.drawable.icon_special) // resource or drawable
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            // The same modulo index selects the URL here and the ad in the click handler below, so
            // each image opens its own ad.
            ImageLoader.getInstance().displayImage(list.get(position % list.size()), iv, options);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(v -> {
                // Ads of goto type "THIRDH5" open through LinkUtils.toWeb; every other type goes
                // through LinkUtils.toH5Url.
                if ("THIRDH5".equals(arrayListLink.get(position % list.size()).getGotoType())) {
                    LinkUtils.toWeb(getContext(), arrayListLink.get(position % list.size()).getGotoUrl());
                } else {
                    LinkUtils.toH5Url(getContext(), arrayListLink.get(position % list.size()).getGotoUrl());
                }

            });
            container.addView(iv);

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager hands back the ImageView that instantiateItem returned, so it can be
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

    }

    /**
     * Clears the return date; visible only while arriveTime is set.
     */
    ImageView close_back;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner timer so it no longer touches vpContainer after the fragment is
        // destroyed.
        UIUtils.getHandler().removeCallbacks(runnableTask);
        if (cityBroadcastReceiver != null) {
            try {
                // The receiver is registered only when the city tables were empty, so
                // unregistering can throw "Receiver not registered"; that case is swallowed and
                // any other IllegalArgumentException is rethrown.
                getContext().unregisterReceiver(cityBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected, re-throw
                    throw e;
                }
            }
        }
    }
}
