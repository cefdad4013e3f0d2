/*
 * Lists a trip's flight segments for advance seat selection and sends each row on to the next
 * screen. onCreate reads a UserTrip JSON and a trip id from the intent, turns each order into one
 * or two ReplaceOrder rows and binds them to the list through ReplaceOrderAdapter. Tapping a row
 * opens the add-child input screen. Tapping a row's seat button fetches the order detail from
 * /adoptDetail and then opens PreSelectSeatActivity, or offers to clear or pay an unpaid record
 * first. The adapter keeps the latest detail reply, matched passenger and pending payment in
 * fields shared by all rows, so each reply overwrites what an earlier one left. USD rows are
 * refused with a dialog on a row tap and on an empty seat button.
 */
package com.garbenia.booking.ui.additional;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.ReplaceOrder;
import com.garbenia.booking.model.additional.AddServiceModel;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.additional.TripOrder_Pay;
import com.garbenia.booking.model.additional.TripOrder_Seat;
import com.garbenia.booking.model.additional.UserTrip;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ConversionObjectUtils;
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
 * replaceOrders is both the adapter's data and the source for row clicks, so a list position
 * indexes it directly.
 */
public class PreSelectSeatTripActivity extends BaseActivity {
    /**
     * The trip's raw orders as parsed from the intent; they are read only while building
     * replaceOrders.
     */
    private List<Order> orders;
    private ListView seatListView;

