/*
 * Home screen of a flight-booking app: the user picks an origin, a destination and dates, and the
 * screen then opens NewFlightListActivity with them as extras. onCreate may show a privacy prompt,
 * starts push, re-checks a stored login token and requests the route list and the country list
 * through BasicAsyncTask, whose replies all come back to handlePostedJsonRs keyed by a tag string.
 * The "line" reply fills allLines and originLines and starts location; LocationReceiver then
 * preselects the origin city. Calendar and login screens report back through onActivityResult by
 * request code. onResume starts an update check and a banner timer, both posting to one Handler by
 * message code.
 */
package com.garbenia.booking.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garbenia.booking.PrivacyAgreementActivity;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.R;
import com.garbenia.booking.config.JApplication;
import com.garbenia.booking.model.CountryNew;
import com.garbenia.booking.model.CountryNewOut;
import com.garbenia.booking.model.KeyValue;
import com.garbenia.booking.model.LineInfo;
import com.garbenia.booking.model.UpdateInfo;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.UpdateUtils;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.CalendarSelectActivity;
import com.garbenia.booking.ui.CitySelectorDialog2;
import com.garbenia.booking.ui.NewDynamicInfoQuery;
import com.garbenia.booking.ui.OrderListActivity;
import com.garbenia.booking.ui.PersonalCenterActivity;
import com.garbenia.booking.ui.additional.AddChild_CheckTripActivity;
import com.garbenia.booking.ui.additional.AddPackageInputActivity_AddService;
import com.garbenia.booking.ui.additional.AddService_CheckTripActivity;
import com.garbenia.booking.ui.chat.ChatActivity;
import com.garbenia.booking.ui.login.LoginActivity;
import com.garbenia.booking.ui.verification.TicketVerificationWaysActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button, as the BasicAsyncTask result listener and as
 * the selection callback of CitySelectorDialog2, so all user and network events for this screen
 * meet in the methods below.
 */
