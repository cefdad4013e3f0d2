/*
 * Lets the user look up flight status either by departure and arrival city or by flight number,
 * with a segmented control switching between the two input panels. Last-used cities come from the
 * "home" preferences, and the date defaults to today. City and date pickers are separate screens
 * that report back through onActivityResult with request code 100 and result code 100 for a city
 * or 101 for a date. The search button checks the inputs of the selected mode and passes codes and
 * date to FlightStatusListActivity as intent extras. Tapping outside the focused text field hides
 * the soft keyboard.
 */
package com.garbenia.booking.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.utils.SegmentView;
import com.garbenia.booking.utils.StatusBarUtil;
import com.garbenia.booking.utils.TransInformation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FlightStatusActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private LinearLayout ll_flight_status;
    private SegmentView mSegmentView;
    private LinearLayout flight_number;
    private TextView flight_go;
    private TextView flight_arrive;
    private TextView flight_departTime;
    private TextView flight_time;
    private LinearLayout flight_landing;
    private Button flight_search;
    private EditText flight_flight_code;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEdit;

    /**
     * departCity and arriveCity hold the codes sent in a route search, while orgCity and dstCity
     * hold the display names shown in the two city views.
     */
    private String departCity;
    private String arriveCity;
    private String dstCity;
    private String orgCity;
    /**
     * departTime is the yyyy-MM-dd string sent as depDate. departTimeValue is the month/day label
     * shown in both date views.
     */
    private String departTime;
    private String departTimeValue;
    /**
     * Set just before the city picker opens, so its result updates the departure side when true
     * and the arrival side when false.
     */
    private Boolean isDepart;
    /**
     * Selected segment: 0 searches by route and 1 by flight number. Being an int field it starts
     * at 0, the route panel.
     */
    private int select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_status);
        //设置页面样式
        StatusBarUtil.StatusBarLightMode(this);
        ll_flight_status = findViewById(R.id.ll_flight_status);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(FlightStatusActivity.this);
        ll_flight_status.setPadding(0,statusBarHeight,0,0);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        flight_number = (LinearLayout) findViewById(R.id.flight_number);
        flight_landing = (LinearLayout) findViewById(R.id.flight_landing);
        // initView must run before getFlightData, which writes into the views it looks up. The
        // texts initView sets from the still-null city and date fields are overwritten there.
        initView();

        getFlightData();
        createSeg();

    }

    private void initView() {
        flight_go = (TextView) findViewById(R.id.flight_go);
        flight_go.setText(orgCity);
        flight_arrive = (TextView) findViewById(R.id.flight_arrive);
        flight_arrive.setText(dstCity);
        flight_departTime = (TextView) findViewById(R.id.flight_departTime);
        flight_departTime.setText(departTimeValue);
        flight_time = (TextView) findViewById(R.id.flight_time);
        flight_time.setText(departTimeValue);

        flight_go.setOnClickListener(this);
        flight_arrive.setOnClickListener(this);
        flight_departTime.setOnClickListener(this);
        flight_time.setOnClickListener(this);

        flight_search = (Button) findViewById(R.id.flight_search);
        flight_search.setOnClickListener(this);
        flight_flight_code = (EditText) findViewById(R.id.flight_flight_code);
        flight_flight_code.setTransformationMethod(new TransInformation());
    }

    /**
     * 获取航班信息
     */
    private void getFlightData() {
        mSharedPreferences = getSharedPreferences("home",MODE_PRIVATE);
        mEdit = mSharedPreferences.edit();
        // With nothing saved, departure falls back to the CAN code shown as 广州 and arrival stays
        // empty. A route search then fails the arrival check until a city is picked.
        departCity = mSharedPreferences.getString("departCity","CAN");
        arriveCity = mSharedPreferences.getString("arriveCity","");
        orgCity = mSharedPreferences.getString("orgCity","广州");
        dstCity = mSharedPreferences.getString("dstCity","");

        flight_go.setText(orgCity);
        flight_arrive.setText(dstCity);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = new GregorianCalendar();
        Date date=new Date();   //当前时间
        cal.setTime(date);
        departTime = simpleDateFormat.format(cal.getTime());
        // Calendar.MONTH is zero-based, hence the +1. Month index 2 with day 5 gives the label
        // 3月5日.
        departTimeValue = (cal.get(Calendar.MONTH) + 1) + "月" + (cal.get(Calendar.DATE)) + "日";
        flight_departTime.setText(departTimeValue);
        flight_time.setText(departTimeValue);
    }

    /**
     * 创建分段式选择栏
     */
    private void createSeg() {
        mSegmentView = findViewById(R.id.segmentview);
        mSegmentView.setSegmentText("按起降地", 0);
        mSegmentView.setSegmentText("按航班号", 1);
        // Only switches which input panel is visible and records the mode in select. Values typed
        // or chosen in the hidden panel are kept.
        mSegmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                select = position;
                switch (position) {
                    case 0:
                        flight_landing.setVisibility(View.VISIBLE);
                        flight_number.setVisibility(View.GONE);
                        break;
                    case 1:
                        flight_landing.setVisibility(View.GONE);
                        flight_number.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.flight_go:
                //跳转选择起飞地
                isDepart = true;
                // Both city pickers use request code 100. isDepart tells onActivityResult which
                // side the returned city belongs to.
                Intent  intent = new Intent(FlightStatusActivity.this, CitySelectActivity.class);
                intent.putExtra("CityType", "Outsett");
                intent.putExtra("CityCode", "");
                startActivityForResult(intent, 100);
                break;
            case R.id.flight_arrive:
                //跳转选择到达地
                isDepart = false;
                intent = new Intent(FlightStatusActivity.this, CitySelectActivity.class);
                intent.putExtra("CityType", "Arrive");
                // Sends the current departure code along with the arrival picker request.
                intent.putExtra("CityCode", departCity.trim());
                startActivityForResult(intent, 100);
                break;
            case R.id.flight_time:
            case R.id.flight_departTime:
                //跳转选择日期
                Intent intent1 = new Intent();
                intent1.setClass(FlightStatusActivity.this, BrowserActivity.class);
                intent1.putExtra("url",ApiConfig.url("https://m.airline.example/native/#/home/calendar?type=flightStatus&previous=true"));
                startActivityForResult(intent1, 100);
                break;
            case R.id.flight_search:
                intent = new Intent(FlightStatusActivity.this, FlightStatusListActivity.class);
                // Route mode requires departure code, arrival code and date, checked in that
                // order. The first missing one shows a toast and stops the search.
                if(select == 0){//按起降地
                    if (TextUtils.isEmpty(departCity.trim())) {
                        Toast.makeText(FlightStatusActivity.this, "请选择起飞地！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(arriveCity.trim())) {
                        Toast.makeText(FlightStatusActivity.this, "请选择到达地！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(departTime.trim())) {
                        Toast.makeText(FlightStatusActivity.this, "请选择日期！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.putExtra("orgCode", departCity.trim());
                    intent.putExtra("dstCode", arriveCity.trim());
                    intent.putExtra("depDate", departTime.trim());
                }else{//按航班号
                    if (TextUtils.isEmpty(flight_flight_code.getText().toString().trim())) {
                        Toast.makeText(FlightStatusActivity.this, "请输入正确的航班号！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(departTime.trim())) {
                        Toast.makeText(FlightStatusActivity.this, "请选择日期！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The flight number is trimmed and uppercased before sending, so " ab123 " is
                    // sent as "AB123".
                    intent.putExtra("flightNo", flight_flight_code.getText().toString().trim().toUpperCase());
                    intent.putExtra("depDate", departTime.trim());
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code as the tag and the result code as the message.
        Log.d(requestCode + "", resultCode + "");
        if (requestCode == 100) {
            switch (resultCode) {
                // Result code 100 carries the city name in "city" and its code in "cityCode".
                case 100:   // 选择的起降城市
                    if (isDepart) {
                        flight_go.setText(data.getStringExtra("city"));
                        departCity = data.getStringExtra("cityCode");
                        orgCity = data.getStringExtra("city");
                    } else {
                        flight_arrive.setText(data.getStringExtra("city"));
                        arriveCity = data.getStringExtra("cityCode");
                        dstCity = data.getStringExtra("city");
                    }
                    break;
                // Result code 101 carries the display label in "date" and the query value in
                // "dateStr". Any other result code leaves the screen unchanged.
                case 101:   // 选择的日期
                    flight_departTime.setText(data.getStringExtra("date"));
                    departTimeValue = data.getStringExtra("date");
                    flight_time.setText(data.getStringExtra("date"));
                    departTime = data.getStringExtra("dateStr");
                    break;
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, so the keyboard is hidden once per tap rather than
        // on every move event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // The tap is consumed only when the keyboard was actually hidden. If nothing was
                // hidden, the touch goes on to the view under the finger as usual.
                if (hideInputMethod(this, v)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public static Boolean hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false when no input method service is available, so the touch is then passed on
        // normally.
        if (imm != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText qualifies. With no focused view, or focus on another kind of
        // view, the keyboard is never hidden here.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The strict comparisons count the border pixels as outside. For a field at left 40,
            // top 300, width 200 and height 50, a tap at (100, 320) keeps the keyboard and one at
            // (100, 360) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
