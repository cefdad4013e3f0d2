/*
 * Runs the launch screen: one second after start it sends a device and session touch request on a
 * worker thread, saves the returned session and login data in GarbeniaApplication, and routes to
 * MainActivity, PrivacyActivity or an update dialog. Worker threads post numeric codes to
 * myHandler, whose switch does all view work on the main thread. A successful touch also seeds
 * local city data, then getCity and getAirline fetch city and route lists and announce each
 * finished download through one shared broadcast Intent. Updates pass through update,
 * writeResponseBodyToDisk, installApk and hasInstalledSignature before reaching the system
 * installer.
 */
package com.garbenia.booking.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.bean.CityBean;
import com.garbenia.booking.bean.requestBean.CityRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.greendao.CityDBUtils;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.TochRequest;
import com.garbenia.booking.http.models.TochResponse;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.HttpUtils;
import com.garbenia.booking.utils.NetworkUtils;
import com.garbenia.booking.utils.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * RuntimePermissions lets WelcomeActivityPermissionsDispatcher wrap requestPermission in a
 * permission check and route the result back through onRequestPermissionsResult.
 */
@RuntimePermissions
public class WelcomeActivity extends AppCompatActivity {
    /**
     * One Intent is reused by updateIsCity and updateIsAirline, and extras accumulate on it. A
     * broadcast sent after both callbacks have run therefore carries both "citydownload" and
     * "airlinedownload". It is created on the seeding thread before getCity and getAirline are
     * called, which is why it is already set when their callbacks fire.
     */
    private Intent broadcast_intent;
    /**
     * Display size in pixels, read in onCreate and used only to build the hardware string of the
     * touch request.
     */
    private float screenHeight;
    private float screenWidth;
    private LinearLayout llTitle, llNetError, llWelcomeBg;
    private ImageButton ibBack;
    private ImageView ivRefresh;
    private TextView tvTitle;
    private String orgName, dstName, orgCode, dstCode, type, goTime, backtime;
    CityDBUtils cityDBUtils;
    /**
     * Mirrors response.isLogin() of the last successful touch request and is written on the worker
     * thread.
     */
    private boolean login = false;
    /**
     * shared参数存储
     */
    protected SharedPreferences mSharedPreferences;
    /**
     * Editor on the "launch" preferences. The worker thread stores the server's update status
     * under "update" through it. The same preferences supply "ssoKey", "accountId", "sessionKey"
     * and "agree".
     */
    protected SharedPreferences.Editor mEdit;
    /**
     * Download address from the last touch response's update status. update() replaces any value
     * that does not start with "http", including this empty default, with a fixed ApiConfig
     * address.
     */
    private String updateUrl = "";
    /**
     * Shown while the update downloads, dismissed when update() reports the result.
     */
    private ProgressDialog progressDialog;



