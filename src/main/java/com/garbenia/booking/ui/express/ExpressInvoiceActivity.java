/*
 * Shows the order created on the previous screen: its number, the recipient's details and the
 * passenger list, all read from intent extras. Tapping pay forwards the raw server reply and the
 * recipient name to ExpressPayActivity. onCreate binds the views before loadIntentData writes into
 * them. The passenger list is re-parsed from the "result" JSON and shown through PassengerAdapter,
 * which reuses row views through ViewHolder tags.
 */
package com.garbenia.booking.ui.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.PassengerExpressInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.ParameterizedTypeImpl;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ExpressInvoiceActivity extends BaseActivity {
    private TextView orderNoView;
    private ListView passengerListView;
    private TextView nameView;
    private TextView phoneView;
    private TextView areaView;
    private TextView addressView;
    private TextView remarkView;
    private TextView payButton;
    /**
     * The server reply as received, kept only to pass on as the "data" extra when paying.
     */
    private String responseJson;
    /**
     * Holds the "name" extra, which is the recipient contact name entered on the previous screen,
     * and is passed on as "psgname".
     */
    private String psgName;
    private PassengerAdapter adapter;
    List<PassengerExpressInfo> passengers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_invoice);
        ActionBarUtils.setAll(this, "订单确认");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        initViews();
        // Must follow initViews, because it writes into the bound views.
        loadIntentData();
        setListeners();
    }

    private void setListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpressInvoiceActivity.this, ExpressPayActivity.class);
                // Both values are set in loadIntentData during onCreate, before any click can
                // happen.
                intent.putExtra("data", responseJson);
                intent.putExtra("psgname", psgName);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        orderNoView = (TextView) findViewById(R.id.express_revdic_orderno);
        passengerListView = (ListView) findViewById(R.id.express_rcv_passengers);
        nameView = (TextView) findViewById(R.id.express_rcv_name);
        phoneView = (TextView) findViewById(R.id.express_rcv_phone);
        areaView = (TextView) findViewById(R.id.express_rcv_area);
        addressView = (TextView) findViewById(R.id.express_rcv_addr);
        remarkView = (TextView) findViewById(R.id.express_rcv_remark);
        payButton = (TextView) findViewById(R.id.express_rcv_pay);
    }

    private void loadIntentData() {
        String oid = getIntent().getStringExtra("oid");
        responseJson = getIntent().getStringExtra("response");
        String result = getIntent().getStringExtra("result");
        psgName = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        String area = getIntent().getStringExtra("area");
        String address = getIntent().getStringExtra("address");
        String remark = getIntent().getStringExtra("remark");
        // If the "oid" extra is absent, Java string concatenation shows the label followed by
        // "null".
        orderNoView.setText("订单号："+oid);
        nameView.setText(psgName);
        phoneView.setText(phone);
        areaView.setText(area);
        addressView.setText(address);
        remarkView.setText(remark);
        // Rebuilds the passenger objects from the same JSON the previous screen received as "psg".
        passengers = parseList(result,PassengerExpressInfo.class);
        adapter = new PassengerAdapter(this, passengers);
        passengerListView.setAdapter(adapter);
    }

    public <T> List<T> parseList(String json,Class clazz) {
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(clazz);
        return new Gson().fromJson(json, type);
    }

    /**
     * Binds each PassengerExpressInfo to one row showing its name, id and et. The adapter keeps
     * the list it was given and reads from it on every call.
     */
    public class PassengerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PassengerExpressInfo> passengers;

        @Override
        public int getCount() {
            return passengers.size();
        }

        @Override
        public Object getItem(int position) {
            return passengers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids shift when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and looks up the row's views only when no recycled row is offered. A
            // recycled row already carries its ViewHolder as its tag.
            if (convertView == null) {
                // Passing a null parent means the row layout's root layout parameters are not
                // applied.
                convertView = inflater.inflate(R.layout.activity_express_invoice_passenger, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.express_rcv_name);
                holder.idView = (TextView) convertView.findViewById(R.id.express_rcv_id);
                holder.etView = (TextView) convertView.findViewById(R.id.express_rcv_et);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PassengerExpressInfo passenger = passengers.get(position);
            holder.nameView.setText(passenger.getName());
            holder.idView.setText(passenger.getId());
            holder.etView.setText(passenger.getEt());
            return convertView;
        }

        private class ViewHolder {
            private TextView nameView;
            private TextView idView;
            private TextView etView;
        }

        /**
         * The constructor is private, so only the enclosing activity can create the adapter, and
         * it stores the given list rather than a copy.
         */
        private PassengerAdapter(Context context, List<PassengerExpressInfo> passengers) {
            this.passengers = passengers;
            this.inflater = LayoutInflater.from(context);
        }
    }

}
