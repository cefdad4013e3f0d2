/*
 * Confirms the add-on services bought for one passenger on an existing order and sends the order
 * on to payment. onCreate reads the order id, passenger name, a services JSON string and flight
 * details from the Intent. It lists those services with their summed price, then fires two
 * requests: "appendBuyServicesQuery" refreshes the list and total, and "/adoptDetail" loads the
 * trip order so it can be split into per-flight passenger copies carrying seat data. services,
 * serviceModel and totalPrice are overwritten by these asynchronous replies, and the code does not
 * fix which reply lands first. The confirm button posts the order id to
 * "/appendCommitBuyServices"; a reply that contains "orderid" opens OrderPayActivity.
 */
package com.garbenia.booking.ui.additional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.CheckAdultSelectServiceModel;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.additional.TripOrder_Seat;
import com.garbenia.booking.model.choose.OrderPostParams;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表界面
 * 描述：用来显示餐食服务等商品
 */
public class AddFoodOrderActivity_AddService extends BaseActivity {
    private TextView flightInfoText;
    private TextView passengerText;
    private TextView priceText;
    private TextView confirmButton;
    private ListView serviceList;

    /**
     * The sum of each service's price parsed as an integer. A price that is not an integer is
     * logged and left out; for example "30", "abc" and "20" give 50.
     */
    private int totalPrice;
    /**
     * Set once in readIntentAndInit. fetchServiceList attaches a fresh adapter to the list without
     * updating this field.
     */
    private ServiceListAdapter adapter;


    /**
     * 乘机人列表
     */
    private List<TripOrder_Passenger> passengers = new ArrayList<>();
    /**
     * 航班列表
     */
    private List<TripOrder_Flight> flights = new ArrayList<>();

    /**
     * 订单列表
     */

