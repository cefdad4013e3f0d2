/*
 * Lets the user pick a departure city (CityType "Outsett" or "Promotion") or an arrival city
 * reachable from a given departure code (CityType "Arrive"), and returns the choice through
 * SharedPreferences and an activity result. The list is first filled from the local city database:
 * updateIsAirline updates rows on a worker thread, then posts getCityAndAirline to the main
 * thread, which fills the lists and calls initViews to build the sticky-header list and side
 * index. A pull-to-refresh downloads the airport list (getCity), and its main-thread handler
 * stores the rows and calls getAirline; the airline response is stored in turn and ends in
 * updateIsAirline, so every successful refresh goes back through the same database-to-view path.
 * Typing in the search box swaps the main list for a four-column grid of database matches. The
 * mode string decides the queries, the preference keys and which city code is returned.
 */
package com.garbenia.booking.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gavin.com.library.StickyDecoration;
import com.gavin.com.library.listener.GroupListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.adapter.CityListAdapter;
import com.garbenia.booking.adapter.CitySearchAdapter;
import com.garbenia.booking.adapter.InnerListener;
import com.garbenia.booking.adapter.OnPickListener;
import com.garbenia.booking.adapter.decoration.DividerItemDecoration;
import com.garbenia.booking.bean.CityBean;
import com.garbenia.booking.bean.HotCityBean;
import com.garbenia.booking.bean.requestBean.CityRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.greendao.CityDBUtils;
import com.garbenia.booking.utils.DensityUtil;
import com.garbenia.booking.utils.PinyinComparator;
import com.garbenia.booking.utils.PinyinComparatorByString;
import com.garbenia.booking.utils.SegmentView;
import com.garbenia.booking.view.SideIndexBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zaaach.citypicker.util.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectActivity extends AppCompatActivity implements TextWatcher,View.OnClickListener,SideIndexBar.OnIndexTouchedChangedListener,InnerListener {
    private EditText  city_search_box;
    private TextView city_cancel;
    private ImageButton ib_back;
    private TextView ib_title;
    private RecyclerView mRecyclerView;
    /**
     * Worker thread created by updateIsAirline; each call creates and starts a new one and stores
     * it here, and onDestroy quits the one stored last.
     */
    HandlerThread mHandlerThread;
    private RecyclerView searchRecyclerView;
    Handler workHandler;

    private PromptDialog promptDialog;
    CityDBUtils cityDBUtils;

    private boolean enableAnim = false;
    private int mAnimStyle = R.style.DefaultCityPickerAnimation;
    private int width;
    private int height;
    private TextView mOverlayTextView;
    private CityListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SideIndexBar mIndexBar;
    private OnPickListener mOnPickListener;
    RelativeLayout city_show_list;
    private ArrayList<String> mLetters;
    private ArrayList<CityBean> mAllCities;
    private ArrayList<CityBean> mResults;
    private ArrayList<HotCityBean> mHotCities;
    private ArrayList<CityBean> searchCities;
    /**
     * Both come from the intent extras. cityType picks the mode; cityCode is only read in "Arrive"
     * mode, where it is the departure code whose destinations are listed and searched.
     */
    private String cityType,cityCode;
    private LinearLayout ll_title;
    private CitySearchAdapter searchAdapter;
    /**
     * Posts work back to the thread that ran updateIsAirline, which is the main thread on every
     * shown call path.
     */
    Handler mainHandler;
    /**
     * Set only by a departure-mode pull-to-refresh. While it is true, getCityAndAirline and
     * downloadFailed dismiss the loading dialog that getCity opened, then reset the flag.
     */
    private boolean isRefresh;
    private View mEmptyView;
    /**
     * Segment index from mSegmentView: 0 queries "domestic-cities", and any other value queries
     * "international-cities". It stays 0 until the user taps a segment.
     */
    private int select;
    private SegmentView mSegmentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        final Intent intent =getIntent();
        cityType =intent.getStringExtra("CityType");
        cityCode =intent.getStringExtra("CityCode");
        cityDBUtils =new CityDBUtils(this);
        isRefresh=false;
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        city_search_box = (EditText) findViewById(R.id.city_search_box);
        city_search_box.addTextChangedListener(this);
        city_cancel = (TextView) findViewById(R.id.city_cancel);
        city_cancel.setOnClickListener(this);
        city_show_list = (RelativeLayout) findViewById(R.id.city_show_list);

        mAllCities = new ArrayList<>();
        mHotCities = new ArrayList<>();
        mResults = new ArrayList<>();
        mLetters = new ArrayList<>();
        mSegmentView=(SegmentView)findViewById(R.id.segmentview);
        mSegmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener () {
            @Override
            public void onSegmentViewClick(final View view, final int position) {
                // Switching segments reloads only in the departure modes. It clears all four lists
                // first, because the loading steps below only append. It then rebuilds
                // synchronously on the main thread without the worker pass. The hot-city query
                // does not depend on select, so both segments show the same hot cities.
                select = position;
                if(cityType.equals("Outsett")||cityType.equals("Promotion")){
                        mAllCities.clear();
                        mHotCities.clear();
                        mResults.clear();
                        mLetters.clear();
                        List<CityBean> queryCityByCityType=cityDBUtils.queryCityByCityType(select == 0 ? "domestic-cities" : "international-cities");
                        for(int i = 0;i<queryCityByCityType.size();i++){
                            CityBean cityBean=queryCityByCityType.get(i);
                            mAllCities.add(cityBean);
                            // Sorting inside the loop re-sorts after each add. The final order is
                            // the same as one sort after the loop, since each pass sorts the whole
                            // list.
                            Collections.sort(mAllCities, new PinyinComparator());
                            // Stores one upper-cased initial per city, so duplicates are expected:
                            // spells "beijing", "baotou" and "shanghai" give B, B, S. initViews
                            // later reduces them to B, S for the side index.
                            mLetters.add(cityBean.getSpell().substring(0, 1).toUpperCase());
                        }
                        List<CityBean> queryHotCityByCityType=cityDBUtils.queryCityByTop9Hot();
                        for(int i = 0;i<queryHotCityByCityType.size();i++){
                            CityBean cityBean=queryHotCityByCityType.get(i);
                            Gson g = new Gson();
                            // A Gson round trip copies the CityBean into a HotCityBean. Fields
                            // with the same JSON names carry over, and the rest keep HotCityBean's
                            // defaults.
                            String json=g.toJson(cityBean,CityBean.class);//将cityBean装换为字符串
                            HotCityBean hotCityBean=g.fromJson(json,HotCityBean.class);
                            mHotCities.add(hotCityBean);
                        }
                        // Inserted at index 0 after the sort, so this row stays at the top
                        // whatever its spelling. mResults then points to the same list object, not
                        // a copy.
                        mAllCities.add(0,new HotCityBean("热门城市","0"));
                        mResults = mAllCities;
                        initViews();
                }
            }
        });
        // The first display comes only from the database. refresh() just registers the pull
        // listener, so nothing is downloaded until the user pulls.
        updateIsAirline();
        refresh();
    }

    /**
     * Runs on the main thread and appends to whatever mAllCities, mHotCities and mLetters hold.
     * The segment click clears them first, and message 3021 replaces the first three with new
     * lists before the worker pass posts this method.
     */
    public void getCityAndAirline(){
            if(cityType.equals("Outsett")||cityType.equals("Promotion")) {
                List<CityBean> queryCityByCityType=cityDBUtils.queryCityByCityType(select == 0 ? "domestic-cities" : "international-cities");
                for(int i = 0;i<queryCityByCityType.size();i++){
                    CityBean cityBean=queryCityByCityType.get(i);
                    mAllCities.add(cityBean);
                    Collections.sort(mAllCities, new PinyinComparator());
                    mLetters.add(cityBean.getSpell().substring(0, 1).toUpperCase());
                }
                List<CityBean> queryHotCityByCityType=cityDBUtils.queryCityByTop9Hot();
                for(int i = 0;i<queryHotCityByCityType.size();i++){
                    CityBean cityBean=queryHotCityByCityType.get(i);
                    Gson g = new Gson();
                    String json=g.toJson(cityBean,CityBean.class);//将cityBean装换为字符串
                    HotCityBean hotCityBean=g.fromJson(json,HotCityBean.class);
                    mHotCities.add(hotCityBean);
                }
                mAllCities.add(0,new HotCityBean("热门城市","0"));
                mResults = mAllCities;
            }else if(cityType.equals("Arrive")){
                // Arrival mode has no domestic/international split, so the segment control is
                // hidden and every destination stored for cityCode is listed.
                mSegmentView.setVisibility(View.GONE);
                // Destination rows are stored under the departure code as their cityCode (see
                // message 3021). Querying by the intent's cityCode therefore gives every
                // destination of that departure.
                List<CityBean> queryAirlineByCityCode=cityDBUtils.queryCityByCityCodeCityAndAirlineTypee(cityCode,"Airline-Cities");
                for(int i = 0;i<queryAirlineByCityCode.size();i++){
                    CityBean cityBean=queryAirlineByCityCode.get(i);
                    mAllCities.add(cityBean);
                    Collections.sort(mAllCities, new PinyinComparator());
                    mLetters.add(cityBean.getSpell().substring(0, 1).toUpperCase());
                }
                mResults = mAllCities;
                if(mResults.size()==0){
                    Toast.makeText(CitySelectActivity.this,"该出发地还没有相应的到达城市！",Toast.LENGTH_SHORT).show();
                }
            }
        // The refresh path ends here on success. The dialog opened in getCity stays visible
        // through both downloads and the worker pass, until the lists are rebuilt.
        if(isRefresh){
            promptDialog .dismiss();
            isRefresh=false;
        }
        initViews();
    }

    /**
     * A failed or refused download: closes a refresh's loading dialog and, when toast is true,
     * says so. OkHttp callbacks run on a background thread with no Looper, and Toast needs one,
     * so this runs on the main thread.
     */
    private void downloadFailed(boolean toast) {
        runOnUiThread(() -> {
            if(isRefresh){
                promptDialog.dismiss();
                isRefresh=false;
            }
            if(toast){
                Toast failureToast= Toast.makeText(CitySelectActivity.this, "获取失败，请下拉重试！", Toast.LENGTH_SHORT);
                failureToast.setGravity(Gravity.CENTER, 0, 0);
                failureToast.show();
            }
        });
    }

    public  void  getCity(){


        // A new dialog is created for each refresh and kept in promptDialog, so the later dismiss
        // calls reach the one shown here.
        promptDialog = new PromptDialog(CitySelectActivity.this);
        promptDialog .showLoading("正在加载...");

        // The request body is the JSON form of a CityRequest built from the current session key.
        // getAirline sends the same body to its own endpoint.
        CityRequest cityRequest=new CityRequest(GarbeniaApplication.session.sessionKey);

        Gson gcity=new Gson();
        String cityRequestJson=gcity.toJson(cityRequest);

        RequestBody cityRequestBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"),cityRequestJson);
        Request  cityRequestPost=new Request.Builder().url(ApiConfig.url("https://m.airline.example//emp/app/zh_CN/home/queryAirport.html"))
                .post(cityRequestBody)
                .build();

        // A new client is built per call with 15 s connect and 20 s read/write timeouts. The call
        // is enqueued, so the callbacks below run on an OkHttp background thread.
        OkHttpClient cityClient=new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20,TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
      Call cityCall= cityClient.newCall(cityRequestPost);
        cityCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 closes the loading dialog with no toast.
                if (response.code() == 200) {
                    String result = response.body().string();
                    JsonObject cityJsonObject = new JsonParser().parse(result).getAsJsonObject();
                    // The "ok" element is read through its JSON text, so only an unquoted JSON
                    // true gives TRUE. A quoted "true" prints with its quotes and is read as
                    // false.
                    Boolean isSuccess = Boolean.valueOf(cityJsonObject.get("ok").toString());
                    if (isSuccess) {
                        // The parsed response is handed to the main-thread handler as message
                        // 3020, which does the database writes there.
                        handler.sendMessage(handler.obtainMessage(3020, cityJsonObject));
                    } else {
                        downloadFailed(true);
                    }
                } else {
                    downloadFailed(false);
                }
                response.body().close();
            }
        });
    }
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * looper. Message 3020 carries the whole queryAirport response object, and 3021 carries the
     * cityAirlines object from getAirline.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3020) {
                Gson gcity=new Gson();
                JsonParser cityparser=new JsonParser();
                // Removes every stored row of type "City" before inserting the download, so cities
                // missing from the new response do not remain. Airline rows are kept until message
                // 3021 replaces them.
                cityDBUtils.deleteCityByCityAndAirlineType("City");
                // msg.obj is a Gson JsonObject; printing and parsing it again gives an equal
                // object.
                JsonObject cityObject=cityparser.parse(msg.obj.toString()).getAsJsonObject();
                JsonObject domestic=cityObject.getAsJsonObject("domestic");
                JsonArray domesticCities=domestic.getAsJsonArray("cities");
                for(JsonElement x:domesticCities) {
                    Log.e("+++++++++++++++++++++++",x.toString());
                    CityBean cityBean =gcity.fromJson(x,CityBean.class);
                    // uniqueId joins the group name and the city code, so a city with code "ABC"
                    // becomes "domestic-citiesABC". The same code can then appear in several
                    // groups, such as cities and hotCities, without clashing.
                    cityBean.setUniqueId("domestic-cities"+cityBean.getCityCode());
                    cityBean.setCityType("domestic-cities");
                    // Ordinary city rows start with isAirline "0", while the hot-city groups are
                    // stored with "1". updateIsAirline later sets "1" on cities whose code has
                    // airline rows.
                    cityBean.setIsAirline("0");
                    cityBean.setIsChange("1");
                    cityBean.setCityAndAirlineType("City");
                    // Two spellings from the response are rewritten to start with "ch", so these
                    // cities sort and are indexed under C.
                    if(cityBean.getSpell().equals("zhangchun")){
                        cityBean.setSpell("changchun");
                    }
                    if(cityBean.getSpell().equals("zhangsha")){
                        cityBean.setSpell("changsha");
                    }
                    cityDBUtils.insertCity(cityBean);
                }
                JsonArray domesticHotCities=domestic.getAsJsonArray("hotCities");
                for(JsonElement x:domesticHotCities) {
                    CityBean cityBean =gcity.fromJson(x,CityBean.class);
                    cityBean.setUniqueId("domestic-hotCities"+cityBean.getCityCode());
                    cityBean.setCityType("domestic-hotCities");
                    cityBean.setIsAirline("1");
                    cityBean.setCityAndAirlineType("City");
                    cityBean.setIsChange("1");
                    cityDBUtils.insertCity(cityBean);
                }
                JsonObject international=cityObject.getAsJsonObject("international");
                JsonArray internationalCities=international.getAsJsonArray("cities");
                for(JsonElement x:internationalCities) {
                    CityBean cityBean =gcity.fromJson(x,CityBean.class);
                    cityBean.setUniqueId("international-cities"+cityBean.getCityCode());
                    cityBean.setCityType("international-cities");
                    cityBean.setCityAndAirlineType("City");
                    cityBean.setIsAirline("0");
                    cityBean.setIsChange("1");
                    cityDBUtils.insertCity(cityBean);
                }
                JsonArray internationalHotCities=international.getAsJsonArray("hotCities");
                for(JsonElement x:internationalHotCities) {
                    CityBean cityBean =gcity.fromJson(x,CityBean.class);
                    cityBean.setUniqueId("international-hotCities"+cityBean.getCityCode());
                    cityBean.setCityType("international-hotCities");
                    cityBean.setIsAirline("1");
                    cityBean.setCityAndAirlineType("City");
                    cityBean.setIsChange("1");
                    cityDBUtils.insertCity(cityBean);
                }
                // Chains the second download. The refresh dialog and isRefresh stay set until that
                // chain reaches getCityAndAirline or downloadFailed.
                getAirline();
            } else if (msg.what == 3021) {
                Gson gcity=new Gson();
                // mAllCities, mHotCities and mResults get new empty lists, so getCityAndAirline
                // does not append to the old contents. mLetters is kept as it is.
                mAllCities=new ArrayList<>();
                mHotCities = new ArrayList<>();
                mResults = new ArrayList<>();
                // Every stored airline row is deleted before the new map is inserted.
                cityDBUtils.deleteCityByCityAndAirlineType("Airline-Cities");
                try{
                    JSONObject cityAirlines=new JSONObject(msg.obj.toString());
                    // org.json is used here to walk the object's keys. Each key is a departure
                    // city code, and its value is an object whose "cities" array lists the
                    // destinations.
                    Iterator<String> keyIterator = cityAirlines.keys();
                    while (keyIterator.hasNext()){
                        String key = (String) keyIterator.next();
                        Log.e("=====key",key);
                        String value = cityAirlines.get(key).toString();
                        Log.e("=====value",value);
                        JsonParser parser=new JsonParser();
                        JsonObject cityObject=  parser.parse(value).getAsJsonObject();
                        JsonArray cityArray =cityObject.getAsJsonArray("cities");
                        for(JsonElement b:cityArray) {
                            CityBean cityBean=gcity.fromJson(b,CityBean.class);
                            // Overwrites the parsed cityCode with the departure key. The
                            // destination's own code stays in code, and dismiss returns that code
                            // in arrival mode.
                            cityBean.setCityCode(key);
                            cityBean.setCityAndAirlineType("Airline-Cities");
                            cityBean.setIsChange("1");
                            // Copies spell and initial from the first stored row with the same
                            // full name, so destinations sort and get indexed like regular cities.
                            // A destination with no match gets "#" for both.
                            List<CityBean> queryCityByCompleteName=cityDBUtils.queryCityByCompleteName(cityBean.getName());
                            if(queryCityByCompleteName.size()!=0){
                                CityBean currentCity=queryCityByCompleteName.get(0);
                                cityBean.setSpell(currentCity.getSpell());
                                cityBean.setInitial(currentCity.getInitial());
                            }else{
                                cityBean.setSpell("#");
                                cityBean.setInitial("#");
                            }
                            // Joins the type, the departure key and the destination code, so
                            // departure "AAA" to "BBB" gives "Airline-CitiesAAABBB".
                            cityBean.setUniqueId("Airline-Cities"+key+cityBean.getCode());
                            cityDBUtils.insertCity(cityBean);
                        }
                    }
                    // Runs the worker pass again, which marks departure cities and fills
                    // spellings, then reloads the view. If parsing throws, this line is skipped
                    // and the view is not rebuilt.
                    updateIsAirline();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    public  void  getAirline(){
        CityRequest cityRequest=new CityRequest(GarbeniaApplication.session.sessionKey);
        Gson gcity=new Gson();
        String cityRequestJson=gcity.toJson(cityRequest);
        RequestBody cityRequestBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"),cityRequestJson);
        Request  cityRequestPost=new Request.Builder().url(ApiConfig.url("https://m.airline.example//emp/app/zh_CN/home/getAirline.html"))
                .post(cityRequestBody)
                .build();
        OkHttpClient cityClient=new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20,TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
        Call cityCall= cityClient.newCall(cityRequestPost);
        cityCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(true);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String result = response.body().string();
            JsonParser parser=new JsonParser();
                    JsonObject cityJsonObject=  parser.parse(result).getAsJsonObject();
                    Boolean isSuccess = Boolean.valueOf(cityJsonObject.get("ok").toString());
                    if(isSuccess){
                        JsonObject cityAirlinesObject=cityJsonObject.getAsJsonObject("cityAirlines");
                        // Only the "cityAirlines" sub-object is passed on; message 3021 expects
                        // that object directly.
                        handler.sendMessage(handler.obtainMessage(3021, cityAirlinesObject));
                    }else{
                        downloadFailed(true);
                    }
                }else{
                    downloadFailed(false);
                }
                response.body().close();
            }
        });

    }

    private void updateIsAirline(){
        mainHandler= new Handler();
        mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();
        // Handles the single empty message sent at the end of this method, off the main thread, so
        // the database passes do not block the UI.
        workHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(cityType.equals("Outsett")||cityType.equals("Promotion")) {
                    // Departure mode: every distinct cityCode among the airline rows is a city
                    // with at least one route. Each stored city with such a code is marked
                    // isAirline "1" and written back with insertCity.
                    List<CityBean> queryAirlineCityList=cityDBUtils.queryAllCityByCityAndAirlineTypee("Airline-Cities");
                    ArrayList<String> cityCodeLists=new ArrayList<String>();
                    for(int i =0;i <queryAirlineCityList.size();i++){
                        cityCodeLists.add(queryAirlineCityList.get(i).getCityCode());
                    }
                    // The HashSet removes duplicate codes. The order it leaves does not matter,
                    // because the list is only used for matching.
                    Set listSet = new HashSet(cityCodeLists);
                    cityCodeLists.clear();
                    cityCodeLists.addAll(listSet);
                    List<CityBean> queryAllCityList=cityDBUtils.queryAllCityByCityType();
                    for(int i =0;i <queryAllCityList.size();i++){
                        CityBean currentCity = queryAllCityList.get(i);
                        // Compares each city with each distinct code (cities × codes steps). A
                        // city is written once, because its code appears only once after the
                        // dedup.
                        for (int j=0;j<cityCodeLists.size();j++) {
                            if(currentCity.getCityCode().equals(cityCodeLists.get(j))){
                                currentCity.setIsAirline("1");
                                cityDBUtils.insertCity(currentCity);
                            }
                        }
                    }
                }else if(cityType.equals("Arrive")){
                    // Arrival mode: fills spell and initial on this departure's destination rows
                    // from same-named cities, using the same "#" fallback as message 3021, and
                    // writes them back.
                    List<CityBean> queryAirlineByCityCode=cityDBUtils.queryCityByCityCodeCityAndAirlineTypee(cityCode,"Airline-Cities");
                    for(int i = 0;i <queryAirlineByCityCode.size();i++){
                        CityBean currentCity = queryAirlineByCityCode.get(i);
                        List<CityBean> queryCityByCompleteName=cityDBUtils.queryCityByCompleteName(currentCity.getName());
                    if(queryCityByCompleteName.size()!=0){
                        CityBean currentlyCity=queryCityByCompleteName.get(0);
                        currentCity.setSpell(currentlyCity.getSpell());
                        currentCity.setInitial(currentlyCity.getInitial());
                    }else{
                        currentCity.setSpell("#");
                        currentCity.setInitial("#");
                    }
                    cityDBUtils.insertCity(currentCity);
                    }
                }
                // 主线程，使用mainHandler发布任务
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                       getCityAndAirline();
                    }
                });
            }
        };

        // An empty message starts the worker pass; the handler ignores its what and obj.
        Message msg = Message.obtain();
        workHandler.sendMessage(msg);
    }

    public void refresh(){
        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findViewById(R.id.city_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if(cityType.equals("Outsett")||cityType.equals("Promotion")){
                    isRefresh=true;
                    // In the departure modes a refresh downloads both the airport list and,
                    // through the 3020 handler, the airline map. In arrival mode only the airline
                    // map is fetched, and no loading dialog is shown.
                    getCity();
                }else  if(cityType.equals("Arrive")){
                    getAirline();
                }
                // Ends the pull animation after 6000 ms whether or not the downloads have
                // finished.
                refreshLayout.finishRefresh(6000);
            }
        });
        // This sets the process-wide default header for SmartRefreshLayout, with white and black
        // as its primary colours and a translating spinner.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context,RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.white, android.R.color.black);
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.cp_city_recyclerview);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter shares the mAllCities and mHotCities list objects. A new adapter and layout
        // manager are made on every call, so each reload starts with a fresh list.
        mAdapter = new CityListAdapter(this, mAllCities,mHotCities);
        mAdapter.setInnerListener(this);
        mAdapter.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        StickyDecoration decoration = StickyDecoration.Builder
                .init(new GroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        // Group names feed the sticky headers. A row whose spell starts with "热"
                        // gets the "热门城市" header, and other rows get their upper-cased first
                        // letter. An out-of-range position or a null or empty spell throws, and
                        // the row gets "#".
                        if (mAllCities != null && mAllCities.size() > 0 && position >= 0) {
                            try{
                                if (TextUtils.equals(mAllCities.get(position).getSpell().substring(0,1),"热"))
                                    return "热门城市";
                                return mAllCities.get(position).getSpell().substring(0,1).toUpperCase();
                            }catch (Exception e){
                                return "#";
                            }
                        } else {
                            return "#";
                        }
                    }
                })
                //设置背景色
                .setGroupBackground(Color.parseColor("#F4F5F9"))
                //设置文字颜色
                .setGroupTextColor(Color.parseColor("#FF4600"))
                //设置高度
                .setGroupHeight(DensityUtil.dip2px(this, 40.0F))
                //设置文字大小
                .setGroupTextSize(DensityUtil.dip2px(this, 16.0F))
                .setTextSideMargin(30)
                .build();
        // Decorations are added only when the list has none yet (or its first slot is null).
        // Repeated calls after a refresh or segment switch then reuse the existing sticky header
        // and divider instead of stacking new ones. The divider goes at index 1, after the sticky
        // header.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            if (mRecyclerView.getItemDecorationAt(0) == null) {
                mRecyclerView.addItemDecoration(decoration);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(this), 1);
            }
        } else {
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this), 1);
        }
        mOverlayTextView = (TextView) findViewById(R.id.cp_overlay);
        mIndexBar = (SideIndexBar) findViewById(R.id.city_side_index_bar);

        // Reduces the per-city initials to unique letters, sorts them with
        // PinyinComparatorByString and rebuilds the side bar with them. With no letters the bar
        // keeps its previous items.
        if (mLetters.size() > 0) {
            Set listSet = new HashSet(mLetters);
            mLetters.clear();
            mLetters.addAll(listSet);
            Collections.sort(mLetters, new PinyinComparatorByString());
            String[] myStrings;
            myStrings = mLetters.toArray(new String[mLetters.size()]);
            mIndexBar.setDEFAULT_INDEX_ITEMS(myStrings);
            // 重新初始化IndexBar
            mIndexBar.init(CitySelectActivity.this);
        }
        // The bar is given the navigation bar height and reports touches to onIndexChanged, which
        // scrolls the list to that letter's section.
        mIndexBar.setNavigationBarHeight(ScreenUtil.getNavigationBarHeight(this));
        mIndexBar.setOverlayTextView(mOverlayTextView).setOnIndexChangedListener(this);
    }

    private void initSearchViews() {
        searchRecyclerView= (RecyclerView) findViewById(R.id.city_recyclerview_search);
        searchRecyclerView.setVisibility(View.VISIBLE);
        // A four-column vertical grid holds the matches. A new adapter is set on every keystroke,
        // so the grid always shows the latest searchCities.
        searchRecyclerView.setLayoutManager(new GridLayoutManager(this, 4
                , GridLayoutManager.VERTICAL,false));
        searchRecyclerView.setHasFixedSize(true);
        searchAdapter=new CitySearchAdapter(this,searchCities);
        searchAdapter.setInnerListener(CitySelectActivity.this);
        searchRecyclerView.setAdapter(searchAdapter);
        // The main list and segment control stay hidden while the search grid is up, even for
        // empty text. Only the cancel button brings them back.
        city_show_list.setVisibility(View.GONE);
        mSegmentView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized from the display measured here, so measure() must run first.
        measure();
        Window window = getWindow();
        if (null != window) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.setGravity(Gravity.BOTTOM);
            // The window uses the full measured width and the screen height minus the status bar,
            // anchored at the bottom. enableAnim is only ever false in this class, so no window
            // animation is set.
            window.setLayout(width, height - ScreenUtil.getStatusBarHeight(this));
            if (enableAnim) {
                window.setWindowAnimations(mAnimStyle);
            }
        }
    }
    private void measure() {
        // From API 19, getRealMetrics gives the whole display including system bars. Older
        // versions use the resource metrics, which can be smaller.
        if (Build.VERSION.SDK_INT >= 19) {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(localDisplayMetrics);
            height = localDisplayMetrics.heightPixels;
            width = localDisplayMetrics.widthPixels;
        } else {
            DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
            height = localDisplayMetrics.heightPixels;
            width = localDisplayMetrics.widthPixels;
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit, including the clear done by the cancel button, shows the cancel button.
        city_cancel.setVisibility(View.VISIBLE);
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        String editable = s.toString();
        Log.e("++++++++++++++++++",editable);
        // A new list is built on each change. For empty text no query runs and the grid is shown
        // empty.
        searchCities=new ArrayList<>();
        if(!TextUtils.isEmpty(editable)){
           // Text made only of ASCII letters is searched by spelling, and anything else by name:
           // "bj" goes to the spelling query, while "北" or "b1" go to the name query.
           boolean result =isEnglish(editable);
           if(result){
               if(cityType.equals("Outsett")||cityType.equals("Promotion")) {
                   List<CityBean> queryCityBySpell=cityDBUtils.queryCityBySpell(editable);
                   for(int i = 0;i<queryCityBySpell.size();i++){
                       CityBean cityBean=queryCityBySpell.get(i);
                       searchCities.add(cityBean);
                       Collections.sort(searchCities, new PinyinComparator());
                   }
               }else if(cityType.equals("Arrive")){
                   // In arrival mode both searches are limited to destinations of the departure
                   // cityCode.
                   List<CityBean> queryAirlineBySpell=cityDBUtils.queryAirlineBySpell(editable,cityCode);
                   for(int i = 0;i<queryAirlineBySpell.size();i++){
                       CityBean cityBean=queryAirlineBySpell.get(i);
                       searchCities.add(cityBean);
                       Collections.sort(searchCities, new PinyinComparator());
                   }
               }
           }else{
               if(cityType.equals("Outsett")||cityType.equals("Promotion")) {
                   List<CityBean> queryCityByName=cityDBUtils.queryCityByName(editable);
                   for(int i = 0;i<queryCityByName.size();i++){
                       CityBean cityBean=queryCityByName.get(i);
                       searchCities.add(cityBean);
                       Collections.sort(searchCities, new PinyinComparator());
                   }
               }else if(cityType.equals("Arrive")){
                   List<CityBean> queryAirlineByName=cityDBUtils.queryAirlineByName(editable,cityCode);
                   for(int i = 0;i<queryAirlineByName.size();i++){
                       CityBean cityBean=queryAirlineByName.get(i);
                       searchCities.add(cityBean);
                       Collections.sort(searchCities, new PinyinComparator());
                   }
               }
           }
        }
        initSearchViews();
    }
    @Override
    public void onClick(View v) {
        v.getId();
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.city_cancel:
                // setText("") fires afterTextChanged at once, which shows the search grid and
                // hides the list again. The visibility resets must therefore come after this line,
                // or the main list would stay hidden.
                city_search_box.setText("");
                city_cancel.setVisibility(View.GONE);
                searchRecyclerView.setVisibility(View.GONE);
                city_show_list.setVisibility(View.VISIBLE);
                if(cityType.equals("Outsett")||cityType.equals("Promotion")) {
                    // The segment control is only shown again in the departure modes, because
                    // arrival mode keeps it hidden.
                    mSegmentView.setVisibility(View.VISIBLE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard with HIDE_NOT_ALWAYS to close it after the search is
                // cancelled.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }
    public static boolean isEnglish(String charaString){
        if (TextUtils.isEmpty(charaString)){
            return false;
        }
        for (int i=0;i<charaString.length();i++){
            // Accepts only the code ranges 65–90 (A–Z) and 97–122 (a–z). Any digit, space or
            // non-ASCII character makes the result false, and empty text is false too, as checked
            // above.
            if (!((charaString.charAt(i) >= 65 && charaString.charAt(i) <= 90 ) || (charaString.charAt(i) >= 97 && charaString.charAt(i) <= 122))){
                return false;
            }

        }
        return true;
    }
    @Override
    public void onIndexChanged(String letter, int position) {
        mAdapter.scrollToSection(letter);
    }
    /**
     * 接收选择数据
     *
     * @param position
     * @param city
     */
    @Override
    public void dismiss(int position, CityBean city) {
        Intent intent =new Intent();
        // Mode 0 is MODE_PRIVATE. The choice is saved in the "home" preferences and also returned
        // in the result intent.
        SharedPreferences settings = getSharedPreferences("home", 0);
        SharedPreferences.Editor editor = settings.edit();
        intent.putExtra("city", city.getName());
        // Departure modes return the row's cityCode. In arrival mode cityCode holds the departure
        // key, so the destination's own code comes from getCode().
        if(cityType.equals("Outsett")||cityType.equals("Promotion")) {
            editor.putString("departCity", city.getCityCode());
            editor.putString("orgCity", city.getName());
            intent.putExtra("cityCode",city.getCityCode());
        }else  if(cityType.equals("Arrive")){
            editor.putString("arriveCity", city.getCode());
            editor.putString("dstCity", city.getName());
            intent.putExtra("cityCode",city.getCode());
        }
        editor.apply();
        // Result code 100 carries "city" (the name) and "cityCode".
        setResult(100,intent);
        CitySelectActivity.this.finish();
        // The listener is called after finish() is requested. It runs only if one was set through
        // setOnPickListener.
        if (null != mOnPickListener) {
            mOnPickListener.onPick(position, city);
        }

    }
    /**
     * 选择监听
     *
     * @param listener OnPickListener
     */
    public void setOnPickListener(OnPickListener listener) {
        this. mOnPickListener = listener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting stops the stored worker looper and drops any message still waiting there.
        mHandlerThread.quit();
        workHandler.removeCallbacks(null);
    }
}
