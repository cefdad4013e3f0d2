/*
 * Shows the outcome of a reschedule for one order. The passenger name, ID number, new flight
 * number and new date arrive as intent extras and are shown at once. A GetOrder request then
 * fetches the order, and its reply fills the status, time range, city range and aircraft type. The
 * same reply stores the raw order JSON and a passenger's fare comment in fields that the click
 * handlers read later. The service-detail text opens ServiceListActivity with that JSON, the
 * fare-rule text shows the comment in a styled dialog, and the next button moves on to
 * ServiceActivity.
 */
package com.garbenia.booking.ui.rescheduling;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.home.ServiceActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReschedulingResultActivity extends BaseActivity {

    private TextView tvNewFlightNo, tvNewFlightDate, tvTimeRange, tvCityRange, tvAircraftType;
    private TextView tvUsername, tvIdNo, tvStatus, tvServiceDetail, tvFareRule;
    private Button btnNext;
    /**
     * orderJson holds the raw GetOrder reply text and stays null until that reply parses; the
     * service-detail click forwards it as it is.
     */
    private String orderId, username, idNo, newFlightNo,  newFlightDate, orderStatus, orderJson;
    private String oriTime, destTime, oriCity, destCity, aircraftType;
    private List<AlreadyBuyService> services = new ArrayList<AlreadyBuyService>();
    private TripOrder_Passenger passenger = new TripOrder_Passenger();
    private TripOrder tripOrder;
    /**
     * Taken from the order's passengers when the reply arrives and shown by the fare-rule click;
     * it is null before then.
     */
    private String fareComment;
    private List<TripOrder_Flight> flights = new ArrayList<TripOrder_Flight>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescheduling_result);
        ActionBarUtils.setAll(this,"改期结果");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // initViews must run before initData, because initData writes into the views that
        // initViews looks up.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Builds a dialog with the given message and one dismissing button, then resizes and restyles
     * it. The sizing and button styling come after show(), because the dialog's window layout and
     * buttons are set up only once it is shown.
     */
    private void showDialog(String msg){
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
         builder.setMessage(msg);
         builder.setView(view);
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
             }
         });
         AlertDialog alertDialog = builder.create();
         alertDialog.show();
         // 将Dialog弹窗样式的高宽设置为屏幕的百分比
         Window window = alertDialog.getWindow();
         Display d = getWindowManager().getDefaultDisplay();
         android.view.WindowManager.LayoutParams p = window.getAttributes();
         // Size is a share of the display: on a 1080 by 1920 display the dialog is 972 px wide
         // (0.9 × 1080) and 1152 px high (0.6 × 1920). Alpha 0.8 makes the whole window partly
         // transparent.
         p.height = (int) (d.getHeight() * 0.6);
         p.width = (int) (d.getWidth() * 0.90);
         p.gravity = Gravity.CENTER;
         p.alpha=0.8f;
         window.setAttributes(p);
         // 设置按钮
         alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.color.button_blue);
         alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));

         // The message TextView is reached by reflection through the dialog's private mAlert field
         // and its mMessageView field; if either field is absent, the exception is printed and the
         // message keeps its default colour and size.
         try {
              Field field = AlertDialog.class.getDeclaredField("mAlert");
              field.setAccessible(true);
              Object obj = field.get(alertDialog);
              field = obj.getClass().getDeclaredField("mMessageView");
              field.setAccessible(true);
              TextView textView = (TextView)field.get(obj);
              textView.setTextColor(getResources().getColor(R.color.title_color));
              textView.setTextSize(16);
         } catch (IllegalAccessException e) {
              e.printStackTrace();
         } catch (NoSuchFieldException e) {
              e.printStackTrace();
         }
    }
    private void initData(){
        // The extras come from SelectRescheduleingTripActivity's success handler. The order reply
        // arrives later through a callback, so these four views are filled before the rest.
        orderId = getIntent().getStringExtra("orderid");
        username = getIntent().getStringExtra("username");
        idNo = getIntent().getStringExtra("idno");
        newFlightNo = getIntent().getStringExtra("newflightno");
        newFlightDate = getIntent().getStringExtra("newflightdate");

        loadOrder(orderId);
        tvUsername.setText(username);
        tvIdNo.setText(idNo);
        tvNewFlightNo.setText(newFlightNo);
        tvNewFlightDate.setText(newFlightDate);
    }

    private void bindListeners(){
        // Sends the raw JSON rather than the parsed order, so ServiceListActivity parses it again.
        tvServiceDetail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReschedulingResultActivity.this, ServiceListActivity.class);
                intent.putExtra("result",orderJson);
                startActivity(intent);
            }
        });

        tvFareRule.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDialog(fareComment);
            }
        });

        // finish() removes this screen, so Back from ServiceActivity skips the result.
        btnNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReschedulingResultActivity.this, ServiceActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initViews(){
        tvNewFlightNo = (TextView)findViewById(R.id.tvNewFlightNo);
        tvNewFlightDate = (TextView)findViewById(R.id.tvNewFlightDate);
        tvTimeRange = (TextView)findViewById(R.id.tvTimeRange);
        tvCityRange = (TextView)findViewById(R.id.tvCityRange);
        tvAircraftType = (TextView)findViewById(R.id.tvAircraftType);
        tvUsername = (TextView)findViewById(R.id.tvUsername);
        tvIdNo = (TextView)findViewById(R.id.tvIdNo);
        tvStatus = (TextView)findViewById(R.id.tvStatus);
        tvServiceDetail = (TextView)findViewById(R.id.tvServiceDetail);
        tvFareRule = (TextView)findViewById(R.id.tvFareRule);
        btnNext = (Button)findViewById(R.id.btnNext);
    }

    /**
     * Without network it shows the shared network-error dialog and sends nothing. Only a JSON
     * object reply is handled here; an array reply does nothing.
     */
    private void loadOrder(String oid) {
        try {
            if (!Utils.isNetWorkAvailable(this)) {
                ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
                return;
            }
            String params = "/GetOrder?" + "orderid=" + oid + "&flag=" + "Y";

           AsyncHttpUtils.get(params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode,
                                      Header[] headers, JSONObject response) {
                    try {
                        // The status is translated before the other parsing, so a code outside the
                        // list stores null.
                        orderStatus = translateStatus(response.getString("status"));
                        orderJson = response.toString();
                        Gson gson = new Gson();
                        // The reply text passes through TripOrder.replace before Gson maps it, and
                        // services is read before the order id check below.
                        tripOrder = gson.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
                        services = tripOrder.getServices();
                        // A reply without an order id counts as an error: its whole text is shown
                        // in a long toast and the status, route and aircraft views are not
                        // updated.
                        if (tripOrder.getOrderid() == null) {
                            Toast.makeText(ReschedulingResultActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }

                        flights = tripOrder.getFlights();
                        // Each pass overwrites the same fields, so with two legs the views show
                        // index 1's times, cities and aircraft. With a null or empty list the
                        // fields stay null, and concatenation prints them as "null-null".
                        if(flights != null)
                         for (int i = 0; i < flights.size(); i++) {
                                     oriTime = flights.get(i).getOritime();
                                     destTime = flights.get(i).getDesttime();
                                     oriCity = flights.get(i).getOricn();
                                     destCity = flights.get(i).getDestcn();
                                     aircraftType = flights.get(i).getAircrafttype();
                         }

                        List<TripOrder_Passenger> psgs = tripOrder.getPsgs();
                        // In the same way, fareComment ends up as the last passenger's value.
                        for (int i = 0; i < psgs.size(); i++) {
                                 passenger = psgs.get(i);
                                 fareComment = passenger.getFarecomment();
                          }
                        // runOnUiThread runs the block at once when the callback is already on the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvStatus.setText(orderStatus);
                                tvTimeRange.setText(oriTime+"-"+destTime);
                                tvCityRange.setText(oriCity+"-"+destCity);
                                tvAircraftType.setText(aircraftType);
                            }
                        });
                    } catch (Exception e) {
                        // Any parse error, such as a missing status key, prints the stack trace
                        // and shows the reply text in a short toast.
                        e.printStackTrace();
                        Toast.makeText(ReschedulingResultActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

               }
           });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the code exactly against each listed value. The empty code returns early, while null
     * or any unlisted code returns null, which TextView shows as empty text.
     */
    private String translateStatus(String str) {
        // 机票状态转换(空-所有 1-未支付 2-已支付 3-已出票 5-财务审核 6-已退票 A-无效 U-已锁定）
        String status = null;
        if ("".equals(str)) {
            return "所有";
        } else if ("1".equals(str)) {
            status = "未支付";
        } else if ("2".equals(str)) {
            status = "已支付";
        } else if ("3".equals(str)) {
            status = "已出票";
        } else if ("5".equals(str)) {
            status = "财务审核";
        } else if ("6".equals(str)) {
            status = "已退票";
        } else if ("A".equals(str)) {
            status = "无效";
        } else if ("U".equals(str)) {
            status = "已锁定";
        }
        return status;
    }
}
