/*
 * Lists the services of an order whose JSON comes in the result extra, as
 * ReschedulingResultActivity sends it. onCreate looks up the list view, parses the JSON into a
 * TripOrder, and hands its services list to an adapter that shows each service's name and amount.
 */
package com.garbenia.booking.ui.rescheduling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends BaseActivity {

    private ListView listServices;
    private ServiceAdapter serviceAdapter;
    private List<AlreadyBuyService> services = new ArrayList<AlreadyBuyService>();
    private TripOrder tripOrder;

    private void initData(){
      String orderJson = getIntent().getStringExtra("result");
        Gson gson = new Gson();
        // The JSON passes through TripOrder.replace before Gson maps it. The adapter gets the
        // order's own services list and getCount calls size() on it, so the order must carry a
        // services list.
        tripOrder = gson.fromJson(TripOrder.replace(orderJson), TripOrder.class);
        services = tripOrder.getServices();
        serviceAdapter = new ServiceAdapter(this,services);
        listServices.setAdapter(serviceAdapter);
    }
    private void initViews(){
        listServices = (ListView)findViewById(R.id.listServices);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        ActionBarUtils.setAll(this,"差异化服务");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // initViews runs first so that initData can set the adapter on the list view.
        initViews();
        initData();
    }

    /**
     * Binds one service per row to its name and amount text, reusing row views through a
     * ViewHolder kept as the view's tag.
     */
    private class ServiceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AlreadyBuyService> services;

        private ServiceAdapter(Context context, List<AlreadyBuyService> flights) {
            inflater = LayoutInflater.from(context);
            this.services = flights;
        }

        @Override
        public int getCount() {
            return this.services.size();
        }

        @Override
        public Object getItem(int position) {
            return this.services.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_service, null);
                viewHolder = new ViewHolder();

                viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
                viewHolder.tvAmount = (TextView)convertView.findViewById(R.id.tvAmount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView
                        .getTag();
            }
            final AlreadyBuyService service = this.services.get(position);
            viewHolder.tvName.setText(service.getName());
            viewHolder.tvAmount.setText(service.getAmount());

            return convertView;
        }

        private class ViewHolder {
            private TextView tvName;
            private TextView tvAmount;
        }
    }

}