public class MainActivity2 extends FragmentActivity implements
        BasicAsyncTask.OnPostedJsonRsListener,
        OnClickListener,
        CitySelectorDialog2.GridLineSelectListener {
    /**
     * Route-list endpoint, requested from onCreate, by the origin button when no routes have
     * loaded yet, and by QueryLinesTask.
     */
    public static final String LINE_QUERY_URL = HttpClientUtil.BASEURL
            + "/GetFlightLine";
    public LocationClient locationClient = null;
    public BDLocationListener locationListener = null;
    /**
     * Set after the first "line" reply creates the location client, so a repeated route reply (for
     * example from an origin-button retry) does not create and start a second client.
     */
    private boolean locationStarted;
    private TimerTask slideTask;
    private Timer slideTimer;
    /**
     * Airport codes of the chosen cities; null means not chosen yet, and the search button, the
     * destination button and the location code all test for that null.
     */
    private String originCode;
    private String destCode;
    /**
     * Held in the pattern "yyyy-MM-dd E" (date plus weekday), the same pattern every parse and
     * format in this class uses.
     */
    private String departDate;
    private View originButton;
    private View destButton;
    private View swapButton;
    private View departDateButton;
    private View returnDateButton;
    private TextView originText;
    private TextView destText;
    private TextView departDateText;
    private TextView returnDateText;
    private Button searchButton;
    private ViewPager bannerPager;
    /**
     * Banner page counter shared by the timer thread and the main-thread handler, so both touch it
     * only while synchronized on the activity.
     */
    private int slideIndex = 0;
    private UpdateInfo updateInfo;
    /**
     * Caps the route re-requests made from the origin button at five per activity.
     */
    private int retryCount = 0;
    private String loginUrl = HttpClientUtil.BASEURL + "/Login";
    private String countryListUrl = HttpClientUtil.BASEURL + "/CountryListQuery";
    private String updateUrl = ApiConfig.url("http://www.airline.example/apk/UpdateNew.xml");
    /**
     * Created while the activity is constructed on the main thread, so messages posted by the
     * timer and the update thread are handled on the UI thread, where touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 200 comes from the banner timer: show the current page, then advance the
            // counter for the next tick.
            if (msg.what == 200) {
                synchronized (MainActivity2.this) {
                    bannerPager.setCurrentItem(slideIndex);
                    slideIndex++;
                }
            }
            // Code 111 comes from the update thread in onResume only after updateInfo has been
            // fetched without an exception.
            if (msg.what == 111) {
                String currentVersionName = UpdateUtils
                        .getVersionName(MainActivity2.this);
                // A negative result means the installed version is older; for example installed
                // "1.9" against offered "1.10" compares 9 with 10 and gives -1, so the update
                // dialog opens.
                int compare = compareVersionNames(currentVersionName, updateInfo
                        .getVersion());
                if (compare < 0) {
                    UpdateUtils.showUpdateDialog(MainActivity2.this,
                            updateInfo);
                }
            }
        }
    };
    private String originCnName;
    private String destCnName;
    private View chatButton;
    /**
     * 机票验证
     */
    private View ticketVerificationButton;
    //0 单程 1往返
    private int tripState = 1;
    /**
     * Empty string means no return date; the code tests it with TextUtils.isEmpty rather than for
     * null.
     */
    private String returnDate = "";
    /**
     * Either "start" or "arrive"; it is set just before a CitySelectorDialog2 opens and tells
     * onLineSelected which side the picked route fills.
     */
    private String selectType;
    /**
     * originLines holds one route per distinct origin code (the first one seen) for the origin
     * picker; allLines keeps every route; destLines is rebuilt from allLines each time the
     * destination button is pressed.
     */
    private List<LineInfo> originLines = new ArrayList<LineInfo>();
    private List<LineInfo> allLines = new ArrayList<LineInfo>();
    private List<LineInfo> destLines = new ArrayList<LineInfo>();
    private View dynamicInfoButton;
    private View addPackageButton;
    private View addChildButton;
    private View serviceButton;
    private View moreButton;
    private View personalCenterButton;

    @Override
    public void handlePostedJsonRs(JSONObject jsonRs, String tag) {
        if (!jsonRs.isNull("timeout")) {
            ViewTool.buildAlertDialog(MainActivity2.this, "网络异常");
            return;
        }
        if (!jsonRs.isNull("errorcode")) {
            // An error whose text contains "TCK过期" (TCK expired) silently marks the session as
            // needing login and drops the stored token; any other error is shown to the user as a
            // toast.
            if (jsonRs.optString("errordesc").contains("TCK过期")) {
                SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("needlogin", true);
                editor.remove("tck");
                editor.commit();
            } else {
                ViewTool.showToastMsg(MainActivity2.this,
                        jsonRs.optString("errordesc"));
            }
            return;
        }
        try {
            // "TCK" is the login re-check started in onCreate: the server returns a fresh token,
            // which replaces the stored one and clears the needlogin flag.
            if (tag.equals("TCK")) {
                if (jsonRs.isNull("errorcode")) {
                    SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("tck", jsonRs.getString("tck"));
                    editor.putBoolean("needlogin", false);
                    editor.commit();
                } else {
                    SharedPreferences sp = MainActivity2.this.getSharedPreferences("login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("needlogin", true);
                    editor.remove("tck");
                    editor.commit();
                }
            } else if (tag.equals("GetLocalName")) {
                // Reverse-geocode reply: each origin's Chinese city name is searched as a
                // substring of the province and of the city, for example "广州" inside "广州市". The
                // loop does not break, so the last matching origin wins.
                String status = jsonRs.getString("status");
                if (status.equals("OK")) {
                    String province;
                    String city;
                    province = jsonRs.getJSONObject("result")
                            .getJSONObject("addressComponent")
                            .getString("province");

                    city = jsonRs.getJSONObject("result")
                            .getJSONObject("addressComponent")
                            .getString("city");
                    for (int i = 0; i < originLines.size(); i++) {
                        LineInfo lineInfo = originLines.get(i);
                        String oricname = lineInfo.getOricname();
                        if (province.indexOf(oricname) != -1
                                || city.indexOf(oricname) != -1) {
                            originText.setText(lineInfo.getOricname());
                            originCode = lineInfo.getOri();
                            originCnName = lineInfo.getOricname();
                        }
                    }
                    // If nothing matched and no origin was set before, the origin falls back to
                    // CAN, shown as 广州.
                    if (originCode == null) {
                        originCode = "CAN";
                        originText.setText("广州");
                        originCnName = "广州";
                    }
                }
            } else if (tag.equals("line")) {
                // The lists are rebuilt only when the array is non-empty, so an empty reply keeps
                // whatever routes were loaded earlier. Each route goes into allLines, and into
                // originLines only if no earlier entry has the same origin code (a linear scan per
                // route).
                JSONArray lineInfos = jsonRs.getJSONArray("line");
                if (lineInfos.length() > 0) {
                    originLines.clear();
                    allLines.clear();
                    for (int i = 0; i < lineInfos.length(); i++) {
                        JSONObject lineInfo = lineInfos.getJSONObject(i);
                        LineInfo info = parseLineInfo(lineInfo);
                        allLines.add(info);
                        boolean contains = false;
                        for (int j = 0; j < originLines.size(); j++) {
                            if (originLines.get(j).getOri().equals(info.getOri())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            originLines.add(info);
                        }
                    }
                }
                // The location client uses battery-saving mode, a 5000 ms scan span, gcj02
                // coordinates and address lookup, because LocationReceiver matches city names
                // against the address string it gets back.
                if (!locationStarted) {
                    locationClient = new LocationClient(MainActivity2.this.getApplicationContext());
                    locationListener = new LocationReceiver();
                    locationClient.registerLocationListener(locationListener);
                    LocationClientOption option = new LocationClientOption();
                    option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                    option.setScanSpan(5000);
                    option.setCoorType("gcj02");
                    option.setIsNeedAddress(true);
                    locationClient.setLocOption(option);
                    locationClient.start();
                    locationStarted = true;
                }
            }

            // Country list reply, parsed with Gson. The four Chinese regions are placed first in a
            // fixed order, and server entries with those same names are skipped so they do not
            // appear twice.
            if (tag.equals("countryList")) {
                Log.e("-------", jsonRs.toString());
                CountryNewOut countryNewOut = ViewTool.getGsonInstance().fromJson(jsonRs.toString(), CountryNewOut.class);

                List<KeyValue> keyValueList = new ArrayList<>();
                List<KeyValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValue("中国", "CHN"));
                keyValues.add(new KeyValue("中国台湾", "TWN"));
                keyValues.add(new KeyValue("中国澳门", "MAC"));
                keyValues.add(new KeyValue("中国香港", "HKG"));
                if (countryNewOut != null) {
                    List<CountryNew> cnt = countryNewOut.getCnt();
                    for (int i = 0; i < cnt.size(); i++) {
                        keyValueList.add(new KeyValue(cnt.get(i).getCname(), cnt.get(i).getCodeoth()));
                    }
                }

                for (int i = 0; i < keyValueList.size(); i++) {
                    if (!keyValueList.get(i).getKey().equals("中国")
                            && !keyValueList.get(i).getKey().equals("中国澳门")
                            && !keyValueList.get(i).getKey().equals("中国台湾")
                            && !keyValueList.get(i).getKey().equals("中国香港")) {
                        keyValues.add(keyValueList.get(i));
                    }
                }
                // keyValues always holds at least the four fixed entries, so the shared list in
                // JApplication is replaced whenever this branch runs to this point.
                if (keyValues.size() > 0) {
                    JApplication.keyValues.clear();
                    JApplication.keyValues.addAll(keyValues);
                }
            }
        } catch (Exception e) {
            // A missing key or a wrong JSON type in any branch ends the handling of that reply
            // here, leaving the fields as they were before the failing step.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    //回程日期
                    returnDate = data.getStringExtra("date");
                    // A return date earlier than the departure date (compare result below zero) is
                    // rejected: the placeholder "单程可不选" (optional for one-way) is shown again and
                    // returnDate is cleared.
                    if (DateUtils.compare(DateUtils.parseStringToDate(returnDate, "yyyy-MM-dd E"),
                            DateUtils.parseStringToDate(departDate, "yyyy-MM-dd E")) < 0) {
                        Toast.makeText(this, "回程日期应当不小于出发日期", Toast.LENGTH_SHORT).show();
                        returnDateText.setText("单程可不选");
                        returnDate = "";
                        break;
                    }
                    // Display form is month and day, "M月d日"; the full "yyyy-MM-dd E" string stays
                    // in returnDate for the extras.
                    String returnText = DateUtils.parseDateToString(
                            DateUtils.parseStringToDate(returnDate, "yyyy-MM-dd E"), "M月d日");
                    returnDateText.setText(returnText);

                    // The flight list opens on its own only when origin, destination and departure
                    // are all filled; otherwise the user just sees the new date and continues by
                    // hand.
                    if (TextUtils.isEmpty(originCode)) {

                        break;
                    }
                    if (TextUtils.isEmpty(destCode)) {

                        break;
                    }
                    if (TextUtils.isEmpty(departDate)) {

                        break;
                    }
                    if (tripState == 0
                            || (tripState == 1 && !TextUtils.isEmpty(returnDate))) {
                        Intent intentx = new Intent(this, NewFlightListActivity.class);
                        intentx.putExtra("oriCode", originCode);
                        intentx.putExtra("destCode", destCode);
                        intentx.putExtra("tripState", tripState);
                        intentx.putExtra("startTime", departDate);
                        intentx.putExtra("backTime", returnDate);
                        intentx.putExtra("oriCnName", originCnName);
                        intentx.putExtra("destCnName", destCnName);
                        intentx.putExtra("state", "go");
                        startActivity(intentx);
                    }
                    break;
                case 200:
                    //出发日期
                    String dateText = null;
                    // The calendar returns "date" in single-date mode and "date1"/"date2" in
                    // two-date mode; the mode follows the "multible" extra that onClick sets when
                    // tripState is 1.
                    if (tripState == 0) {
                        departDate = data.getStringExtra("date");
                        dateText = DateUtils.parseDateToString(
                                DateUtils.parseStringToDate(departDate, "yyyy-MM-dd E"), "M月d日");
                        departDateText.setText(dateText);
                    } else {
                        departDate = data.getStringExtra("date1");
                        dateText = DateUtils.parseDateToString(
                                DateUtils.parseStringToDate(departDate, "yyyy-MM-dd E"), "M月d日");
                        departDateText.setText(dateText);
                        String returnDate1 = data.getStringExtra("date2");
                        // An empty second date means the user picked only a departure, so the
                        // return side goes back to the placeholder.
                        if (!TextUtils.isEmpty(returnDate1)) {
                            String backText = DateUtils.parseDateToString(
                                    DateUtils.parseStringToDate(returnDate1, "yyyy-MM-dd E"), "M月d日");
                            returnDateText.setText(backText);
                            returnDate = returnDate1;
                        } else {
                            returnDateText.setText("单程可不选");
                            returnDate = "";
                        }

                        if (!TextUtils.isEmpty(returnDate)
                                && DateUtils.compare(DateUtils.parseStringToDate(returnDate, "yyyy-MM-dd E"),
                                DateUtils.parseStringToDate(departDate, "yyyy-MM-dd E")) < 0) {
                            Toast.makeText(this, "回程日期应当不小于出发日期", Toast.LENGTH_SHORT).show();
                            returnDateText.setText("单程可不选");
                            returnDate = "";
                        }
                        // The trip type is derived from whether a valid return date survived the
                        // checks above: empty gives one-way (0), set gives round trip (1).
                        if (TextUtils.isEmpty(returnDate)) {
                            tripState = 0;
                        } else {
                            tripState = 1;
                        }
                    }

                    if (TextUtils.isEmpty(originCode)) {
                        break;
                    }
                    if (TextUtils.isEmpty(destCode)) {
                        break;
                    }
                    if (TextUtils.isEmpty(departDate)) {
                        break;
                    }

                    if (tripState == 0
                            || (tripState == 1 && !TextUtils.isEmpty(returnDate))) {
                        Intent intentx = new Intent(this, NewFlightListActivity.class);
                        intentx.putExtra("oriCode", originCode);
                        intentx.putExtra("destCode", destCode);
                        intentx.putExtra("tripState", tripState);
                        intentx.putExtra("startTime", departDate);
                        intentx.putExtra("backTime", returnDate);
                        intentx.putExtra("oriCnName", originCnName);
                        intentx.putExtra("destCnName", destCnName);
                        intentx.putExtra("state", "go");
                        startActivity(intentx);
                    }
                    // Reset to round trip so the next departure-calendar open again offers two
                    // dates, whatever was chosen this time.
                    tripState = 1;
                    break;
                case 555:
                    // Request 555 installs the package file that UpdateUtils downloaded.
                    UpdateUtils.installApk(UpdateUtils.file, this);
                    break;
                case 600:
                    // 600, 601, 101 and 100 come back from LoginActivity; after a successful login
                    // the user goes on to the screen they first asked for.
                    startActivity(new Intent(this, AddChild_CheckTripActivity.class));
                    break;
                case 601:
                    startActivity(new Intent(this, AddService_CheckTripActivity.class));
                    break;
                case 101:
                    startActivity(new Intent(this, PersonalCenterActivity.class));
                    break;
                case 100:
                    startActivity(new Intent(this, OrderListActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.swap_button:
                // Swap only when both cities are set, exchanging codes and display names together
                // so they stay paired.
                if (!TextUtils.isEmpty(originCode) && !TextUtils.isEmpty(destCode)) {
                    String oriTemp = originCode;
                    originCode = destCode;
                    destCode = oriTemp;
                    oriTemp = originCnName;
                    originCnName = destCnName;
                    destCnName = oriTemp;
                    originText.setText(originCnName);
                    destText.setText(destCnName);
                }
                break;
            case R.id.origin_button:
                // Without a connection the picker is not opened, because the route list may still
                // have to be fetched.
                if (!isNetworkAvailable(MainActivity2.this)) {
                    //提示--> 请先检查网络设置
                    Toast.makeText(this, "请先检查网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                // No routes yet: tell the user data is loading and request the routes again, at
                // most five times; the reply arrives under the "line" tag.
                if (originLines.size() <= 0) {
                    ViewTool.showToastMsg(MainActivity2.this, "数据读取中， 请稍后...");
                    if (retryCount < 5) {
                        originCode = null;
                        BasicAsyncTask bat = new BasicAsyncTask(
                                MainActivity2.this, "line");
                        bat.execute(LINE_QUERY_URL);
                        retryCount++;
                    }
                } else {
                    // Picking a new origin clears the destination, since the valid destinations
                    // depend on the origin.
                    selectType = "start";
                    destText.setText(R.string.switch_select_hint);
                    destCode = null;
                    destCode = null;
                    destText.setText("目的地");
                    if (originLines.size() > 0) {
                        CitySelectorDialog2 dialog = new CitySelectorDialog2(
                                originLines, selectType);
                        dialog.show(getFragmentManager(), null);
                    } else {
                        new QueryLinesTask().execute(LINE_QUERY_URL, null);
                    }
                }
                break;
            case R.id.flight_date_button:
                // In round-trip mode the calendar is asked for two dates with separate titles; the
                // result comes back as request 200.
                Intent intent = new Intent(this, CalendarSelectActivity.class);
                if (tripState == 1) {
                    intent.putExtra("multible", true);
                    intent.putExtra("title1", "去程日期");
                    intent.putExtra("title2", "回程日期");
                }
                startActivityForResult(intent, 200);
                break;
            case R.id.search_button:
                // The trip type is recomputed from the screen: one-way when the return text shows
                // the placeholder or no return date is held, otherwise round trip.
                tripState = returnDateText.getText().equals("单程可不选")
                        || TextUtils.isEmpty(returnDate) ? 0 : 1;
                // Checks run in order origin, destination, departure, return, and stop at the
                // first missing one with its own toast.
                if (originCode == null) {
                    Toast.makeText(this, "请选择出发城市", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (destCode == null) {
                    Toast.makeText(this, "请选择到达城市", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (departDate == null) {
                    Toast.makeText(this, "请选择出发日期", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (returnDate == null && tripState == 1) {
                    Toast.makeText(this, "请选择回程日期", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent tent = new Intent(this, NewFlightListActivity.class);
                tent.putExtra("oriCode", originCode);
                tent.putExtra("destCode", destCode);
                tent.putExtra("tripState", tripState);
                tent.putExtra("startTime", departDate);
                tent.putExtra("backTime", returnDate);
                tent.putExtra("oriCnName", originCnName);
                tent.putExtra("destCnName", destCnName);
                tent.putExtra("state", "go");
                startActivity(tent);
                break;
            case R.id.person_center:
                // A login is required first; request 101 then opens the personal center from
                // onActivityResult.
                if (ViewTool.needLogined(this)) {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivityForResult(i, 101);
                } else {
                    startActivity(new Intent(this, PersonalCenterActivity.class));
                }
                break;
            case R.id.return_date_button:
                Intent calenderIntent = new Intent(this, CalendarSelectActivity.class);
                startActivityForResult(calenderIntent, 201);
                break;
            case R.id.destination_button:
                // The destination list depends on the origin, so it cannot open before an origin
                // is chosen.
                if (originCode == null) {
                    Toast.makeText(this, "请先选择出发城市", Toast.LENGTH_SHORT).show();
                    break;
                }

                selectType = "arrive";
                destLines.clear();
                // Destinations are all routes whose origin code equals the chosen one; with none
                // found, no dialog opens.
                for (int i = 0; i < allLines.size(); i++) {
                    LineInfo info = allLines.get(i);
                    if (info.getOri().equals(originCode)) {
                        destLines.add(info);
                    }
                }
                if (destLines.size() > 0) {
                    CitySelectorDialog2 dialog = new CitySelectorDialog2(destLines, selectType);
                    dialog.show(getFragmentManager(), null);
                }
                break;
            case R.id.ticket_verification:
                //机票验证
                Intent verificationIntent = new Intent(this, TicketVerificationWaysActivity.class);
                startActivity(verificationIntent);
                break;
            case R.id.chat_button:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case R.id.dynamic_info_button:
                startActivity(new Intent(this, NewDynamicInfoQuery.class));
                break;
            case R.id.add_package_button:
                startActivity(new Intent(this, AddPackageInputActivity_AddService.class));
                break;
            case R.id.add_child_button:
                // Same login-then-continue pattern as the personal center, using request 600.
                if (ViewTool.needLogined(this)) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent1, 600);
                } else {
                    startActivity(new Intent(this, AddChild_CheckTripActivity.class));
                }
                break;
            case R.id.servicelayout:
                startActivity(new Intent(this, ServiceActivity.class));
                break;
            case R.id.moresetlayout:
                startActivity(new Intent(this, MoreActivity.class));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PermissionHelper.checkPermissions(MainActivity2.this);
        // The privacy prompt appears while the "PrivacyPolicy" key is not stored; only the start
        // button stores it, so the prompt returns on every launch until that button is pressed.
        SharedPreferences sp = getSharedPreferences("PrivacyPolicy", MainActivity2.this.MODE_PRIVATE);
        if (sp.getString("PrivacyPolicy", null) == null || sp.getString("PrivacyPolicy", null) == "") {
            getLayoutInflater();
            LayoutInflater local = LayoutInflater.from(this);
            View dialog = local.inflate(R.layout.privacy_framelayout, null, false);
            // 创建对话框
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(dialog.getContext()).create();
            // The dialog is shown before its window gets the full-screen size and the custom
            // layout, which replaces the default alert content; the buttons are looked up on the
            // dialog only after that layout is set.
            alertDialog.show();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;    //设置宽度
            lp.height = WindowManager.LayoutParams.FILL_PARENT;   //设置高度
            window.setAttributes(lp);
            window.setContentView(R.layout.privacy_framelayout);
            final android.app.AlertDialog dialog1 = alertDialog;
            Button peivacybtn = (Button) alertDialog.findViewById(R.id.peivacybtn);
            Button cookiebtn = (Button) alertDialog.findViewById(R.id.cookiebtn);
            Button tostartbtn = (Button) alertDialog.findViewById(R.id.tostartbtn);
            tostartbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences mySharedPreferences = getSharedPreferences("PrivacyPolicy", MainActivity2.this.MODE_PRIVATE);
                    //实例化SharedPreferences.Editor对象
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    //用putString的方法保存数据
                    editor.putString("PrivacyPolicy", "PrivacyPolicy");
                    //提交当前数据
                    editor.commit();
                    dialog1.dismiss();
                }
            });
            // These two buttons open agreement screens titled by the extra and leave the prompt
            // open.
            peivacybtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity2.this, PrivacyAgreementActivity.class);
                    intent.putExtra("title_string", "隐私条款");
                    startActivity(intent);
                }
            });
            cookiebtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity2.this, PrivacyAgreementActivity.class);
                    intent.putExtra("title_string", "示例公司客户Cookie声明");
                    startActivity(intent);
                }
            });
        }
        this.updateUrl = ApiConfig.url("http://www.airline.example/apk/UpdateNew.xml");
        bannerPager = (ViewPager) findViewById(R.id.banner_viewpager);
        originButton = this.findViewById(R.id.origin_button);
        originText = (TextView) findViewById(R.id.origin_text);
        departDateButton = this.findViewById(R.id.flight_date_button);
        departDateText = (TextView) findViewById(R.id.flight_date_text);
        swapButton = this.findViewById(R.id.swap_button);
        destButton = this.findViewById(R.id.destination_button);
        destText = (TextView) findViewById(R.id.destination_text);
        returnDateButton = (View) this.findViewById(R.id.return_date_button);
        returnDateText = (TextView) findViewById(R.id.return_date_text);
        ticketVerificationButton = (View) this.findViewById(R.id.ticket_verification);
        chatButton = (View) this.findViewById(R.id.chat_button);
        personalCenterButton = (View) this.findViewById(R.id.person_center);
        searchButton = (Button) this.findViewById(R.id.search_button);
        dynamicInfoButton = (View) this.findViewById(R.id.dynamic_info_button);
        addPackageButton = (View) this.findViewById(R.id.add_package_button);
        addChildButton = (View) this.findViewById(R.id.add_child_button);
        serviceButton = (View) this.findViewById(R.id.servicelayout);
        moreButton = (View) this.findViewById(R.id.moresetlayout);
        personalCenterButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        ticketVerificationButton.setOnClickListener(this);
        dynamicInfoButton.setOnClickListener(this);
        addPackageButton.setOnClickListener(this);
        addChildButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        originButton.setOnClickListener(this);
        destButton.setOnClickListener(this);
        departDateButton.setOnClickListener(this);
        returnDateButton.setOnClickListener(this);
        // The banner pager holds a single image page built in code.
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundResource(R.drawable.slide_one);
        List<View> views = new ArrayList<View>();
        views.add(imageView);
        ImagePagerAdapter adapter = new ImagePagerAdapter(views);
        bannerPager.setAdapter(adapter);
        bannerPager.setOffscreenPageLimit(3);
        //默认的出发日期
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);// 从第二天开始
        Date time = calendar.getTime();
        departDate = DateUtils.parseDateToString(time, "yyyy-MM-dd E");
        String dateText = DateUtils.parseDateToString(
                DateUtils.parseStringToDate(departDate, "yyyy-MM-dd E"), "M月d日");
        departDateText.setText(dateText);

        // Offline, only an alert is shown: no push start, no token check and no route request
        // happen on this launch.
        if (!isNetworkAvailable(this)) {
            //提示--> 请先检查网络设置
            new AlertDialog.Builder(this)
                    .setTitle("网络不可用")
                    .setMessage("网络连接失败，请检查网络设置")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            PushManager.startWork(MainActivity2.this.getApplicationContext(),
                    0, Utils.getMetaValue(MainActivity2.this, "api_key"));
            SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
            String tck = sharedPreferences.getString("tck", null);
            Map<String, Object> map = ViewTool.getParamsCon();
            map.put("tck", tck);
            map.put("op", "lg");
            // The token is re-checked only when one is stored; the reply is handled under "TCK".
            if (null != tck) {
                BasicAsyncTask bat = new BasicAsyncTask(MainActivity2.this, "TCK");
                bat.execute(loginUrl, map);
            }
            // Cleared so the location reply or the route matching can fill in the origin.
            originCode = null;
            BasicAsyncTask bat = new BasicAsyncTask(
                    MainActivity2.this, "line");
            bat.execute(LINE_QUERY_URL);
        }

        // The country list is a process-wide list in JApplication, so it is requested only while
        // that list is still empty.
        if (JApplication.keyValues == null || JApplication.keyValues.size() <= 0) {
            BasicAsyncTask bat = new BasicAsyncTask(MainActivity2.this, "countryList");
            bat.execute(countryListUrl);
        }
    }

    @Override
    protected void onPause() {
        // Timer and task are cancelled here and new ones are created in onResume, so only one
        // banner timer runs while the screen is visible.
        super.onPause();
        if (slideTask != null) {
            slideTask.cancel();
        }
        if (slideTimer != null) {
            slideTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The client exists only if a route reply arrived; listener and client are released before
        // the activity goes away.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handed to PermissionHelper, which made the request in onCreate.
        PermissionHelper.onRequestPermissionsResult(MainActivity2.this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateUrl = ApiConfig.url("http://www.airline.example/apk/UpdateNew.xml");
        // The update info is fetched off the main thread and handed to the handler as code 111;
        // any exception skips the message, so no version check happens on that resume.
        new Thread() {
            public void run() {
                try {
                    updateInfo = UpdateUtils
                            .getUpdateInfo(MainActivity2.this.updateUrl);
                    Message msg = new Message();
                    msg.what = 111;
                    handler.sendMessage(msg);
                } catch (Exception e) {

                }
            }

        }.start();
        // An "exit" extra ends the activity and the whole process.
        boolean exit = this.getIntent().getBooleanExtra("exit", false);
        if (exit) {
            finish();
            System.exit(0);
            return;
        }
        slideTimer = new Timer();
        // The first tick comes after 2000 ms and then one every 3000 ms; each tick wraps the
        // counter to 0 when it reaches 3 and asks the handler to show that page.
        slideTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (MainActivity2.this) {
                    if (slideIndex == 3) {
                        slideIndex = 0;
                    }
                }
                Message msg = new Message();
                msg.what = 200;
                handler.sendMessage(msg);
            }
        };
        slideTimer.scheduleAtFixedRate(slideTask, 2000, 3000);
        // Each return to this screen starts in round-trip mode.
        tripState = 1;
    }

    /**
     * Pages are ready-made views: a page is added to the pager when needed, the view itself serves
     * as the page key, and it is removed again by position.
     */
    class ImagePagerAdapter extends PagerAdapter {
        List<View> views;

        public ImagePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            String address = location.getAddrStr();
            String city = location.getCity();
            boolean chosen = originCode != null;
            for (int i = 0; !chosen && i < originLines.size(); i++) {
                LineInfo lineInfo = originLines.get(i);
                String oricname = lineInfo.getOricname();
                if ((address != null && address.indexOf(oricname) != -1)
                        || (city != null && city.indexOf(oricname) != -1)) {
                    originText.setText(lineInfo.getOricname());
                    originCode = lineInfo.getOri();
                    originCnName = lineInfo.getOricname();
                }
            }
            if (originCode == null) {
                originCode = "CAN";
                originText.setText("广州");
                originCnName = "广州";
            }
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }

    }

    /**
     * getString throws JSONException when a key is missing; both callers catch it, so one bad
     * route ends parsing of the rest of the array.
     */
    private LineInfo parseLineInfo(JSONObject lineInfo)
            throws JSONException {
        LineInfo info = new LineInfo();
        info.setOri(lineInfo.getString("ori"));
        info.setOricname(lineInfo.getString("oricname"));
        info.setOriename(lineInfo.getString("oriename"));
        info.setDest(lineInfo.getString("dest"));
        info.setDestcname(lineInfo.getString("destcname"));
        info.setDestename(lineInfo.getString("destename"));
        return info;
    }

    /**
     * Compares dotted versions part by part, treating a missing part as "0", so "1.2" equals
     * "1.2.0". Parts are compared as longs when both parse, otherwise as strings: "1.0a" against
     * "1.0b" compares "0a" with "0b". The first unequal part decides the sign.
     */
    private static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                long x = Long.parseLong(sa);
                long y = Long.parseLong(sb);
                c = x < y ? -1 : (x == y ? 0 : 1);
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // 网络连接判断
    private boolean isNetworkAvailable(Context context) {
        // True only when an active network exists, reports connected, and its state is CONNECTED.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLineSelected(LineInfo lineInfo) {
        if (selectType.equals("start")) {
            originText.setText(lineInfo.getOricname());
            originCode = lineInfo.getOri();
            originCnName = lineInfo.getOricname();
            return;
        }
        if (selectType.equals("arrive")) {
            destText.setText(lineInfo.getDestcname());
            destCode = lineInfo.getDest();
            destCnName = lineInfo.getDestcname();
        }
    }

    public void stopLocating() {
    }

    /**
     * params[0] is the URL and params[1] an optional parameter map; the request runs in the
     * background and the reply is parsed on the main thread the same way as the "line" tag, but
     * without starting location.
     */
    class QueryLinesTask extends AsyncTask<Object, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            String url = (String) params[0];
            Map<String, Object> paramsMap = (Map<String, Object>) params[1];
            return HttpClientUtil.queryJsonRs(url, paramsMap, MainActivity2.this);
        }

        @Override
        protected void onPostExecute(JSONObject jsonRs) {
            try {
                boolean isSucc = jsonRs.isNull("timeout");
                if (!isSucc) {
                    ViewTool.buildAlertDialog(MainActivity2.this, "网络异常");
                    return;
                }
                JSONArray lineInfos = jsonRs.getJSONArray("line");
                if (lineInfos.length() > 0) {
                    originLines.clear();
                    allLines.clear();
                    for (int i = 0; i < lineInfos.length(); i++) {
                        JSONObject lineInfo = lineInfos.getJSONObject(i);
                        LineInfo info = parseLineInfo(lineInfo);
                        allLines.add(info);
                        boolean contains = false;
                        for (int j = 0; j < originLines.size(); j++) {
                            if (originLines.get(j).getOri()
                                    .equals(info.getOri())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            originLines.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                CitySelectorDialog2 dialog = new CitySelectorDialog2(originLines, selectType);
                dialog.show(MainActivity2.this.getFragmentManager(), null);
            }

        }
    }
}
