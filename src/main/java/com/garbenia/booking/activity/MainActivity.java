/*
 * Hosts the app's four main tabs as fragments stacked in one container and switches between them
 * by hiding all of them and showing one. A RadioGroup drives the switch, and showFragment keeps
 * the checked button and the visible fragment in step. The class also exposes its latest instance
 * through a static accessor and turns two back presses within two seconds into a process exit. On
 * each resume it asks the member-info API whether a phone number still needs binding and, if so,
 * shows a dialog that cannot be cancelled. getCity and getAirline post the session key to two
 * endpoints in turn, and getCity replaces the stored city rows before it starts getAirline.
 */
package com.garbenia.booking.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.bean.CityBean;
import com.garbenia.booking.bean.HotCityBean;
import com.garbenia.booking.bean.MemInfoBean;
import com.garbenia.booking.bean.requestBean.CityRequest;
import com.garbenia.booking.fragment.AreaFragment;
import com.garbenia.booking.fragment.HomeFragment;
import com.garbenia.booking.fragment.MeFragment;
import com.garbenia.booking.fragment.ServiceFragment;
import com.garbenia.booking.fragment.SpecialFragment;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.greendao.CityDBUtils;
import com.garbenia.booking.http.models.entity.encryption.MemInfoRequest;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.LinkUtils;
import com.garbenia.booking.utils.StatusBarUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends AppCompatActivity {

    /**
     * Created fresh in every onCreate and added to R.id.content; these four are the fragments that
     * hideFragment and showFragment toggle.
     */
    private HomeFragment mHomeFragment;
    private AreaFragment mAreaFragment;
    private MeFragment mMeFragment;
    private ServiceFragment mServiceFragment;
    private SpecialFragment mSpecialFragment;
    /**
     * Set in every onCreate, so it points at the most recently created instance, and is null until
     * one is created and again once that instance is destroyed.
     */
    private static MainActivity instance;
    RadioGroup mRadioGroup;
    /**
     * Store that getCity clears and refills with city rows; getCity uses it from inside an OkHttp
     * callback, off the main thread.
     */
    CityDBUtils cityDBUtils;
    /**
     * Holds the latest phone-binding dialog built in bindPhone; each response that meets the
     * binding conditions replaces it.
     */
    private AlertDialog phoneAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets the layout extend under the status bar while the
        // bar stays visible, which pairs with the light status-bar mode set below.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_main);
        instance = this;

        StatusBarUtil.StatusBarLightMode(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a restore, super.onCreate has already re-added the old tab fragments to
        // R.id.content. Removing them in the same transaction as the new adds leaves only one copy
        // of each tab in the container.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.getId() == R.id.content) {
                    transaction.remove(fragment);
                }
            }
        }
        mHomeFragment = HomeFragment.newInstance(getString(R.string.tab_main));
        mServiceFragment = ServiceFragment.newInstance(getString(R.string.tab_main));
        mAreaFragment = AreaFragment.newInstance(getString(R.string.tab_main));
        mMeFragment = MeFragment.newInstance(getString(R.string.tab_main));

        // All four fragments share one container and stay attached. Switching tabs only hides and
        // shows them, so each keeps its view while another tab is visible.
        transaction.add(R.id.content, mHomeFragment);
        transaction.add(R.id.content, mServiceFragment);
        transaction.add(R.id.content, mAreaFragment);
        transaction.add(R.id.content, mMeFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, at
        // the cost that such a commit can be lost on restore.
        transaction.commitAllowingStateLoss();

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_main://主页
                    showFragment(0);
                    break;
                case R.id.rb_service://客服
                    showFragment(1);
                    break;
                case R.id.rb_area://商务区
                    showFragment(2);
                    break;
                case R.id.rb_me://个人中心
                    showFragment(3);
                    break;
                default:
                    break;
            }
        });
        // 设置默认选择Home界面
        showFragment(0);
    }

    /**
     * Hides all four tabs in a transaction of its own, committed before showFragment builds the
     * transaction that shows the chosen tab. The fragments must already exist, so this can only
     * run after onCreate has created them.
     */
    void hideFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mHomeFragment);
        transaction.hide(mAreaFragment);
        transaction.hide(mMeFragment);
        transaction.hide(mServiceFragment);
        transaction.commitAllowingStateLoss();
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Positions other than 1 to 3 fall to the default branch and show the home tab, so
     * showFragment(7) behaves like showFragment(0). When the target button was not already
     * checked, RadioGroup.check fires the listener above, which re-enters showFragment once with
     * the same position. The nested check finds the id already checked and does not fire again.
     */
    public void showFragment(int position) {
        hideFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0://主页
            default:
                mRadioGroup.check(R.id.rb_main);
                transaction.show(mHomeFragment);
                break;
            case 1://客服
                mRadioGroup.check(R.id.rb_service);
                transaction.show(mServiceFragment);
                break;
            case 2://商务区
                mRadioGroup.check(R.id.rb_area);
                transaction.show(mAreaFragment);
                break;
            case 3://个人中心
                mRadioGroup.check(R.id.rb_me);
                transaction.show(mMeFragment);
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long exitTime;

    /**
     * Exits only when two back presses fall within 2000 ms. Example: a press at 10,000 ms shows
     * the toast and stores 10,000. A press at 11,500 ms gives 1,500, which is not above 2,000, so
     * the process ends. A press at 12,500 ms instead gives 2,500, shows the toast again and
     * restarts the window.
     */
    public void backLoginActivity() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // finish runs first so the activity is marked finishing before the process is killed;
            // System.exit is reached only if killProcess returns.
            this.finish();
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * Handles back on key release and consumes it. Every other key returns false without calling
     * the superclass.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            backLoginActivity();
            return true;
        }
        return false;
    }

    /**
     * Posts the session key as JSON; enqueue returns at once and the reply is handled on an OkHttp
     * background thread. A network failure ends the chain silently, while any response that
     * reaches onResponse, whatever its status, leads to getAirline. Each call builds its own
     * client with a 15 s connect timeout and 20 s read and write timeouts.
     */
    public void getCity() {
        CityRequest cityRequest = new CityRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String cityRequestJson = gson.toJson(cityRequest);
        RequestBody cityRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cityRequestJson);
        Request cityRequsetOkhtt = new Request.Builder()
                .url(ApiConfig.url("https://m.airline.example//emp/app/zh_CN/home/queryAirport.html"))
                .post(cityRequestBody)
                .build();
        OkHttpClient.Builder cityBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        cityBuilder.build().newCall(cityRequsetOkhtt).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // Rows tagged "City" are cleared only once the body has parsed with ok true,
                    // so a failed or rejected refresh keeps the stored cities.
                    String json = response.body().string();
                    JsonParser parser = new JsonParser();
                    JsonObject objectPar = parser.parse(json).getAsJsonObject();
                    // The ok element is turned into text and then parsed, so only a JSON boolean
                    // true counts. A JSON string "true" keeps its quotes in toString, and
                    // Boolean.valueOf reads it as false.
                    boolean ok = Boolean.valueOf(objectPar.get("ok").toString());
                    if (ok) {
                        cityDBUtils.deleteCityByCityAndAirlineType("City");
                        // Each of the four arrays is stored with a cityType naming its section and
                        // list, plus the shared tag City that the delete above matches on.
                        JsonObject domesticObject = objectPar.getAsJsonObject("domestic");
                        JsonArray cities = domesticObject.getAsJsonArray("cities");
                        for (JsonElement jsonElement : cities) {
                            CityBean cityBean = gson.fromJson(jsonElement, CityBean.class);
                            cityBean.setCityType("domestic-cities");
                            cityBean.setCityAndAirlineType("City");
                            cityDBUtils.insertCity(cityBean);
                        }
                        JsonArray domesticCityHot = domesticObject.getAsJsonArray("hotCities");
                        for (JsonElement jsonElement : domesticCityHot) {
                            HotCityBean hotCityBean = gson.fromJson(jsonElement, HotCityBean.class);
                            hotCityBean.setCityType("domestic-hotCities");
                            hotCityBean.setCityAndAirlineType("City");
                            cityDBUtils.insertCity(hotCityBean);
                        }
                        JsonObject internationalObject = objectPar.getAsJsonObject("international");
                        JsonArray internationalCities = internationalObject.getAsJsonArray("cities");
                        for (JsonElement jsonElement : internationalCities) {
                            CityBean cityBean = gson.fromJson(jsonElement, CityBean.class);
                            cityBean.setCityType("international-cities");
                            cityBean.setCityAndAirlineType("City");
                            cityDBUtils.insertCity(cityBean);
                        }
                        JsonArray internationalCityHot = internationalObject.getAsJsonArray("hotCities");
                        for (JsonElement jsonElement : internationalCityHot) {
                            HotCityBean hotCityBean = gson.fromJson(jsonElement, HotCityBean.class);
                            hotCityBean.setCityType("international-hotCities");
                            hotCityBean.setCityAndAirlineType("City");
                            cityDBUtils.insertCity(hotCityBean);
                        }
                    }
                }
                response.body().close();
                // Called here so the airline request starts only after the city reply has been
                // handled and its body closed.
                getAirline();
            }
        });
    }

    /**
     * Same request body and client settings as getCity, posted to the airline endpoint. Failures
     * are dropped, and cityAirlines is read only when the status is 200 and ok is a JSON true.
     */
    public void getAirline() {
        CityRequest cityRequest = new CityRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String cityRequestJson = gson.toJson(cityRequest);
        RequestBody cityRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cityRequestJson);
        Request cityRequsetOkhtt = new Request.Builder()
                .url(ApiConfig.url("https://m.airline.example//emp/app/zh_CN/home/getAirline.html"))
                .post(cityRequestBody)
                .build();
        OkHttpClient.Builder cityBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        cityBuilder.build().newCall(cityRequsetOkhtt).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String json = response.body().string();
                    JsonParser parser = new JsonParser();
                    JsonObject objectPar = parser.parse(json).getAsJsonObject();
                    boolean ok = Boolean.valueOf(objectPar.get("ok").toString());
                    if (ok) {
                        JsonObject cityAirlines = objectPar.getAsJsonObject("cityAirlines");
                    }
                }
                response.body().close();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the phone-binding check on every resume, so coming back to this screen from any
        // other screen repeats it.
        bindPhone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points at this object, so destroying an older instance
        // leaves a newer instance's reference in place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Sends the session key to the member-info API through APIFactory and reacts only in onNext;
     * errors and completion are ignored, so a failed lookup shows nothing.
     */
    public void bindPhone() {
        MemInfoRequest memInfoRequest = new MemInfoRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String memInfoJson = gson.toJson(memInfoRequest);
        RequestBody memInfoRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), memInfoJson);
        APIFactory.getInstance().getMemInfo(new Observer<MemInfoBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MemInfoBean bean) {
                // All three conditions must hold: the error code is not COMC0003, no cellphone is
                // on record (null or empty), and realNameState is "1".
                if (!"COMC0003".equals(bean.getErrorCode()) && (bean.getCellphone() == null || TextUtils.isEmpty(bean.getCellphone())) && "1".equals(bean.getRealNameState())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // setCancelable(false) blocks back presses and outside taps. The only way out
                    // is the confirm button, which opens the bind-phone page through LinkUtils and
                    // then dismisses the dialog.
                    builder.setTitle("温馨提示").setMessage("您还未绑定手机号码，请绑定以后再操作！").setCancelable(false).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //跳绑定手机号页面
                                    LinkUtils.toH5(MainActivity.this, "" + "/register?type=bindPhone&isnative=true&noGoback=true");
                                    dialog.dismiss();
                                }
                            });
                    phoneAlert = builder.create();
                    // Consumes the search key so it cannot act on the dialog; other keys return
                    // false and get the dialog's normal handling.
                    phoneAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    phoneAlert.show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, memInfoRequestBody);
    }

    /**
     * PermissionsDispatcher calls this once WRITE_EXTERNAL_STORAGE is granted; the body is empty,
     * so a grant triggers no further work here.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void requestPermission() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to MainActivityPermissionsDispatcher, which decides from requestCode
        // and grantResults whether to call the @NeedsPermission method.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