    /**
     * Clears queued messages and drops myHandler. The pending delayed 200, and any result the
     * worker thread posts later, then no longer reach a destroyed activity, because the worker
     * reads the field and checks it for null before sending.
     */
    @Override
    protected void onDestroy() {
        if (myHandler != null) {
            myHandler.removeMessages(200);
            myHandler.removeMessages(1008);
            myHandler.removeMessages(100);
            myHandler.removeMessages(101);
            myHandler.removeMessages(102);
            myHandler.removeMessages(400);
            myHandler.removeMessages(401);
            myHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets the layout draw under the status bar. The title bar is then padded by the status
        // bar height so its contents stay below it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_welcome);
        llTitle = findViewById(R.id.ll_title);
        ibBack = findViewById(R.id.ib_back);
        ivRefresh = findViewById(R.id.img_refresh);
        llNetError = findViewById(R.id.ll_net_error);
        llWelcomeBg = findViewById(R.id.ll_welcome_bg);
        tvTitle = findViewById(R.id.tv_title);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);//获取状态栏高度
        llTitle.setPadding(0, statusBarHeight, 0, 0);
        ibBack.setOnClickListener(view -> {
            finish();
        });
        // The refresh icon and the error area both retry the whole touch request.
        ivRefresh.setOnClickListener(view -> requestServer());
        llNetError.setOnClickListener(view -> requestServer());


        /**
         * 配置参数的存储位置
         */
        mSharedPreferences = getSharedPreferences("launch", Activity.MODE_PRIVATE);
        mEdit = mSharedPreferences.edit();
        /**
         * 判断是否需要询问权限
         */
        WelcomeActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(this);

        // When an existing task is brought to the front, the splash is started again with this
        // flag. Finishing at once means no delayed request is scheduled and no second MainActivity
        // is opened. The permission request above has already been issued by then.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        try {
            // Read before the delayed request so that TochRequest.setVersion sees it. getVersion
            // yields "" when the package lookup fails.
            GarbeniaApplication.version = getVersion();
            Log.i("log", "Product Model: " + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            // The field is set when the activity object is built, so this normally holds. Code 200
            // makes handleMessage call requestServer on the main thread 1000 ms later.
            if (myHandler != null) {
                myHandler.sendEmptyMessageDelayed(200, 1000); //1秒后进入请求
            }
            // Runs chmod 770 on the private files directory through changeFileModeByCmd, as a
            // separate process that is not waited on.
            String filePath = this.getFilesDir().getAbsolutePath();
            if (!TextUtils.isEmpty(filePath)) {
                changeFileModeByCmd(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without a network it shows the error layout at once and starts no thread. Otherwise a worker
     * thread builds a TochRequest, sends it synchronously with HttpUtils.send and turns the
     * outcome into a code for myHandler: 1008 opens main, 400 offers an update, 401 forces one,
     * 102 shows the server's error text, and 101 reports an exception. Missing stored session
     * values go as "" or 0.
     */
    public void requestServer() {
        if (!NetworkUtils.isNetworkAvailable(this)) {//没联网
            llTitle.setVisibility(View.VISIBLE);
            llNetError.setVisibility(View.VISIBLE);
            llWelcomeBg.setBackgroundColor(Color.WHITE);
            tvTitle.setText("连接失败！");
        } else {
            new Thread() {
                @Override
                public void run() {
                    // getCpuName returns null when /proc/cpuinfo cannot be read. Substituting ""
                    // keeps the text "null" out of the hardware string.
                    String model = getCpuName();
                    if(model==null){
                        model="";
                    }
                    Message message = new Message();
                    TochRequest request = new TochRequest();
                    request.setOs("android;" + android.os.Build.MODEL + ";" + android.os.Build.VERSION.RELEASE);
                    request.setVersion(GarbeniaApplication.version);
                    request.setLocale("zh_CN");
                    // Example: CPU name "AArch64 Processor rev 4", 3882320 kB of memory and a
                    // 1080x1920 display give "AArch64 Processor rev 4;3882320k;Y=1080.0,X=1920.0".
                    // The float sizes print with ".0", and the width follows "Y=".
                    request.setHardware(model + ";" + getmem_TOLAL() + "k;" + "Y=" + screenWidth + ",X=" + screenHeight);
                    request.setSsoKey(mSharedPreferences.getString("ssoKey", ""));
                    request.setAccountId(mSharedPreferences.getInt("accountId", 0));
                    request.setSessionKey(mSharedPreferences.getString("sessionKey", ""));
                    TochResponse response = new TochResponse();
                    try {
                        response = (TochResponse) HttpUtils.send(request, response, ServletName.TOUCH_SERVLET);
                        if (response.isOk()) {
                            Log.d("devuser", "Touch请求");
                            // Default code, kept when the response has no update status.
                            message.what = 1008;
                            if(response.getUpdateStatus()!=null){
                                updateUrl = response.getUpdateStatus().getUpdateUrl();
                                mEdit.putString("update",response.getUpdateStatus().getUpdateStatus());
                                mEdit.apply();
                                // Maps the status: "canUpdate" to 400, "mustUpdate" to 401, and
                                // any other value to 1008.
                                if("canUpdate".equals(response.getUpdateStatus().getUpdateStatus())){
                                    //可更新
                                    message.what=400;

                                }else if("mustUpdate".equals(response.getUpdateStatus().getUpdateStatus())){
                                    //强制更新
                                    message.what=401;

                                }else {
                                    message.what=1008;
                                }
                            }
                            // Session keys are stored before the city requests start, because
                            // getCity and getAirline read session.sessionKey.
                            GarbeniaApplication.session.safeKey = response.getSafeKey();
                            GarbeniaApplication.session.sessionKey = response.getSessionKey();
                            if (response.isLogin()) {
                                GarbeniaApplication.sLoginInfo.setLogin(true);
                            } else {
                                GarbeniaApplication.sLoginInfo.setLogin(false);
                            }
                            login = response.isLogin();
                            if (login) {
                                // Auth and user name are written only on login, so a logged-out
                                // response leaves earlier values in place.
                                GarbeniaApplication.dataSession.auth = response.isAuth() ? "isOK" : "";
                                GarbeniaApplication.session.name = response.getUserName();
                            }
                            // For update codes, the privacy check moves to the dialog's "later"
                            // button (400) or is never reached (401). Otherwise a user without
                            // "agree" is sent to PrivacyActivity and this activity finishes. The
                            // 1008 message sent afterwards is then dropped, because handleMessage
                            // returns while isFinishing().
                            if (message.what != 400 && message.what != 401) {
                                if (!mSharedPreferences.getBoolean("agree", false)) {
                                    //没有同意协议
                                    Intent intent = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                            //开启创建子线程,数据库操作放在子线程

                            new Thread() {
                                // Keeps database work off the main thread. The order matters:
                                // cityDBUtils and broadcast_intent must exist before getCity and
                                // getAirline are called, since their callbacks use both.
                                public void run() {
                                    cityDBUtils = new CityDBUtils(WelcomeActivity.this);
                                    broadcast_intent = new Intent();
                                    broadcast_intent.setPackage(getPackageName());
                                    broadcast_intent.setAction("com.city.broadcastereceiver");
                                    SharedPreferences sharedPreferences;
                                    SharedPreferences.Editor editor;
                                    // Every successful touch removes "IsVerified" and sets
                                    // "IsFirstEnter" to "true" in "IsShowVerified". commit writes
                                    // synchronously, which blocks only this worker thread.
                                    sharedPreferences = WelcomeActivity.this.getSharedPreferences("IsShowVerified", Context.MODE_PRIVATE);
                                    editor = sharedPreferences.edit();
                                    editor.remove("IsFirstEnter");
                                    editor.remove("IsVerified");
                                    editor.putString("IsFirstEnter", "true");
                                    editor.commit();
                                    // Seeds from the daoSession CityBean table only when both the
                                    // "City" and the "Airline-Cities" queries come back empty. If
                                    // either type already has rows, the copy is skipped.
                                    if (cityDBUtils.queryAllCityByCityAndAirlineTypee("City").size() == 0 &&
                                            cityDBUtils.queryAllCityByCityAndAirlineTypee("Airline-Cities").size() == 0) //进来第一次时collection表没有数据才执行
                                    {
                                        // loadAll reads the whole table into memory; each row is
                                        // then passed to cityDBUtils.insertCity one at a time.
                                        List<CityBean> cities = ((GarbeniaApplication) getApplication()).daoSession.getCityBeanDao().loadAll();
                                        for (int i = 0; i < cities.size(); i++) {
                                            CityBean city = cities.get(i);
                                            cityDBUtils.insertCity(city);
                                        }
                                    }
                                    // Both requests are queued asynchronously. Their callbacks run
                                    // on OkHttp threads and may finish in either order.
                                    getCity();
                                    getAirline();
                                }
                            }.start();
                        } else {
                            // The server's error text becomes the title shown in case 102.
                            message.what = 102;
                            message.obj = response.getErrorMsg();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception thrown in the block, including one from HttpUtils.send,
                        // replaces the code with 101, the connection failure screen.
                        message.what = 101;
                    }
                    // The field is read once into a local, so onDestroy nulling it between the
                    // check and the send cannot break the send.
                    Handler handler = myHandler;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            }.start();
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so messages run on the main looper. The isFinishing guard drops results that arrive
     * after finish(), for example after PrivacyActivity was opened. Codes 101 and 102 show the
     * same error layout and differ only in the title.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 101:
                    llTitle.setVisibility(View.VISIBLE);
                    llNetError.setVisibility(View.VISIBLE);
                    llWelcomeBg.setBackgroundColor(Color.WHITE);
                    tvTitle.setText("连接失败！");
                    break;
                case 200:
                    requestServer();
                    break;
                case 1008:
                    jompToMain();
                    break;
                case 400:
                    // Optional update, not cancelable. "Later" dismisses the dialog and opens
                    // PrivacyActivity or MainActivity depending on "agree". "Update now" shows a
                    // non-cancelable progress dialog, stored in progressDialog, and calls update.
                    AlertDialog alertDialog1 = new AlertDialog.Builder(WelcomeActivity.this).setTitle("版本检查").setMessage("发现新版本，是否现在更新？").
                            setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!mSharedPreferences.getBoolean("agree", false)) {
                                        //没有同意协议
                                        Intent intent = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        jompToMain();
                                    }
                                }
                            }).setCancelable(false).
                            setPositiveButton("现在更新", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog = new ProgressDialog(WelcomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setTitle("提示");
                                    progressDialog.setMessage("正在下载新版本...");
                                    progressDialog.show();
                                    update(updateUrl);
                                }
                            }).show();
                    break;
                case 401:
                    // Forced update: only the update button is offered and the dialog cannot be
                    // cancelled. No path in this activity opens MainActivity after this download.
                    AlertDialog alertDialog = new AlertDialog.Builder(WelcomeActivity.this).setTitle("版本检查").setMessage("发现新版本，是否现在更新？").
                            setCancelable(false).setPositiveButton("现在更新", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog = new ProgressDialog(WelcomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setTitle("提示");
                                    progressDialog.setMessage("正在下载新版本...");
                                    progressDialog.show();
                                    update(updateUrl);
                                }
                            }).show();
                    break;
                case 102:
                    llTitle.setVisibility(View.VISIBLE);
                    llNetError.setVisibility(View.VISIBLE);
                    llWelcomeBg.setBackgroundColor(Color.WHITE);
                    tvTitle.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Posts the session key as JSON and merges four city lists (domestic and international,
     * ordinary and hot) into cityDBUtils. Each record's unique id is its list name plus its city
     * code; for example, "SHA" in domestic hotCities becomes "domestic-hotCitiesSHA". A record is
     * inserted only when no row has that id, so existing rows are never overwritten. Hot lists get
     * isAirline "1" and ordinary lists "0". updateIsCity broadcasts after any HTTP response;
     * onFailure sends nothing.
     */
    public void getCity() {
        CityRequest cityRequest = new CityRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String requestJson = gson.toJson(cityRequest);
//申明给服务端传递一个json串
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);
//创建一个请求对象
        Request request = new Request.Builder()
                .url(ApiConfig.url("https://m.airline.example//emp/app/zh_CN/home/queryAirport.html"))//post提交
                .post(requestBody)
                .build();
//发送请求获取响应
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // A new client is built for each call, with a 15 s connect timeout and 20 s read and write
        // timeouts.
        OkHttpClient client = builder.build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //判断请求是否成功
                if (response.code() == 200) {
                    // string() reads the whole body and closes it. Non-200 responses are closed in
                    // the else branch instead.
                    String bodyStr = response.body().string();
                    JsonObject cityJson = new JsonParser().parse(bodyStr).getAsJsonObject();
                    // "ok" must be a JSON boolean. The toString of a JSON string "true" keeps its
                    // quotes, and Boolean.valueOf on that text is false.
                    Boolean ok = Boolean.valueOf(cityJson.get("ok").toString());
                    if (ok) {
                        // Runs once per successful response over the whole "City" type, before any
                        // of the new rows (all with isChange "1") are inserted.
                        cityDBUtils.updateIsChangeByCityAndAirlineType("City");
                        JsonObject domesticObj = cityJson.getAsJsonObject("domestic");
                        JsonArray domesticCities = domesticObj.getAsJsonArray("cities");
                        for (JsonElement domesticCityJson : domesticCities) {
                            CityBean domesticCityModel = gson.fromJson(domesticCityJson, CityBean.class);
                            domesticCityModel.setUniqueId("domestic-cities" + domesticCityModel.getCityCode());
                            domesticCityModel.setIsAirline("0");
                            domesticCityModel.setCityType("domestic-cities");
                            domesticCityModel.setCityAndAirlineType("City");
                            domesticCityModel.setIsChange("1");
                            // Two spellings in the domestic ordinary list are rewritten to
                            // "changchun" and "changsha"; the other lists are not touched.
                            // getSpell() must be non-null here.
                            if (domesticCityModel.getSpell().equals("zhangchun")) //特殊数据需要修改
                            {
                                domesticCityModel.setSpell("changchun");
                            }
                            if (domesticCityModel.getSpell().equals("zhangsha")) {
                                domesticCityModel.setSpell("changsha");
                            }
                            // Looks up the unique id set just above to decide whether to insert.
                            List<CityBean> cityBeans = cityDBUtils.queryAllCityByUniqueId(domesticCityModel);
                            if (cityBeans.size() == 0) {
                                cityDBUtils.insertCity(domesticCityModel);
                            }
                        }
                        JsonArray domesticHotCities = domesticObj.getAsJsonArray("hotCities");
                        for (JsonElement domesticHotCityJson : domesticHotCities) {
                            CityBean domesticHotCityModel = gson.fromJson(domesticHotCityJson, CityBean.class);
                            domesticHotCityModel.setUniqueId("domestic-hotCities" + domesticHotCityModel.getCityCode());
                            domesticHotCityModel.setIsAirline("1");
                            domesticHotCityModel.setCityType("domestic-hotCities");
                            domesticHotCityModel.setCityAndAirlineType("City");
                            domesticHotCityModel.setIsChange("1");
                            List<CityBean> cityBeans = cityDBUtils.queryAllCityByUniqueId(domesticHotCityModel);
                            if (cityBeans.size() == 0) {
                                cityDBUtils.insertCity(domesticHotCityModel);
                            }
                        }
                        JsonObject internationalObj = cityJson.getAsJsonObject("international");
                        JsonArray internationalCities = internationalObj.getAsJsonArray("cities");
                        for (JsonElement internationalCityJson : internationalCities) {
                            CityBean internationalCityModel = gson.fromJson(internationalCityJson, CityBean.class);
                            internationalCityModel.setUniqueId("international-cities" + internationalCityModel.getCityCode());
                            internationalCityModel.setIsAirline("0");
                            internationalCityModel.setCityType("international-cities");
                            internationalCityModel.setCityAndAirlineType("City");
                            internationalCityModel.setIsChange("1");
                            List<CityBean> cityBeans = cityDBUtils.queryAllCityByUniqueId(internationalCityModel);
                            if (cityBeans.size() == 0) {
                                cityDBUtils.insertCity(internationalCityModel);
                            }
                        }
                        JsonArray internationalHotCities = internationalObj.getAsJsonArray("hotCities");
                        for (JsonElement internationalHotCityJson : internationalHotCities) {
                            CityBean internationalHotCityModel = gson.fromJson(internationalHotCityJson, CityBean.class);
                            internationalHotCityModel.setUniqueId("international-hotCities" + internationalHotCityModel.getCityCode());
                            internationalHotCityModel.setIsAirline("1");
                            internationalHotCityModel.setCityType("international-hotCities");
                            internationalHotCityModel.setCityAndAirlineType("City");
                            internationalHotCityModel.setIsChange("1");
                            List<CityBean> cityBeans = cityDBUtils.queryAllCityByUniqueId(internationalHotCityModel);
                            if (cityBeans.size() == 0) {
                                cityDBUtils.insertCity(internationalHotCityModel);
                            }
                        }
                    }

                } else {
                    response.close();
                }
                // Reached for every 200 response whether or not "ok" was true, and for non-200
                // ones. A parse exception thrown earlier skips the broadcast.
                Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>");
                //广播通知城市数据已下载
                updateIsCity();

            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });

    }


    /**
     * Uses the same request pattern as getCity. "cityAirlines" maps each city code to an object
     * whose "cities" array lists entries. Each entry's cityCode is overwritten with the map key,
     * and its unique id becomes "Airline-Cities" + key + its code; for example, key "PEK" with
     * code "SHA" gives "Airline-CitiesPEKSHA". Unlike getCity, this broadcasts only when "ok" is
     * true and the map was read without a JSONException.
     */
    public void getAirline() {
        CityRequest cityRequest = new CityRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String requestJson = gson.toJson(cityRequest);
//申明给服务端传递一个json串
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);
//创建一个请求对象
        Request request = new Request.Builder()
                .url(ApiConfig.url("https://m.airline.example//emp/app/zh_CN/home/getAirline.html"))//post提交
                .post(requestBody)
                .build();
//发送请求获取响应
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //判断请求是否成功
                if (response.code() == 200) {
                    String bodyStr = response.body().string();
                    JsonObject airLineCityJson = new JsonParser().parse(bodyStr).getAsJsonObject();
                    Boolean ok = Boolean.valueOf(airLineCityJson.get("ok").toString());
                    if (ok) {
                        cityDBUtils.updateIsChangeByCityAndAirlineType("Airline-Cities");
                        JsonObject cityAirlinesObj = airLineCityJson.getAsJsonObject("cityAirlines");
                        try {

                            // Converts to org.json's JSONObject only to iterate the keys. Each
                            // value is turned back into JSON text and parsed again with Gson.
                            JSONObject cityAirlinesJSONObj = new JSONObject(cityAirlinesObj.toString());
                            Iterator<String> it = cityAirlinesJSONObj.keys();
                            while (it.hasNext()) {
                                String key = it.next(); //获取城市编号剩下是数据
                                String value = cityAirlinesJSONObj.get(key).toString();
                                JsonObject cityObj = new JsonParser().parse(value).getAsJsonObject();
                                JsonArray cities = cityObj.getAsJsonArray("cities");
                                // Keys whose object has no "cities" array are skipped.
                                if (cities != null) {
                                    for (JsonElement element : cities) {
                                        CityBean collectionAirlineModel = gson.fromJson(element, CityBean.class);
                                        collectionAirlineModel.setCityCode(key);
                                        collectionAirlineModel.setCityAndAirlineType("Airline-Cities");
                                        collectionAirlineModel.setIsChange("1");
                                        collectionAirlineModel.setUniqueId("Airline-Cities" + key + collectionAirlineModel.getCode());
                                        List<CityBean> cityBeans = cityDBUtils.queryAllCityByUniqueId(collectionAirlineModel);
                                        if (cityBeans.size() == 0) {
                                            cityDBUtils.insertCity(collectionAirlineModel);
                                        }
                                    }
                                }
                            }
                            Log.e("TAG", "**********************");

                            //广播通知航线数据已下载
                            updateIsAirline();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    response.close();
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Both OkHttp callbacks write extras to the shared broadcast_intent and may run on different
     * threads. Locking on the activity keeps each putExtra together with its send. setPackage
     * limits delivery to receivers in this app.
     */
    private synchronized void updateIsCity() {
        broadcast_intent.putExtra("citydownload", "true");
        sendBroadcast(broadcast_intent);
    }

    /**
     * Uses the same lock as updateIsCity. If getCity has already finished, this broadcast also
     * carries "citydownload".
     */
    private synchronized void updateIsAirline() {

        broadcast_intent.putExtra("airlinedownload", "true");
        sendBroadcast(broadcast_intent);
    }

    /**
     * Opens MainActivity and finishes, so Back does not return to the splash.
     */
    public void jompToMain() {
        Intent viewIntent = new Intent();
        viewIntent.setClass(WelcomeActivity.this, MainActivity.class);
        startActivity(viewIntent);
        finish();

    }

    /**
     * 获取CPU名字
     *
     * @return
     */
    public static String getCpuName() {
        // Reads only the first line of /proc/cpuinfo and returns the text after the first colon
        // and its following whitespace. For example, "Processor\t: AArch64 Processor rev 4" splits
        // into two parts and the second, "AArch64 Processor rev 4", is returned. Returns null when
        // the file cannot be opened or read.
        FileReader fr = null;
        BufferedReader br = null;
        String text = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            if (fr != null) {
                br = new BufferedReader(fr);
                if (br != null) {
                    String[] array = br.readLine().split(":\\s+", 2);
                    for (int i = 0; i < array.length; i++) {

                    }
                    text = array[1];
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭资源
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;

    }

    /**
     * 获取系统总内存
     */
    public static long getmem_TOLAL() {

        // Parses the first line of /proc/meminfo as the total memory in kB. For example, in
        // "MemTotal:        3882320 kB" the text between ':' at index 8 and the first 'k' trims to
        // "3882320", which is parsed as an int and returned as a long. The first line must contain
        // ':' followed later by 'k'.
        String path = "/proc/meminfo";// /系统内存信息文件
        String firstLine = null;// 读取到的第一行
        int totalRam = 0;// 系统总内存，单位是KB
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String str = br.readLine();// 读取meminfo第一行，系统总内存大小
            if (str != null) {
                firstLine = str;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // beginIndex
        int begin = firstLine.indexOf(':');
        // endIndex
        int end = firstLine.indexOf('k');
        // 截取字符串信息

        firstLine = firstLine.substring(begin + 1, end).trim();

        totalRam = Integer.parseInt(firstLine);
        return totalRam;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public String getVersion() {

        // Looks up this package's versionName with flags 0 and returns "" on any exception.
        try {
            PackageInfo pkgInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            return pkgInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 修改文件权限为770
     *
     * @param fielPath
     */
    public void changeFileModeByCmd(String fielPath) {
        // Starts chmod as a child process without waiting for it. The exit status and output are
        // never read; only a failure to start it is logged.
        String[] cmds = new String[]{"chmod", "770", fielPath};
        ProcessBuilder builder = new ProcessBuilder(cmds);
        try {

            builder.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads on an io thread, writes the file on a new thread inside map, and reports on the
     * main thread. On true it calls installApk; on false or onError it dismisses the progress
     * dialog and shows a toast. For example, an empty updateUrl fails startsWith("http") and falls
     * back to the fixed ApiConfig address.
     */
    private void update(String updateUrl) {
        if (!updateUrl.startsWith("http")) {
            updateUrl = ApiConfig.url("http://bbs.download.example/app-debug.apk");
        }
        Observable<ResponseBody> o = APIFactory.getInstance().getApiService().downloadFile(updateUrl);//传入请求地址
        o.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) throws Exception {
                        return writeResponseBodyToDisk(responseBody);
                    }


                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (result) {
                            Toast.makeText(WelcomeActivity.this, "新版本下载完成", Toast.LENGTH_SHORT).show();
                            //下载完成后后开始请求系统的安装页面
                            installApk();
                        } else {
                            Toast.makeText(WelcomeActivity.this, "下载失败，请退出重试或到应用市场下载！", Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WelcomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Overwrites garbenia.apk in the app's external files directory in 2000-byte chunks. Returns
     * false on any exception. It runs off the main thread, so the toast goes through
     * runOnUiThread.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            // installApk reads this same path, so the two must stay in step.
            File file = new File(getExternalFilesDir(null) + File.separator + "garbenia" + ".apk");

            InputStream is = null;
            byte[] buf = new byte[2000];
            FileOutputStream fos = null;
            try {
                is = body.byteStream();
                fos = new FileOutputStream(file);
                while (true) {
                    int read = is.read(buf);
                    if (-1 == read) {
                        break;
                    }
                    fos.write(buf, 0, read);
                }
                // If a close in the finally block throws, that exception replaces the pending
                // return true and the outer catch turns the result into false.
                fos.flush();
                // 下载完成
                runOnUiThread(() -> Toast.makeText(WelcomeActivity.this, "下载成功", Toast.LENGTH_SHORT).show());
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装APK
     */
    private void installApk() {
        // 获取下载后的安装包
        File apkfile = new File(getExternalFilesDir(null) + File.separator + "garbenia" + ".apk");
        // If no file is present, nothing happens and no message is shown.
        if (!apkfile.exists()) {
            return;
        }
        // A package that fails the package-name and signature check is deleted, and the same toast
        // as a failed download is shown.
        if (!hasInstalledSignature(apkfile)) {
            apkfile.delete();
            Toast.makeText(WelcomeActivity.this, "下载失败，请退出重试或到应用市场下载！", Toast.LENGTH_SHORT).show();
            return;
        }
        // 自动安装应用
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.garbenia.booking" + ".fileProvider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean hasInstalledSignature(File apkfile) {
        // getPackageArchiveInfo returns null for a file that cannot be parsed as a package. The
        // check requires at least one signature and the same package name as the running app. The
        // installed signatures must then equal the archive's element by element, in the same order
        // and count.
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Forwards the result so the dispatcher can invoke requestPermission once
     * WRITE_EXTERNAL_STORAGE is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }
    /**
     * The dispatcher asks for WRITE_EXTERNAL_STORAGE from onCreate and calls this method when the
     * permission is granted. The body does nothing more.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void requestPermission(){}
}