    private List<ReplaceOrder> replaceOrders = new ArrayList<>();
    private ReplaceOrderAdapter adapter;
    /**
     * Taken from the intent extra "id" and shown beside every passenger name.
     */
    private String tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preselectseat_trip);
        ActionBarUtils.setAll(this, "提前选座");
        // 设置Slidingmenu
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // findViews must run first, because initOrders and bindItemClick both use seatListView.
        findViews();
        initOrders();
        bindItemClick();
    }

    /**
     * The "seats" extra holds UserTrip JSON, which passes through UserTrip.replace before Gson
     * parses it.
     */
    private void initOrders() {
        String str = getIntent().getStringExtra("seats");
        tripId = getIntent().getStringExtra("id");
        Gson gson = new Gson();
        UserTrip trip = gson.fromJson(UserTrip.replace(str), UserTrip.class);
        orders = trip.getOrders();
        for (int i = 0; i < orders.size(); i++) {
            // Only round "S" gets a single conversion call; any other value, null included, gets
            // both conversionObject and conversionObjectReverse.
            if ("S".equals(orders.get(i).getRound())) {
                ConversionObjectUtils.conversionObject(i, orders, replaceOrders);
            } else {
                //Conversion one object to two objects.
                ConversionObjectUtils.conversionObject(i, orders, replaceOrders);
                ConversionObjectUtils.conversionObjectReverse(i, orders, replaceOrders);
            }
        }
        // The adapter receives this same list object, so the rows and the click handler read the
        // same entries.
        adapter = new ReplaceOrderAdapter(PreSelectSeatTripActivity.this, replaceOrders, tripId);
        seatListView.setAdapter(adapter);
    }

    private void bindItemClick() {
        seatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with replaceOrders because the adapter serves that list in
                // order, with no filtering.
                ReplaceOrder order = replaceOrders.get(position);
                if ("USD".equals(order.getCurrency())) {
                    new AlertDialog
                            .Builder(PreSelectSeatTripActivity.this)
                            .setCancelable(false)
                            .setMessage("暂不支持美元订单追加！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // The travel date goes out under the key "godate", and tt is passed as the
                    // order holds it.
                    Intent intent = new Intent(PreSelectSeatTripActivity.this, AddChild_InputChildInfoActivity.class);
                    intent.putExtra("orderid", order.getOid());
                    intent.putExtra("psgname", order.getPsgname());
                    intent.putExtra("godate", order.getDatetravel());
                    intent.putExtra("tt", order.getTt());
                    startActivity(intent);
                }
            }
        });
    }

    private void findViews() {
        seatListView = (ListView) findViewById(R.id.preselect_seat_trip_listview);
    }

    /**
     * Binds ReplaceOrder rows to item views and runs the seat-button flows. The detail, passenger
     * and payment fields below are shared by every row and are written by network callbacks.
     */
    private class ReplaceOrderAdapter extends BaseAdapter {
        private Context context;
        private List<ReplaceOrder> orders;
        private LayoutInflater inflater;
        private String tripId;

        private ReplaceOrderAdapter(Context context, List<ReplaceOrder> orders, String tripId) {
            this.context = context;
            this.orders = orders;
            inflater = LayoutInflater.from(context);
            this.tripId = tripId;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means a fresh inflation; otherwise a recycled view's holder is
            // reused from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_preselect_seat_view, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.preselect_seat_title);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.preselect_seat_name);
                viewHolder.seatButton = (Button) convertView.findViewById(R.id.preselect_seat_seat);
                // Captured once, from the layout's own button text, so a recycled button can be
                // reset when its new row has no seat.
                viewHolder.defaultSeatText = viewHolder.seatButton.getText();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ReplaceOrder order = orders.get(position);
            // The travel date, formatted by DateUtils, is joined to the flight number with no
            // separator, then origin and destination joined by "-".
            viewHolder.titleView.setText(DateUtils.formatString(order.getDatetravel()) + order.getFlightno() + order.getOricn() + "-" + order.getDestcn());
            viewHolder.nameView.setText(order.getPsgname() + ": " + tripId);
            // An empty seat string means no seat is held yet. Listeners are set again on every
            // bind, so a recycled button always acts for its current row.
            if (order.getSeats().equals("")) {
                viewHolder.seatButton.setText(viewHolder.defaultSeatText);
                viewHolder.seatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkCurrencySupported(order)) {
                            return;
                        }
                        // Both requests go out at once and do not wait for each other, so their
                        // replies may arrive in either order.
                        queryAddService(order.getOid(), order.getPsgname());
                        fetchDetailThenSelect(order.getOid(), order.getPsgname(), order, position);
                    }
                });
            } else {
                viewHolder.seatButton.setText(order.getSeats());
                viewHolder.seatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row that already holds a seat skips the currency check and the
                        // unpaid-record check, and opens the selection with its current seat.
                        openSeatSelection(order.getOid(), order.getPsgname(), order);
                    }
                });
            }
            return convertView;
        }

        /**
         * Fetches the order detail, finds this passenger and the price of the seat on this flight,
         * then starts PreSelectSeatActivity for a seat change.
         */
        private void openSeatSelection(String orderid, final String psgname, final ReplaceOrder order) {
            try {
                if (!Utils.isNetWorkAvailable(PreSelectSeatTripActivity.this)) {//判断网络是否连接
                    ViewTool.buildAlertDialog(PreSelectSeatTripActivity.this, Utils.NETWORKERROR);
                    return;
                }
                com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
                params.put("orderid", orderid);
                params.put("psgname", psgname);
                AsyncHttpUtils.get("/adoptDetail", params, new com.loopj.android.http.JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Gson gson = new Gson();
                        // The shared fields are overwritten here, so whichever row's reply arrives
                        // last is what they hold.
                        tripOrder = gson.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
                        pays = tripOrder.getPays();
                        responseJson = response.toString();
                        // A reply without an orderid is not treated as a detail; its raw JSON is
                        // shown in a toast instead.
                        if (tripOrder.getOrderid() == null) {
                            Toast.makeText(PreSelectSeatTripActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            List<TripOrder_Passenger> psges = tripOrder.getPsgs();
                            passenger = new TripOrder_Passenger();
                            psgId = null;
                            for (int i = 0; i < psges.size(); i++) {
                                // Takes the first passenger whose name matches exactly. If none
                                // matches, passenger stays empty and psgId null.
                                if (psges.get(i).getName().equals(psgname)) {
                                    passenger = psges.get(i);
                                    psgId = passenger.getPsgid();
                                    break;
                                }
                            }
                            // No break here: the last seat whose fltno equals the row's flight
                            // number sets the price. Without a match, seatPrice keeps what an
                            // earlier reply set, or null.
                            List<TripOrder_Seat> seats = tripOrder.getSeats();
                            for (int i = 0; i < seats.size(); i++) {
                                if (seats.get(i).getFltno().equals(order.getFlightno())) {
                                    seatPrice = seats.get(i).getPrice();
                                }
                            }
                            Intent intent = new Intent(context, PreSelectSeatActivity.class);
                            intent.putExtra("orderid", order.getOid());
                            intent.putExtra("datetravel", order.getDatetravel());
                            intent.putExtra("flightno", order.getFlightno());
                            intent.putExtra("flightdate", order.getDatetravel());
                            // Here sn carries the held seat as a string; the fresh-selection paths
                            // put the int 0 under the same key.
                            intent.putExtra("sn", order.getSeats());
                            intent.putExtra("oricn", order.getOricn());
                            intent.putExtra("destcn", order.getDestcn());
                            intent.putExtra("psgname", order.getPsgname());
                            intent.putExtra("psgid", psgId);
                            intent.putExtra("oldseatprice", seatPrice);
                            // putExtra accepts passenger only as a Serializable or Parcelable, so
                            // TripOrder_Passenger is one of these.
                            intent.putExtra("psg", passenger);
                            ((Activity) context).startActivity(intent);
                        }
                    }

                    // JSON array replies are accepted but ignored, so nothing opens for them.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while setting up the request are only printed; the user is
                // shown nothing.
                e.printStackTrace();
            }
        }

        /**
         * Cached child views of one list item, plus the button's original text.
         */
        private class ViewHolder {
            private TextView titleView;
            private TextView nameView;
            private Button seatButton;
            private CharSequence defaultSeatText;
        }

        /**
         * Shared across all rows and filled by the /adoptDetail replies.
         */
        private TripOrder tripOrder;
        private AddServiceModel addService;
        private List<TripOrder_Pay> pays = new ArrayList<TripOrder_Pay>();
        private TripOrder_Passenger passenger = new TripOrder_Passenger();
        private String seatPrice;
        private String responseJson;
        /**
         * payId, price and payTime come from the last unpaid record found by checkUnpaidOrders,
         * and the pay dialog reads them.
         */
        private String payId;
        private String price;
        private String payTime;
        /**
         * Id of the matched passenger, or null when no name matched.
         */
        private String psgId;

        /**
         * Lets the user either clear the unpaid service and then select a seat, or go pay the
         * pending record.
         */
        private void showPayChoiceDialog(final String orderid, final String psgname, final ReplaceOrder order) {
            //选项列表
            final String[] items = new String[]{"清除未支付订单", "现在去支付"};
            // Reset to 0 to match the item checked at start, so pressing OK without touching the
            // list picks the first option.
            selectedPayIndex = 0;
            //创建dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(PreSelectSeatTripActivity.this);
            //设置标题
            builder.setTitle("Dialog");
            //设置单选按钮
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedPayIndex = which;
                }
            });
            //设置确定按钮
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selectedPayIndex != -1) {
                        Toast.makeText(PreSelectSeatTripActivity.this, "你选择了" + items[selectedPayIndex], Toast.LENGTH_SHORT).show();
                        // The choice is matched by its label text, not by its index.
                        if ("清除未支付订单".equals(items[selectedPayIndex])) {
                            // The selection screen starts only once the clear request's reply
                            // confirms it.
                            Intent intent = new Intent(context, PreSelectSeatActivity.class);
                            intent.putExtra("orderid", order.getOid());
                            intent.putExtra("datetravel", order.getDatetravel());
                            intent.putExtra("flightno", order.getFlightno());
                            intent.putExtra("flightdate", order.getDatetravel());
                            // sn 0 and oldseatprice "-1" match the fresh-selection path in
                            // fetchDetailThenSelect.
                            intent.putExtra("sn", 0);
                            intent.putExtra("oricn", order.getOricn());
                            intent.putExtra("destcn", order.getDestcn());
                            intent.putExtra("psgname", order.getPsgname());
                            intent.putExtra("oldseatprice", "-1");
                            intent.putExtra("psg", passenger);
                            intent.putExtra("psgid", psgId);
                            clearInvalidService(orderid, intent);
                        } else {
                            // Price, payid and time are those of the last unpaid record that
                            // checkUnpaidOrders recorded.
                            Intent intent = new Intent(PreSelectSeatTripActivity.this, PayActivity.class);
                            intent.putExtra("orderid", orderid);
                            intent.putExtra("psgname", psgname);
                            intent.putExtra("price", price);
                            intent.putExtra("payid", payId);
                            intent.putExtra("time", payTime);
                            startActivity(intent);
                        }
                    }
                }

            });
            builder.show();
        }

        /**
         * Runs for a row without a seat. It fetches the detail, matches the passenger, then opens
         * a fresh selection when no unpaid record blocks it; otherwise it shows the pay choice.
         */
        private void fetchDetailThenSelect(final String orderid, final String psgname, final ReplaceOrder order, final int position) {
            try {
                if (!Utils.isNetWorkAvailable(PreSelectSeatTripActivity.this)) {//判断网络是否连接
                    ViewTool.buildAlertDialog(PreSelectSeatTripActivity.this, Utils.NETWORKERROR);
                    return;
                }
                com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
                params.put("orderid", orderid);
                params.put("psgname", psgname);
                AsyncHttpUtils.get("/adoptDetail", params, new com.loopj.android.http.JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Gson gson = new Gson();
                        tripOrder = gson.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
                        pays = tripOrder.getPays();
                        responseJson = response.toString();
                        if (tripOrder.getOrderid() == null) {
                            Toast.makeText(PreSelectSeatTripActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            List<TripOrder_Passenger> psgess = tripOrder.getPsgs();
                            passenger = new TripOrder_Passenger();
                            psgId = null;
                            for (int i = 0; i < psgess.size(); i++) {
                                if (psgess.get(i).getName().equals(psgname)) {
                                    passenger = psgess.get(i);
                                    psgId = passenger.getPsgid();
                                    break;
                                }
                            }
                            // checkUnpaidOrders may send clear requests with no follow-up; the
                            // selection screen opens without waiting for their replies.
                            if (checkUnpaidOrders(orderid, psgname, order)) {
                                Intent intent = new Intent(context, PreSelectSeatActivity.class);
                                intent.putExtra("orderid", order.getOid());
                                intent.putExtra("datetravel", order.getDatetravel());
                                intent.putExtra("flightno", order.getFlightno());
                                intent.putExtra("flightdate", order.getDatetravel());
                                intent.putExtra("sn", 0);
                                intent.putExtra("oricn", order.getOricn());
                                intent.putExtra("destcn", order.getDestcn());
                                intent.putExtra("psgname", order.getPsgname());
                                intent.putExtra("oldseatprice", "-1");
                                intent.putExtra("psg", passenger);
                                intent.putExtra("psgid", psgId);
                                ((Activity) context).startActivity(intent);
                            } else {
                                showPayChoiceDialog(orderid, psgname, order);
                            }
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
         * Index into the pay dialog's items, written by the single-choice clicks.
         */
        int selectedPayIndex;

        /**
         * Each record with status "N" and pay time "0" gets its own clear request; any other "N"
         * record is stored and makes the result false. Example: records N/0 and N/1700 give one
         * clear request, store the second record, and return false.
         */
        private boolean checkUnpaidOrders(String orderid, String psgname, ReplaceOrder order) {
            //未支付(N)的记录：支付时间为0则清除，否则记下待支付信息
            boolean flag = true;
            for (int i = 0; i < pays.size(); i++) {
                String paystatus = pays.get(i).getPaystatus();
                String paytime = pays.get(i).getPaytime();
                if ("N".equals(paystatus)) {
                    if ("0".equals(paytime)) {
                        clearInvalidService(tripOrder.getOrderid(), null);
                    } else {
                        payId = pays.get(i).getSeqno();
                        price = pays.get(i).getPrice();
                        payTime = pays.get(i).getPaytime();
                        flag = false;
                    }
                }
            }
            // Both branches return flag's value: true only when no pending "N" record was stored.
            if (!flag) {
                return flag;
            } else {
                return true;
            }
        }

        /**
         * Only psgname is URI-encoded; orderid is appended to the query as it is.
         */
        private void queryAddService(String orderid, String psgname) {
            String url = "/adoptQueryService?orderid=" + orderid + "&psgname=" + Uri.encode(psgname);
            AsyncHttpUtils.post(url, new com.loopj.android.http.JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Gson gson = new Gson();
                    // The parsed reply is only stored in addService; a reply without an orderid is
                    // also shown in a toast.
                    addService = gson.fromJson(AddServiceModel.replace(response.toString()), AddServiceModel.class);
                    if (addService.getOrderid() == null) {
                        Toast.makeText(PreSelectSeatTripActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }
            });
        }

        private void clearInvalidService(String orderid, final Intent next) {
            // flag=Y is always sent. With next null the reply is ignored. Otherwise next is started
            // only when the reply confirms the clear (it carries the orderid); a refusal or failure
            // is shown instead.
            String apiToUrl = "/ClearInvalidService" + "?orderid=" + orderid + "&flag=Y";
            AsyncHttpUtils.post(apiToUrl, new com.loopj.android.http.JsonHttpResponseHandler() {
                // Array replies neither start next nor show a message.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (next == null) {
                        return;
                    }
                    if (response.has("orderid")) {
                        ((Activity) context).startActivity(next);
                    } else {
                        Toast.makeText(PreSelectSeatTripActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (next != null) {
                        ViewTool.buildAlertDialog(PreSelectSeatTripActivity.this, Utils.NETWORKERROR);
                    }
                }
            });
        }

        /**
         * The dialog cannot be cancelled and is dismissed only by its button. The method returns
         * false straight away, so the caller stops before any request.
         */
        private boolean checkCurrencySupported(final ReplaceOrder order) {
            if ("USD".equals(order.getCurrency())) {
                new AlertDialog
                        .Builder(PreSelectSeatTripActivity.this)
                        .setCancelable(false)
                        .setMessage("暂不支持美元订单追加！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return false;
            }
            return true;
        }
    }
}
