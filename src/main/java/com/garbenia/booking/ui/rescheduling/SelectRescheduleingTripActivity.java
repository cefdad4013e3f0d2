/*
 * Lets the user pick a replacement flight and submits the date change. The candidate flights
 * arrive as the trips JSON extra and are copied into a list that the adapter shares. Each row's
 * button toggles a selected flight number stored on that row's bean. The confirm button scans the
 * beans for a selection and, under a progress mask, calls ChangeFlightDate with the order, the old
 * flight, both dates and the chosen number. A JSON object reply opens ReschedulingResultActivity;
 * array replies and failures show a network-error dialog.
 */
package com.garbenia.booking.ui.rescheduling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightsBean;
import com.garbenia.booking.model.QueryChgFlight;
import com.garbenia.booking.model.SelectFightForChange;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectRescheduleingTripActivity extends BaseActivity {

    private ListView listFlights;
    private Button btnConfirm;
    private FlightAdapter flightAdapter;
    String orderId, oldFlightNo, oldFlightDate, newFlightDate, selectedFlightNo;
    private String username, idNo;
    private ProgressDialog progressDialog;
    /**
     * The adapter is given this same list, so the selections it records on each bean are what the
     * confirm handler reads.
     */
    private List<FlightsBean> flights = new ArrayList<>();

    /**
     * trips is parsed as a QueryChgFlight and its flights are copied one by one. The other extras
     * are kept to send with the change request and to pass on to the result screen.
     */
    private void initData(){
        String fltsJson = getIntent().getStringExtra("trips");
        orderId = getIntent().getStringExtra("orderid");
        oldFlightNo = getIntent().getStringExtra("oldflightno");
        oldFlightDate = getIntent().getStringExtra("oldflightdate");
        newFlightDate = getIntent().getStringExtra("newflightdate");
        username = getIntent().getStringExtra("username");
        idNo = getIntent().getStringExtra("idno");

        Gson gson = new Gson();
        QueryChgFlight flightRes =  gson.fromJson(fltsJson, QueryChgFlight.class);
        for(int i=0;i<flightRes.getFlights().size();i++){
            flights.add(flightRes.getFlights().get(i));
        }

        flightAdapter = new FlightAdapter(this, flights);
        listFlights.setAdapter(flightAdapter);
    }

    private void bindListeners(){
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every click so that an earlier choice, since deselected, is not sent.
                // The loop keeps the last selected row in list order: if rows 0 and 2 are both
                // selected, row 2's number is used.
                selectedFlightNo = null;
                for(int i=0;i<flights.size();i++){
                    // 取消选择的航班号为空字符串
                    if (flights.get(i).getSelectFlightNo() != null && !"".equals(flights.get(i).getSelectFlightNo())) {
                        selectedFlightNo = flights.get(i).getSelectFlightNo();
                    }
                }
                // With no row selected, a toast asks for a choice and no request is sent.
                if (selectedFlightNo == null) {
                    Toast.makeText(SelectRescheduleingTripActivity.this, "请选择改期航班",Toast.LENGTH_SHORT).show();
                    return;
                }

                // 改期业务处理成功后，跳转到[改期结果]界面。
                changeFlightDate(orderId, oldFlightNo, oldFlightDate, newFlightDate, selectedFlightNo);
            }
        });

    }

    private void initViews(){
        listFlights = (ListView)findViewById(R.id.listFlights);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_change_trip);
        ActionBarUtils.setAll(this,"选择变更航班");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // initViews must come before initData, which sets the adapter on the list view.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * An adapter over the activity's flight list. Each row's select button toggles that bean's
     * selectFlightNo, and the button colour is redrawn from that value every time the row is
     * bound.
     */
    private class FlightAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<FlightsBean> flights;
        private SelectFightForChange flight = new SelectFightForChange();

        private FlightAdapter(Context context, List<FlightsBean> flights) {
            inflater = LayoutInflater.from(context);
            this.flights = flights;
        }

        @Override
        public int getCount() {
            return this.flights.size();
        }

        @Override
        public Object getItem(int position) {
            return this.flights.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new view stores its holder as the tag and a reused view reads
            // it back, so the child lookups run once per view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_change_flight, null);
                viewHolder = new ViewHolder();

                viewHolder.tvRoute = (TextView)convertView.findViewById(R.id.tvRoute);
                viewHolder.tvFlightNo = (TextView)convertView.findViewById(R.id.tvFlightNo);
                viewHolder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
                viewHolder.tvAircraft = (TextView)convertView.findViewById(R.id.tvAircraftType);
                viewHolder.btnSelect = (Button)convertView.findViewById(R.id.btnSelect);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Declared final so the listener below captures this row's bean. The listener is set
            // again on each bind, so a recycled button always toggles the bean now shown.
            final FlightsBean flight = this.flights.get(position);
            viewHolder.tvRoute.setText(flight.getOricn()+"-"+flight.getDestcn());
            viewHolder.tvFlightNo.setText(flight.getFltno());
            viewHolder.tvDate.setText(DateUtils.formatString(flight.getFltdate()));
            viewHolder.tvAircraft.setText(flight.getAircrafttype());
            // A row counts as selected only when selectFlightNo equals its own flight number; null
            // and the empty string both count as unselected.
            if (!flight.getFltno().equals(flight.getSelectFlightNo())) {
               viewHolder.btnSelect.setBackgroundResource(R.drawable.button_gray_selector);
            } else {
               viewHolder.btnSelect.setBackgroundResource(R.drawable.button_blue_selector);
            }

           final ViewHolder finalviewHolder = viewHolder;
            viewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unselected row stores its flight number and turns blue, while a selected
                    // row stores the empty string and turns grey. Other rows are left alone, so
                    // several rows can be selected at once.
                    if (!flight.getFltno().equals(flight.getSelectFlightNo())) {
                        finalviewHolder.btnSelect.setBackgroundResource(R.drawable.button_blue_selector);
                        flight.setSelectFlightNo(flight.getFltno());
                    } else {
                        finalviewHolder.btnSelect.setBackgroundResource(R.drawable.button_gray_selector);
                        flight.setSelectFlightNo("");
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView tvRoute;
            private TextView tvFlightNo;
            private TextView tvDate;
            private TextView tvAircraft;
            private Button btnSelect;
        }
    }

    /**
     * Shared by the array reply and all three failure callbacks, so each one shows the same
     * network-error dialog.
     */
    private void onChangeRequestFailed() {
        ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
    }

    private void changeFlightDate(String oid, String oldno, String oldFdate, String newFdate,String newno) {
        try {
            if (!Utils.isNetWorkAvailable(this)) {
                ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
                return;
            }
            // This mask is closed in onFinish.
            progressDialog = ViewTool.showLayerMask(this);
            /*
             * 机票变更改期（ChangeFlightDate）
             * oid:订单号
             * oldno:旧航班号
             * oldFdate:旧航班日期
             * newFdate:新航班日期
             * newno:新航班号
             */
            String params = "/ChangeFlightDate?" + "orderid=" + oid
                    + "&oldflightno=" + oldno + "&oldflightdate=" + oldFdate
                    + "&newflightdate=" + newFdate + "&newflightno=" + newno + "&flag=" + "Y";

            AsyncHttpUtils.get(params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode,
                                      Header[] headers, JSONObject response) {
                    // If the reply has no orderid, getString throws and the catch shows the reply
                    // text in a toast instead of opening the result screen.
                    try {
                         String oid = response.getString("orderid");// 传递变更机票的订单ID
                         Intent intent2 = new Intent(SelectRescheduleingTripActivity.this, ReschedulingResultActivity.class);
                         intent2.putExtra("orderid", oid);
                         intent2.putExtra("username", username);
                         intent2.putExtra("idno", idNo);
                         // newFdate and newno are the values sent in the request; only the order
                         // id comes from the reply.
                         intent2.putExtra("newflightdate", newFdate);
                         intent2.putExtra("newflightno", newno);
                        // This screen is not finished, so Back from the result returns to the
                        // flight list.
                        startActivity(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SelectRescheduleingTripActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    onChangeRequestFailed();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onChangeRequestFailed();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    onChangeRequestFailed();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onChangeRequestFailed();
                }

                // loopj calls this once after every reply and failure, so the mask closes even
                // when the response lacks an order id.
                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