    private TripOrder tripOrder;
    private List<TripOrder_Seat> seats = new ArrayList<>();
    private List<AlreadyBuyService> services = new ArrayList<>();
    /**
     * Maps each flight number to its own list of clones of the matching passengers, so seat data
     * set for one flight does not reach another flight's entries.
     */
    private Map<String, List<TripOrder_Passenger>> passengersByFlight = new HashMap<>();
    private String orderId;
    private String passengerName;
    /**
     * Parsed first from the "result" extra, then replaced by the "appendBuyServicesQuery" reply.
     */
    private CheckAdultSelectServiceModel serviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_pay);
        ActionBarUtils.setAll(AddFoodOrderActivity_AddService.this, "订单确认");
        slidingMenu = SlidingMenuTool.setSlidingMenu(AddFoodOrderActivity_AddService.this);
        // initViews must come first, because readIntentAndInit writes to the text views and the
        // list view.
        initViews();
        readIntentAndInit();
        bindListeners();
    }

    private void initViews() {
        flightInfoText = (TextView) findViewById(R.id.text_flight_info);
        passengerText = (TextView) findViewById(R.id.text_passenger_info);
        priceText = (TextView) findViewById(R.id.text_total_price);
        confirmButton = (TextView) findViewById(R.id.text_confirm);
        serviceList = (ListView) findViewById(R.id.listview_service);
    }

    private void readIntentAndInit() {
        orderId = getIntent().getStringExtra("orderid");
        passengerName = getIntent().getStringExtra("psgname");
        String trip = getIntent().getStringExtra("result");
        Gson gson = new Gson();
        // The extra passes through CheckAdultSelectServiceModel.replace before Gson parses it. If
        // the extra is null or has no services list, the loop below throws.
        serviceModel = gson.fromJson(CheckAdultSelectServiceModel.replace(trip), CheckAdultSelectServiceModel.class);

        AlreadyBuyService service = new AlreadyBuyService();
        //服务的json数据和服务列表
        for (int i = 0; i < serviceModel.getServices().size(); i++) {
            services.add(serviceModel.getServices().get(i));
            try {
                totalPrice = totalPrice + Integer.valueOf(services.get(i).getPrice());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        adapter = new ServiceListAdapter(this, services);
        serviceList.setAdapter(adapter);

        //再串新数据，覆盖掉刚才的服务列表
        fetchServiceList();

        String flightDate = getIntent().getStringExtra("flightDate");
        String orig = getIntent().getStringExtra("oricn");
        String dest = getIntent().getStringExtra("destcn");
        String flightNo = getIntent().getStringExtra("flightno");
        String psgid = getIntent().getStringExtra("psgid");

        // Parts are joined with no spaces: the formatted date, the flight number, then origin "-"
        // destination.
        flightInfoText.setText(DateUtils.formatString(flightDate) + flightNo + orig + "-" + dest);
        passengerText.setText(passengerName + ":" + psgid);
        priceText.setText("订单总价￥" + totalPrice);

        fetchOrderDetail();
    }


    /**
     * Needs tripOrder to be set, so it is called only from the "/adoptDetail" reply after an order
     * id is found. It keeps only the passengers named passengerName and clones them for each
     * flight.
     */
    private void applyOrderData() {
        flights = tripOrder.getFlights();
        passengers = tripOrder.getPsgs();
        for (int i = 0; i < passengers.size(); i++) {
            if (!passengers.get(i).getName().equals(passengerName)) {
                passengers.remove(i);
                // Stepping i back after a removal re-checks the element that shifted into slot i.
                // With names [A, B, A] and passengerName A, removing B at index 1 moves the second
                // A to index 1, which is then checked.
                i--;
            }
        }

        for (int i = 0; i < flights.size(); i++) {
            List<TripOrder_Passenger> lists2 = new ArrayList<>();
            for (int j = 0; j < passengers.size(); j++) {
                lists2.add(passengers.get(j).clone());
            }
            // If two flights share a flight number, the later one replaces the earlier entry.
            passengersByFlight.put(flights.get(i).getFltno(), lists2);
        }

        // Each seat record is matched to a cloned passenger by flight number and then passenger
        // name. The match copies the seat number, a price other than "0" as the old seat price,
        // and marks the seat unselectable when paystatus is "Y".
        List<TripOrder_Seat> disabledSeats = tripOrder.getSeats();
        if (disabledSeats != null) {
            for (int i = 0; i < disabledSeats.size(); i++) {
                TripOrder_Seat disabledSeat = disabledSeats.get(i);
                List<TripOrder_Passenger> perFlightPsgs = passengersByFlight.get(disabledSeat.getFltno());
                for (int j = 0; j < perFlightPsgs.size(); j++) {
                    TripOrder_Passenger matchPass = perFlightPsgs.get(j);
                    if (disabledSeat.getPsgname().equals(matchPass.getName())) {
                        matchPass.setSn(disabledSeat.getSeatno());
                        if (!disabledSeat.getPrice().equals("0")) {
                            matchPass.setOldseatprice(Integer.parseInt(disabledSeat.getPrice()));
                        }
                        if (disabledSeat.getPaystatus().equals("Y")) {
                            matchPass.setCanSelectSeat(false);
                        }
                    }
                }

            }
        }

        // Points services at the latest parsed model's list; the adapter on screen is not changed
        // here.
        services = serviceModel.getServices();
    }

    private void fetchOrderDetail() {
        if (!Utils.isNetWorkAvailable(this)) {
            ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("orderid", orderId);
        params.put("psgname", passengerName);
        // A reply with no orderid is shown raw in a toast, and the order data is left unset.
        AsyncHttpUtils.get("/adoptDetail", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject orderInfo) {
                try {
                    Gson gson = new Gson();
                    tripOrder = gson.fromJson(TripOrder.replace(orderInfo.toString()), TripOrder.class);
                    String mOrderId = tripOrder.getOrderid();
                    if (mOrderId == null) {
                        Toast.makeText(AddFoodOrderActivity_AddService.this, orderInfo.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    applyOrderData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }
        });
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitServices(orderId);
            }
        });
    }


    /**
     * Replaces the service list and total with the server's current data. The total is reset to 0
     * before summing, so earlier prices are not counted twice.
     */
    private void fetchServiceList() {
        if (!Utils.isNetWorkAvailable(this)) {
            ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
            return;
        }
        final RequestParams params = new RequestParams();
        params.put("orderid", orderId);
        params.put("psgname", passengerName);
        AsyncHttpUtils.get("appendBuyServicesQuery", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Gson gson = new Gson();
                    serviceModel = gson.fromJson(CheckAdultSelectServiceModel.replace(response.toString()), CheckAdultSelectServiceModel.class);
                    String value = serviceModel.getOrderid();
                    // A missing orderid only shows the reply in a toast; parsing carries on. If
                    // the services list is missing, the loop throws and the catch shows the raw
                    // reply instead.
                    if (value == null) {
                        Toast.makeText(AddFoodOrderActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                    }
                    services = serviceModel.getServices();
                    totalPrice = 0;
                    for (AlreadyBuyService s : services) {
                        try {
                            totalPrice = totalPrice + Integer.valueOf(s.getPrice());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    priceText.setText("订单总价￥" + totalPrice);
                    ServiceListAdapter adapter = new ServiceListAdapter(AddFoodOrderActivity_AddService.this, services);
                    serviceList.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    ViewTool.buildAlertDialog(AddFoodOrderActivity_AddService.this, response.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }
        });
    }




    /**
     * Serialises an OrderPostParams carrying only the order id and posts it as a UTF-8 JSON body.
     * The parameter shadows the orderId field, which is the value the click handler passes in.
     */
    private void submitServices(String orderId) {

        try {
            Gson gson = new Gson();
            OrderPostParams model = new OrderPostParams();
            model.setOrderid(orderId);
            String param = gson.toJson(model);
            AsyncHttpUtils.post(this, "/appendCommitBuyServices", new StringEntity(param, "UTF-8"), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // The value is not used; a missing "orderid" throws, and the catch block
                        // then toasts the reply.
                        response.getString("orderid");

                        Intent intent = new Intent(AddFoodOrderActivity_AddService.this, OrderPayActivity.class);
                        // The full reply goes on under "data", together with the passenger name
                        // under "psgname".
                        intent.putExtra("data", response.toString());
                        intent.putExtra("psgname", passengerName);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AddFoodOrderActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();

                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Toast.makeText(AddFoodOrderActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Handles failures that arrive with a text body; the text is shown in a toast.
                    Toast.makeText(AddFoodOrderActivity_AddService.this, responseString, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //服务商品列表适配器
    private class ServiceListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<AlreadyBuyService> items = new ArrayList<>();

        private ServiceListAdapter(Context context, List<AlreadyBuyService> values){
            this.items = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, which saves repeating
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_service_confirm, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.text_price);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            AlreadyBuyService service = items.get(position);
            holder.nameView.setText(service.getName());
            // Shows the sale price times the amount: saleprice 30 with amount 2 reads "¥30*2". The
            // order total is summed from getPrice, not from this sale price.
            holder.priceView.setText("¥" + service.getSaleprice()+"*"+service.getAmount());

            return convertView;
        }

        private class ViewHolder{
            private TextView nameView, priceView;
        }

    }
}
