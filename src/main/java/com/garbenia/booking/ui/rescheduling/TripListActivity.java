/*
 * Shows a user's trips as a list of legs for date changes, with one row for a one-way ("S") order
 * and two rows for any other order. The rows come from the "trips" JSON in the launching intent.
 * Tapping a row fetches the full order, picks the flight by travel date and the passenger by name,
 * and stores them in activity fields. If the server's "split" value is "Y", a confirmation dialog
 * sends a split request and CalendarActivity opens with the returned order id; otherwise
 * CalendarActivity opens for the existing order. The split path reads the flight and passenger
 * fields set by the detail callback, so a detail response must have arrived first.
 */
package com.garbenia.booking.ui.rescheduling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.ReplaceOrderInfo;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.additional.UserTrip;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ConversionOrderObjectUtils;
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

/**
 * 改期行程列表
 */
public class TripListActivity extends BaseActivity {
    private ListView listView;
    private List<Order> orders;
    /**
     * One entry per list row, built in loadOrders; the adapter holds this same list, so a row
     * position indexes it directly.
     */
    private List<ReplaceOrderInfo> replaceOrders = new ArrayList<ReplaceOrderInfo>();
    private OrderAdapter adapter;
    /**
     * Value of "split" from the latest GetOrder response; it decides between the split dialog and
     * opening the calendar directly.
     */
    private String splitFlag;
    private TripOrder tripOrder;
    private TripOrder_Passenger passenger = new TripOrder_Passenger();
    private List<TripOrder_Flight> flights = new ArrayList<TripOrder_Flight>();
    private String passengerId;
    private String passengerName;
    private String passengerIdNo;
    /**
     * Set by the detail callback and read later by both the direct calendar launch and the split
     * callback.
     */
    private String oldFlightNo;
    private String oldFlightDate;
    /**
     * Refilled on every detail response and handed to the dialog and then to the split request.
     */
    List<String> passengerIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before loadOrders, which calls setAdapter on listView and would fail
        // on a null view.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_list);
        ActionBarUtils.setAll(this, "选择航班");

        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        findViews();
        loadOrders();
        setItemListener();
    }

    private void loadOrders() {
        Gson g = new Gson();
        Intent intent = getIntent();
        String orderString = intent.getStringExtra("trips");
        // The raw extra goes through UserTrip.replace before Gson parses it.
        UserTrip t = g.fromJson(UserTrip.replace(orderString), UserTrip.class);
        orders = t.getOrders();

        // 直飞增加一个ReplaceOrderInfo实体拆分订单，往返增加两个，并添加到replaceOrders列表中
        for (int i = 0; i < orders.size(); i++) {
            if ("S".equals(orders.get(i).getRound())) {
                ConversionOrderObjectUtils.conversionObject(i, orders, replaceOrders);
            } else {
                ConversionOrderObjectUtils.conversionObject(i, orders, replaceOrders);
                ConversionOrderObjectUtils.conversionObjectReverse(i, orders, replaceOrders);
            }
        }

        adapter = new OrderAdapter(this, replaceOrders);
        listView.setAdapter(adapter);
    }

    private void setItemListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter shows replaceOrders in order and getItemId returns the
                // position.
                ReplaceOrderInfo o = replaceOrders.get(position);

                loadOrderDetail(o.getOid(), o.getPsgname(), o);
            }
        });
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_orders);
    }

    /**
     * Both values are final because the button listeners capture them; the split request is async,
     * so the dialog closes before its answer comes back.
     */
    private void showSplitConfirmDialog(final String orderId, final List<String> passengerIds) {
        final AlertDialog dialog = new AlertDialog.Builder(TripListActivity.this).create();
        dialog.setTitle("示例航司");
        dialog.setMessage("部分乘客改期时将需要拆分订单，您确定这么做吗?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                requestOrderSplit(orderId, passengerIds);
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //点击获取订单详情
    private void loadOrderDetail(final String orderid, final String passengername, final ReplaceOrderInfo o) {
        try {
            // Without a network, only an alert is shown and no request is made.
            if (Utils.isNetWorkAvailable(TripListActivity.this)) {

                String path = "/GetOrder?orderid=" + orderid + "&flag=Y";
                AsyncHttpUtils.get(path, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // If "split" is missing, the exception is only printed and splitFlag
                            // keeps its earlier value, or null on the first tap.
                            splitFlag = response.getString("split");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Gson g = new Gson();
                        tripOrder = g.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
                        flights = tripOrder.getFlights();

                        // The loop does not break, so if several flights share the row's travel
                        // date the last one wins. If none match, oldFlightNo and oldFlightDate
                        // keep their values from an earlier tap.
                        for (int i = 0; i < flights.size(); i++) {
                            if (flights.get(i).getFltdate().equals(o.getDatetravel())) {
                                oldFlightNo = flights.get(i).getFltno();
                                oldFlightDate = o.getDatetravel();
                            }
                        }

                        // A response without an orderid is shown raw in a toast and the flow stops
                        // here.
                        if (tripOrder.getOrderid() == null) {
                            Toast.makeText(TripListActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            // Cleared so ids from a previous tap are not sent with this order.
                            passengerIds.clear();
                            List<TripOrder_Passenger> ps = tripOrder.getPsgs();
                            if (ps != null) {
                                for (int i = 0; i < ps.size(); i++) {
                                    // For a passenger without a partner, the first name match adds
                                    // one id and ends the loop. For a partnered passenger, each
                                    // name match adds the id followed by "," and the loop goes on,
                                    // so two partnered matches p1 and p2 give ["p1", ",", "p2",
                                    // ","].
                                    if (ps.get(i).getPartner() == null) {
                                        if (ps.get(i).getName().equals(passengername)) {
                                            passenger = ps.get(i);
                                            passengerId = passenger.getPsgid();
                                            passengerName = passenger.getName();
                                            passengerIdNo = passenger.getIdno();
                                            passengerIds.add(passengerId);
                                            break;
                                        }
                                    } else {
                                        if (ps.get(i).getName().equals(passengername)) {
                                            passenger = ps.get(i);
                                            passengerId = passenger.getPsgid();
                                            passengerName = passenger.getName();
                                            passengername.equals(ps.get(i).getPartner());
                                            passengerIdNo = passenger.getIdno();
                                            passengerIds.add(passengerId);
                                            passengerIds.add(",");
                                        }
                                    }
                                }
                            }

                            // "Y" means the order must be split before the date change; any other
                            // value goes straight to the calendar.
                            if (splitFlag.equals("Y")) {
                                showSplitConfirmDialog(orderid, passengerIds);
                            } else {
                                // CalendarActivity reads these extras by key, so the keys must
                                // match the ones used in requestOrderSplit.
                                Intent intent = new Intent(TripListActivity.this, CalendarActivity.class);
                                intent.putExtra("title1", "变更日期");
                                intent.putExtra("orderid", orderid);
                                intent.putExtra("oldflightno", oldFlightNo);
                                intent.putExtra("oldflightdate", oldFlightDate);
                                intent.putExtra("username", passengerName);
                                intent.putExtra("idno", passengerIdNo);
                                startActivity(intent);
                            }
                        }
                    }

                    // Array responses are ignored, so nothing happens for them.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    }
                });
            } else {
                ViewTool.buildAlertDialog(TripListActivity.this, Utils.NETWORKERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestOrderSplit(final String orderId, List<String> passengerIds) {
        // opid is the plain concatenation of the list entries. For ["17", ","] the path ends with
        // "opid=17,", and for ["17"] it ends with "opid=17".
        String path = "/OrderSplitApp?oid=" + orderId + "&flag=Y&opid=";
        if (passengerIds.size() == 1) {
            path += passengerIds.get(0);
        } else {
            for (int i = 0; i < passengerIds.size(); i++) {
                path += passengerIds.get(i);
            }
        }

        AsyncHttpUtils.get(path, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // "noid" holds the id of the order created by the split; the calendar then
                    // gets that id together with the flight and passenger taken from the earlier
                    // detail response.
                    String newOrderId = response.getString("noid");
                    Intent intent = new Intent(TripListActivity.this, CalendarActivity.class);
                    intent.putExtra("title1", "变更日期");
                    intent.putExtra("orderid", newOrderId);
                    intent.putExtra("oldflightno", oldFlightNo);
                    intent.putExtra("oldflightdate", oldFlightDate);
                    intent.putExtra("username", passengerName);
                    intent.putExtra("idno", passengerIdNo);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When "noid" is absent, the raw response is shown so the user sees the
                    // server's message.
                    Toast.makeText(TripListActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }
        });
    }

    /**
     * Backed by the list it is given, not a copy, with one ViewHolder cached in each recycled row
     * view.
     */
    private class OrderAdapter extends BaseAdapter {
        private List<ReplaceOrderInfo> orders;
        private LayoutInflater inflater;

        private OrderAdapter(Context ctx, List<ReplaceOrderInfo> orders) {
            this.orders = orders;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout params from item_order are
                // not applied.
                convertView = inflater.inflate(R.layout.item_order, null);

                viewHolder = new ViewHolder();
                viewHolder.routeView = (TextView) convertView.findViewById(R.id.route);
                viewHolder.oidView = (TextView) convertView.findViewById(R.id.oid);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);

                convertView.setTag(viewHolder);
            } else {
                // A recycled view always carries the holder set when it was first inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 设置数据
            ReplaceOrderInfo o = orders.get(position);
            viewHolder.oidView.setText(o.getOid());
            // The raw travel date is passed through DateUtils.formatString for display.
            viewHolder.dateView.setText(DateUtils.formatString(o.getDatetravel()));
            viewHolder.statusView.setText(getStatusText(o));
            // Route reads as origin name, a hyphen, then destination name.
            viewHolder.routeView.setText(o.getOricn() + "-" + o.getDestcn());

            return convertView;
        }

        /**
         * Maps status codes to labels: an empty status has its own label, the known codes 1, 2, 3,
         * 5, 6, A and U each get one, and any other code returns null, which TextView displays as
         * empty text.
         */
        private String getStatusText(ReplaceOrderInfo order) {
            if ("".equals(order.getStatus()))
                return "所有";
            if ("1".equals(order.getStatus()))
                return "未支付";
            if ("2".equals(order.getStatus()))
                return "已支付";
            if ("3".equals(order.getStatus()))
                return "已出票";
            if ("5".equals(order.getStatus()))
                return "财务审核";
            if ("6".equals(order.getStatus()))
                return "已退票";
            if ("A".equals(order.getStatus()))
                return "无效";
            if ("U".equals(order.getStatus()))
                return "已锁定";
            return null;
        }

        private class ViewHolder {
            private TextView oidView;
            private TextView dateView;
            private TextView statusView;
            private TextView routeView;
        }
    }
}
