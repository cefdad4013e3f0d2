/*
 * Shows a booked flight order for refunding and submits the refund. onCreate reads the "orderid"
 * and "flag" extras and posts a CancelQuery request. Each network reply comes back to
 * handlePostedJsonRs, which branches on the task flag: "querying" fills the summary, the price and
 * fee breakdown, the flight rows and one fragment per passenger; "canceling" moves on to
 * RefundTicketActivity; "ordersplit" carries on with the split-off order. The apply button,
 * handleData and the split reply all end in applyRefund. Its first call on an order opens the
 * form, and its later calls validate the form and post CancelCommit after confirmation.
 */
package com.garbenia.booking.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundMoneyActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener,
        OnDataSelected {
    /**
     * Both endpoints get a parameter map from ViewTool.getParamsCon plus an order id.
     */
    private String queryUrl = HttpClientUtil.BASEURL + "/CancelQuery";
    private String cancelUrl = HttpClientUtil.BASEURL + "/CancelCommit";
    /**
     * Reassigned each time a request starts and dismissed at the top of handlePostedJsonRs.
     */
    private ProgressDialog progressDialog;
    private TextView orderIdText;
    private TextView statusText;
    private TextView dateText;
    private TextView paidText;
    private TextView passengerFareText;
    private TextView taxText;
    private TextView serviceText;
    private TextView seatText;
    private TextView feeText;

    /**
     * These show the deductions from the first cancel entry, while the fields above show the
     * amounts paid.
     */
    private TextView ticketFeeText;
    private TextView taxFeeText;
    private TextView seatFeeText;
    private TextView serviceFeeText;

    /**
     * Receives one inflated row per flight on each successful query.
     */
    private ViewGroup flightContainer;
    private TextView totalPriceText;
    private TextView applyButton;

    /**
     * The last successful query reply; every figure on screen is derived from it.
     */
    private JSONObject orderData = null;
    /**
     * Taken from the intent, then replaced by the order id in the query reply. applyRefund
     * compares against it to decide whether the requested order is the one shown here.
     */
    private String orderId;
    /**
     * True while the refund form is open. It makes the next applyRefund call validate and submit
     * instead of only opening the form, and an overlay touch sets it back to false.
     */
    private boolean refundFormShown = false;
    private View overlayView;
    private View refundPanel;
    private Spinner reasonSpinner;
    private RadioGroup typeGroup;
    private View feeContainer;
    private EditText contactNameEdit;
    private EditText contactPhoneEdit;
    private EditText reasonEdit;

    /**
     * 0 while the type_no radio is checked and 1 for type_yes; it is sent as reftype.
     */
    private int refundType = 0;
    /**
     * The code looked up for the reason spinner's label; it stays 0 for refund type 0.
     */
    private int reasonType = 0;

    private String contactName;
    private String contactPhone;
    private String reasonText;

    /**
     * The passenger array from the query reply. It stays null until a query succeeds, which leaves
     * the apply button inert.
     */
    private JSONArray passengers;
    /**
     * Replaced in onCreate by the "flag" extra; "show" makes the form open as soon as the order
     * has loaded.
     */
    private String showFlag = "notshow";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_money);
        ActionBarUtils.setAll(this, "机票退费");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        orderIdText = (TextView) findViewById(R.id.orderid);
        statusText = (TextView) findViewById(R.id.order_status);
        dateText = (TextView) findViewById(R.id.book_date);
        paidText = (TextView) findViewById(R.id.paid_price);

        passengerFareText = (TextView) findViewById(R.id.passenger_money);
        taxText = (TextView) findViewById(R.id.tax_money);
        serviceText = (TextView) findViewById(R.id.service_fee);
        seatText = (TextView) findViewById(R.id.seat_fee);
        feeText = (TextView) findViewById(R.id.refund_fee);

        ticketFeeText = (TextView) findViewById(R.id.passenger_fee_cost);
        taxFeeText = (TextView) findViewById(R.id.tax_fee_cost);

        serviceFeeText = (TextView) findViewById(R.id.service_fee_cost);
        seatFeeText = (TextView) findViewById(R.id.seat_fee_cost);

        flightContainer = (ViewGroup) findViewById(R.id.flight_container);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        applyButton = (TextView) findViewById(R.id.apply_btn);
        refundPanel = findViewById(R.id.refund_panel);
        overlayView = findViewById(R.id.overlay);
        reasonSpinner = (Spinner) findViewById(R.id.reason_spinner);
        typeGroup = (RadioGroup) findViewById(R.id.refund_type);
        contactNameEdit = (EditText) findViewById(R.id.contact_name);
        contactPhoneEdit = (EditText) findViewById(R.id.contact_tel);
        reasonEdit = (EditText) findViewById(R.id.refund_reason);
        feeContainer = findViewById(R.id.type_spinner_container);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passengers is set only by a successful query, so taps before that are ignored.
                if (passengers == null) return;
                // With several passengers a RefundMoneyDialog is shown with the whole array so a
                // subset can be chosen. With one passenger the form is opened or submitted
                // directly.
                if (passengers.length() > 1) {
                    RefundMoneyDialog dialog = new RefundMoneyDialog();
                    dialog.setPassengers(passengers);
                    dialog.show(getFragmentManager(), "");
                } else {
                    applyRefund(orderId);
                }
            }
        });

        // The spinner lists the R.array.refund_type labels, which are later looked up in
        // ViewTool.constants to get reasonType.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.refund_type, R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        reasonSpinner.setAdapter(adapter);
        // Checked before the listener is attached, so the listener does not fire now; the default
        // 0 values already match type_no.
        typeGroup.check(R.id.type_no);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // type_no hides the reason choice and fee area and resets both codes to 0.
                // type_yes shows them and takes the code for the reason selected at that moment.
                switch (checkedId) {
                    case R.id.type_no:
                        reasonSpinner.setVisibility(View.GONE);
                        feeContainer.setVisibility(View.GONE);
                        reasonType = 0;
                        refundType = 0;
                        break;
                    case R.id.type_yes:
                        reasonSpinner.setVisibility(View.VISIBLE);
                        feeContainer.setVisibility(View.VISIBLE);
                        reasonType = (Integer) ViewTool.constants.get(reasonSpinner.getSelectedItem().toString());
                        refundType = 1;
                        break;
                    default:
                        break;
                }
            }
        });

        // While the form is open, any touch on the overlay slides the panel out and restores full
        // opacity and the button label. Returning false leaves the touch unconsumed.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refundFormShown) {
                    Animation animation = AnimationUtils.loadAnimation(RefundMoneyActivity.this,
                            R.anim.slide_out_bottom);
                    refundPanel.setAnimation(animation);
                    refundPanel.setVisibility(View.GONE);
                    // After this reset, the next applyRefund call only reopens the form.
                    refundFormShown = false;
                    overlayView.setAlpha(1);
                    applyButton.setText("申请退款");
                }
                return false;
            }
        });
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        showFlag = intent.getStringExtra("flag");

        Map<String, Object> paramsCon = ViewTool.getParamsCon();
        paramsCon.put("orderid", orderId);
        // The query always asks with reftype "0".
        paramsCon.put("reftype", "0");
        // The mask stays until handlePostedJsonRs dismisses it.
        progressDialog = ViewTool.showLayerMask(this);

        // The tag "querying" comes back as taskFlag in handlePostedJsonRs.
        new BasicAsyncTask(this, "querying")
                .execute(queryUrl, paramsCon);
    }

    /**
     * One callback serves all three requests, and the taskFlag given to BasicAsyncTask picks the
     * branch. A reply counts as a success when it has no "errorcode".
     */
    @Override
    public void handlePostedJsonRs(JSONObject jo, String taskFlag) {
        // Dismissed before any check, so timeout and error replies also clear the mask.
        progressDialog.dismiss();
        // A missing key or unparsable number throws into the catch below, and the fields after
        // that point stay unfilled.
        try {
            // A "timeout" key marks a failed request for any task and ends handling here.
            if (!jo.isNull("timeout")) {
                ViewTool.buildAlertDialog(RefundMoneyActivity.this, "网络异常");
                return;
            }
            // A successful split returns the new order's id as "noid". Because that id differs
            // from orderId, applyRefund opens it in a new activity.
            if (taskFlag.equals("ordersplit")) {
                if (jo.isNull("errorcode")) {
                    applyRefund(jo.getString("noid"));
                } else {
                    ViewTool.showToastMsg(this, jo.getString("errordesc"));
                }
            }
            if (taskFlag.equals("querying")) {
                if (jo.isNull("errorcode")) {
                    orderData = jo;
                    if (orderData != null) {
                        // orderId takes the server's value, which applyRefund later compares
                        // against.
                        orderId = orderData.getString("orderid");
                        orderIdText.setText(orderData.getString("orderid"));
                        JSONArray pays = orderData.getJSONArray("pays");
                        // Sum of every payment's price; e.g. payments of 800 and 60 give 860,
                        // shown both as the paid amount and as the order total.
                        int totalPrice = 0;
                        for (int i = 0; i < pays.length(); i++) {
                            JSONObject pay = pays.getJSONObject(i);
                            totalPrice += pay.getInt("price");
                        }
                        // The status code is turned into display text through ViewTool.constants.
                        statusText.setText(ViewTool.constants.get(orderData.getString("status"))
                                .toString());
                        dateText.setText(DateUtils.formatString(orderData.getString("date_created")));
                        paidText.setText("￥" + totalPrice);

                        totalPriceText.setText("订单总价 " + "￥" + totalPrice);
                        passengers = orderData.getJSONArray("psgs");
                        int fareMoney = 0;
                        int taxMoney = 0;
                        // Fares and taxes are summed over all passengers, and each passenger's tax
                        // is tax + yq + cn. Two passengers with 50, 20 and 0 each give a tax total
                        // of 140.
                        for (int j = 0; j < passengers.length(); j++) {
                            JSONObject psg = passengers.getJSONObject(j);
                            fareMoney += psg.getInt("price");
                            taxMoney += (psg.getInt("tax") + psg.getInt("yq") + psg.getInt("cn"));
                        }
                        int serviceMoney = 0;
                        // services and seats may be missing or JSON null, and isNull covers both.
                        // When present, the value is cast to JSONArray and its prices are summed.
                        if (!orderData.isNull("services")) {
                            Object obj = orderData.get("services");
                            if (obj != null) {
                                JSONArray services = (JSONArray) obj;
                                for (int k = 0; k < services.length(); k++) {
                                    JSONObject service = services.getJSONObject(k);
                                    serviceMoney += service.getInt("price");

                                }
                            }
                        }
                        int seatMoney = 0;
                        if (!orderData.isNull("seats")) {
                            Object obja = orderData.get("seats");
                            if (obja != null) {
                                JSONArray seats = (JSONArray) obja;
                                for (int m = 0; m < seats.length(); m++) {
                                    JSONObject seat = seats.getJSONObject(m);
                                    seatMoney += seat.getInt("price");
                                }
                            }
                        }
                        passengerFareText.setText("￥" + fareMoney);
                        taxText.setText("￥" + taxMoney);
                        seatText.setText("￥" + seatMoney);
                        serviceText.setText("￥" + serviceMoney);

                        // Only the first cancel entry supplies the refund fees.
                        JSONArray cancels = orderData.getJSONArray("cancel");
                        JSONObject cancel = cancels.getJSONObject(0);
                        // An empty fee string counts as 0; otherwise it is parsed, e.g. "120"
                        // gives 120.
                        int fareFee = TextUtils.isEmpty(cancel.getString("ticketfee")) ? 0 : 0 +
                                Integer.parseInt(cancel.getString("ticketfee"));
                        int taxFee = TextUtils.isEmpty(cancel.getString("taxfee")) ? 0 : 0 +
                                Integer.parseInt(cancel.getString("taxfee"));
                        int serverFee = TextUtils.isEmpty(cancel.getString("servicefee")) ? 0 : 0 +
                                Integer.parseInt(cancel.getString("servicefee"));
                        int seatFee = TextUtils.isEmpty(cancel.getString("seatfee")) ? 0 : 0 +
                                Integer.parseInt(cancel.getString("seatfee"));
                        int refundTotalFee = TextUtils.isEmpty(cancel.getString("fee")) ? 0 :
                                0 + Integer.parseInt(cancel.getString("fee"));

                        ticketFeeText.setText("￥" + fareFee);
                        taxFeeText.setText("￥" + taxFee);
                        seatFeeText.setText("￥" + seatFee);
                        serviceFeeText.setText("￥" + serverFee);
                        feeText.setText("￥" + refundTotalFee);

                        JSONArray flights = orderData.getJSONArray("flights");

                        LayoutInflater inflater = getLayoutInflater();

                        // One inflated row per flight is appended to flightContainer. Rows 0 and 1
                        // get distinct trip labels, and any later rows keep the layout's text.
                        for (int i = 0; i < flights.length(); i++) {
                            JSONObject flight = flights.getJSONObject(i);
                            View newChild = inflater.inflate(R.layout.item_flight_select, null);
                            TextView tripTypeText = (TextView) newChild.findViewById(R.id.trip_type);
                            TextView fromAirportText = (TextView) newChild.findViewById(R.id.cities);
                            TextView flightDateText = (TextView) newChild.findViewById(R.id.flight_date);
                            TextView flightTimeText = (TextView) newChild.findViewById(R.id.time);

                            TextView flightNoText = (TextView) newChild.findViewById(R.id.fltno);
                            if (i == 0) {
                                tripTypeText.setText("去程");
                            }
                            if (i == 1) {
                                tripTypeText.setText("回程");
                            }
                            fromAirportText.setText(flight.getString("oricn") + "--" + flight.getString("destcn"));
                            flightDateText.setText(DateUtils.formatString(flight.getString("fltdate")));
                            flightTimeText.setText(flight.getString("oritime") + "\n" + flight.getString("desttime"));
                            flightNoText.setText(flight.getString("fltno"));
                            flightContainer.addView(newChild);
                        }
                        // Adds one RefundMoneyFragment per passenger to passenger_container in a
                        // single committed transaction. Each fragment gets the full flight list
                        // and, when present, the seat and service arrays.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        JSONArray psgs = orderData.getJSONArray("psgs");
                        for (int i = 0; i < psgs.length(); i++) {
                            JSONObject psg = psgs.getJSONObject(i);
                            RefundMoneyFragment refundMoneyFragment = new RefundMoneyFragment();
                            refundMoneyFragment.setPassenger(psg);
                            refundMoneyFragment.setFlights(flights);
                            if (!orderData.isNull("seats"))
                                refundMoneyFragment.setSeatRecords(orderData.getJSONArray("seats"));
                            if (!orderData.isNull("services"))
                                refundMoneyFragment.setPriceRecords(orderData.getJSONArray("services"));
                            ft.add(R.id.passenger_container, refundMoneyFragment);
                        }
                        ft.commit();
                        // "show" is set when applyRefund opened this activity for a different
                        // order, so the form opens once that order's data is in.
                        if (showFlag.equals("show")) {
                            applyRefund(orderId);
                        }
                    }
                } else {
                    // A failed query shows a message and closes the screen.
                    ViewTool.showToastMsg(this, "获取订单数据失败! ");
                    finish();
                }
            } else if (taskFlag.equals("canceling")) {
                // After a successful cancel the user goes to RefundTicketActivity with the order
                // id under "oid", and this screen finishes.
                if (jo.isNull("errorcode")) {
                    ViewTool.showToastMsg(RefundMoneyActivity.this, "操作成功，已退款");
                    Intent intent = new Intent(this, RefundTicketActivity.class);
                    intent.putExtra("oid", orderId);
                    startActivity(intent);
                    finish();
                } else {
                    ViewTool.showToastMsg(RefundMoneyActivity.this, "获取订单数据失败 ");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * When orderid is not the order shown here, a new RefundMoneyActivity is started for it with
     * flag "show" and this one stays open. Otherwise the panel is shown, and if it was already
     * open the form is checked and then submitted after confirmation.
     */
    private void applyRefund(String orderid) {
        if (!orderId.equals(orderid)) {
            Intent intent = new Intent(this, RefundMoneyActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("flag", "show");
            startActivity(intent);
        } else {
            // The panel is shown and animated in on every call, including submit attempts.
            refundPanel.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            refundPanel.setAnimation(animation);
            overlayView.setAlpha(0.35f);
            applyButton.setText("提交");
            // The first call only opens the form; later calls validate and submit it.
            if (refundFormShown) {
                contactName = contactNameEdit.getText().toString().trim();
                contactPhone = contactPhoneEdit.getText().toString().trim();
                reasonText = reasonEdit.getText().toString().trim();
                // Contact name and phone are required. If either is empty, a message is shown and
                // the method returns with the form still open.
                if (TextUtils.isEmpty(contactName)) {
                    ViewTool.showToastMsg(this, "请输入联系人");
                    return;
                }
                if (TextUtils.isEmpty(contactPhone)) {
                    ViewTool.showToastMsg(this, "请输入联系电话");
                    return;
                }
                // For refund type 1 the reason code is read from the spinner again, since the
                // selection may have changed after the radio was set, and a written reason is
                // required.
                if (1 == refundType) {
                    reasonType = (Integer) ViewTool.constants.get(reasonSpinner.getSelectedItem().toString());
                    if (TextUtils.isEmpty(reasonText)) {
                        ViewTool.showToastMsg(this, "请输入非自愿退票详细说明");
                        return;
                    }
                }
                // The request is only built here. The confirmation dialog's positive button puts
                // up the mask and sends it; cancelling sends nothing.
                final Map params = ViewTool.getParamsCon();
                params.put("orderid", orderid);
                // Numbers go out as strings, e.g. refundType 1 becomes "1".
                params.put("reftype", refundType + "");
                params.put("reson", reasonText);
                params.put("resontype", reasonType + "");
                params.put("person", contactName);
                params.put("phone", contactPhone);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定要退票吗？");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog = ViewTool.showLayerMask(RefundMoneyActivity.this);
                        // The reply arrives in handlePostedJsonRs under "canceling".
                        new BasicAsyncTask(RefundMoneyActivity.this, "canceling")
                                .execute(cancelUrl, params);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            // Set after the first call so that the next call submits; an early return above leaves
            // it already true.
            refundFormShown = true;
        }
    }

    /**
     * Receives a passenger choice, where "data" is sent as opid and "count" is how many were
     * chosen. Choosing every passenger goes straight to applyRefund for this order. A smaller
     * count asks for confirmation and then posts OrderSplitApp, whose reply is handled under
     * "ordersplit".
     */
    @Override
    public void handleData(Map<String, Object> map) {
        final String passengerIds = map.get("data").toString();
        int opNum = (Integer) map.get("count");
        // e.g. with three passengers, a count of 3 refunds the whole order while a count of 2 goes
        // through the split.
        if (opNum == passengers.length()) {
            applyRefund(orderId);
        } else {
            // Refunding only some passengers requires splitting the order first.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("部分乘客退票时将需要拆分订单，您确定这么做吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String splitUrl = HttpClientUtil.BASEURL + "/OrderSplitApp";
                    final Map params = ViewTool.getParamsCon();
                    // The split request sends the current order id as oid and the chosen "data"
                    // string as opid.
                    params.put("oid", orderId);
                    params.put("opid", passengerIds);
                    progressDialog = ViewTool.showLayerMask(RefundMoneyActivity.this);
                    new BasicAsyncTask(RefundMoneyActivity.this, "ordersplit")
                            .execute(splitUrl, params);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
