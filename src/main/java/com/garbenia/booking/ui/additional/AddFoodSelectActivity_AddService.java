/*
 * Lets a passenger add in-flight meals to an existing order for one flight, with the order,
 * passenger and flight details taken from the launching Intent. onCreate binds views and then
 * starts a chain of calls: loadOrderDetail posts to /adoptDetail and picks the passenger, then
 * loadAddServiceModel posts to /adoptQueryService, and buildFlightServiceMap fills
 * flightServiceMap, restores earlier purchases and renders one list per service group. The
 * adapters change the selectedAmount of the shared CanBuyServiceDetail objects in
 * flightServiceMap, and buildCommitServices reads those same objects when the user submits. A
 * successful submit to /appendBuyService is followed by /appendBuyServicesQuery, whose result
 * opens AddFoodOrderActivity_AddService.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.AddServiceModel;
import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.CanBuyServiceDetail;
import com.garbenia.booking.model.additional.CanBuyServiceModel;
import com.garbenia.booking.model.additional.CheckAdultSelectServiceModel;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.choose.CommitOrderParams;
import com.garbenia.booking.model.choose.CommitService;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ListItemClickHelp;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFoodSelectActivity_AddService extends BaseActivity implements ListItemClickHelp {

    private TripOrder tripOrder;
    private String orderId;
    private String psgName;
    /**
     * One mask is shown in loadOrderDetail and is dismissed by whichever later callback ends that
     * chain; submitServices replaces it with a new mask.
     */
    private ProgressDialog progressDialog;
    private String flightDate;
    private String originCn;
    private String destinationCn;
    private String flightNo;
    private String psgId;
    private String tripType;
    /**
     * Starts as an empty passenger, so buildCommitServices still has an object to read if no
     * passenger in the order matches psgName.
     */
    private TripOrder_Passenger passenger = new TripOrder_Passenger();
    private LinearLayout serviceContainer;
    private TextView flightInfoView;
    private Button submitButton;
    /**
     * Maps flight number to service group name to the meal rows; only flights matching flightNo
     * and only the meal group are stored. The adapters write selection counts into these row
     * objects, and submission reads them back.
     */
    private HashMap<String, HashMap<String, List<CanBuyServiceDetail>>> flightServiceMap = new HashMap();
    private AddServiceModel addServiceModel;
    private CheckAdultSelectServiceModel checkAdultModel;
    private List<TripOrder_Flight> flights;
    private List<AlreadyBuyService> alreadyBuyServices = new ArrayList();
    /**
     * Total of the prices of services already bought, rebuilt in loadAppendServices and passed on
     * as the "price" extra.
     */
    private int price = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_addservice_food_add);
        ActionBarUtils.setAll(this, "添加服务");
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        // Views must be bound before loadOrderDetail and bindListeners, because the network
        // callbacks render into serviceContainer and the listener is set on submitButton.
        bindViews();
        loadOrderDetail();
        bindListeners();
    }

    @Override
    public void onClick(View item, View widget, int position, int which) {

    }

    // 服务数量展示适配器
    private class ServiceAdapter extends BaseAdapter {

        private List<CanBuyServiceDetail> details;
        private LayoutInflater inflater;
        private Context context;
        private ListItemClickHelp itemClickHelper;
        /**
         * Working value only: each click reloads it from the row's detail, so the detail's
         * selectedAmount holds the real count for every row.
         */
        private int selectedCount = 0;

        private ServiceAdapter(Context context, List<CanBuyServiceDetail> details, ListItemClickHelp callback) {
            this.details = details;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.itemClickHelper = callback;
        }

        @Override
        public int getCount() {
            return this.details.size();
        }

        @Override
        public Object getItem(int position) {
            return this.details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_service_times_food_add, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.addButton = (Button) convertView.findViewById(R.id.btnAdd);
                holder.minusButton = (Button) convertView.findViewById(R.id.btnMinus);
                holder.countView = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CanBuyServiceDetail detail = this.details.get(position);

            holder.nameView.setText(detail.getName());
            holder.priceView.setText("￥" + detail.getPrice());

            final int addButtonId = holder.addButton.getId();
            final int minusButtonId = holder.minusButton.getId();


            // Builds the range of counts still allowed. With maxamount "3" and nothing bought it
            // is 0,1,2,3; with 1 already bought it has 3 - 1 + 1 = 3 slots holding 1,2,3.
            Integer[] items = null;
            if (detail.getAlreadyBuyAmount()==0) {
                items = new Integer[Integer.parseInt(detail.getMaxamount()) + 1];
                for (int i = 0; i <= Integer.parseInt(detail.getMaxamount()); i++) {
                    items[i] = i;
                }

            } else {
                items = new Integer[Integer.parseInt(detail.getMaxamount()) - detail.getAlreadyBuyAmount() + 1];
                int index = 0;
                for (int i = detail.getAlreadyBuyAmount(); i <= Integer.parseInt(detail.getMaxamount()); i++) {
                    items[index] = i;
                    index++;
                }

            }

            final ViewHolder finalHolder = holder;
            // A paid meal (canEdit false) is locked: no more portions of it can be added here.
            holder.addButton.setEnabled(detail.isCanEdit());
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First portion: the count goes from 0 to 1, and the count view and minus
                    // button become visible.
                    if (detail.getSelectedAmount() == 0) {
                        selectedCount = detail.getSelectedAmount();
                        // Notifies the helper with the add button's id as the which argument, so a
                        // listener can tell which button was pressed.
                        itemClickHelper.onClick(v, parent, position, addButtonId);
                        finalHolder.countView.setVisibility(View.VISIBLE);
                        finalHolder.minusButton.setVisibility(View.VISIBLE);
                        selectedCount++;
                        finalHolder.countView.setText(" " + selectedCount);
                        detail.setSelectedAmount(selectedCount);
                    } else if (detail.getMaxamount().equals(detail.getSelectedAmount() + "")) {
                        Toast.makeText(context, "尊敬的顾客，您已达到餐食的最大份数！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Below the cap, one more portion is added. For example, 2 becomes 3,
                        // which is written to the view and back to the detail.
                        selectedCount = detail.getSelectedAmount() + 1;
                        itemClickHelper.onClick(v, parent, position, addButtonId);
                        finalHolder.countView.setVisibility(View.VISIBLE);
                        finalHolder.minusButton.setVisibility(View.VISIBLE);
                        finalHolder.countView.setText(" " + selectedCount);
                        detail.setSelectedAmount(selectedCount);
                    }
                }
            });

            // Rows with no selection start with the count and the minus button hidden. The add
            // button shows them again. Rows with a selection show their current count.
            if (detail.getSelectedAmount() == 0) {
                holder.countView.setVisibility(View.INVISIBLE);
                holder.minusButton.setVisibility(View.INVISIBLE);
            } else {
                holder.countView.setText(" " + detail.getSelectedAmount());
                holder.countView.setVisibility(View.VISIBLE);
                holder.minusButton.setVisibility(View.VISIBLE);
            }

            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At 0 the row only hides its count and minus button, so the count can't go
                    // below zero.
                    if (detail.getSelectedAmount() == 0) {
                        finalHolder.countView.setVisibility(View.INVISIBLE);
                        finalHolder.minusButton.setVisibility(View.INVISIBLE);
                    } else {
                        // Takes away one portion, for example 2 becomes 1. The views stay visible
                        // even when the count reaches 0, until the next tap or the next redraw
                        // hides them.
                        selectedCount = detail.getSelectedAmount() - 1;
                        finalHolder.countView.setText(" " + selectedCount);
                        detail.setSelectedAmount(selectedCount);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView nameView;
            private TextView priceView;
            private Button addButton;
            private Button minusButton;
            private TextView countView;
        }
    }

    private void loadAppendServices() {
        RequestParams params = new RequestParams();
        params.put("orderid", orderId);
        params.put("psgname", psgName);
        // Fetches the passenger's appended services after a successful submit, then opens the
        // order screen for payment.
        AsyncHttpUtils.get("/appendBuyServicesQuery", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                // The raw JSON goes through the model's own replace step before Gson maps it onto
                // CheckAdultSelectServiceModel.
                checkAdultModel = gson.fromJson(CheckAdultSelectServiceModel.replace(response.toString()), CheckAdultSelectServiceModel.class);
                alreadyBuyServices = checkAdultModel.getServices();

                // price is the sum of every price that parses as an integer, starting from 0. A
                // price that fails to parse is skipped.
                price = 0;
                // Example: prices "30", "abc" and "20" give 30 + 20 = 50, because "abc" throws
                // NumberFormatException and is skipped.
                for (int i = 0; i < alreadyBuyServices.size(); i++) {
                    try {
                        price += Integer.valueOf(alreadyBuyServices.get(i).getPrice());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent();
                intent.setClass(AddFoodSelectActivity_AddService.this, AddFoodOrderActivity_AddService.class);
                // The raw response and all the trip extras are forwarded, so the next screen can
                // show the order without loading it again.
                intent.putExtra("result", response.toString());
                intent.putExtra("psg", passenger);
                intent.putExtra("tt", tripType);
                intent.putExtra("flightDate", flightDate);
                intent.putExtra("oricn", originCn);
                intent.putExtra("destcn", destinationCn);
                intent.putExtra("flightno", flightNo);
                intent.putExtra("psgid", psgId);
                intent.putExtra("price", price);
                intent.putExtra("orderid", orderId);
                intent.putExtra("psgname", psgName);
                startActivity(intent);

                // A response without an orderid is shown as a long toast. This check runs after
                // the next activity has already been started.
                if (checkAdultModel.getOrderid() == null) {
                    Toast.makeText(AddFoodSelectActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
            }
        });
    }

    // 取出已选择的餐食，放入缓存
    private void restoreSelections() {
        // Marks the meals this passenger already bought on this flight, so the lists open with
        // those rows preset. This must run before renderFlightLists, because the adapters draw
        // from these detail objects.
        List<AlreadyBuyService> services = tripOrder.getServices();
        if (services == null) {
            return;
        }
        for (int i = 0; i < services.size(); i++) {
            // Only services for this passenger and this flight are restored; the rest are skipped.
            if (!services.get(i).getPsgname().equals(psgName)) continue;
            if (!services.get(i).getFltno().equals(flightNo)) continue;
            AlreadyBuyService boughtService = services.get(i);
            String boughtFlightno = boughtService.getFltno();
            String paystatus = boughtService.getPaystatus();
            String boughtServiceType = boughtService.getTypename();
            String boughtServiceName = boughtService.getName();
            String boughtAmount = boughtService.getAmount();
            // Rows are found by flight number and then by the service's typename. A typename that
            // doesn't equal a stored group name gives null and is skipped.
            List<CanBuyServiceDetail> details = flightServiceMap.get(boughtFlightno).get(boughtServiceType);
            if (details == null) {
                continue;
            }
            for (int j = 0; j < details.size(); j++) {
                CanBuyServiceDetail detail = details.get(j);
                // Matching is by meal name, so every row in the group with that name is updated.
                if (detail.getName().equals(boughtServiceName)) {
                    detail.setSelected(true);
                    detail.setAlreadyBuyAmount(Integer.parseInt(boughtAmount));
                    // A paid ("Y") purchase locks the row and leaves selectedAmount at 0, so it is
                    // left out of the next commit. An unpaid one is preloaded, for example amount
                    // "2" shows a count of 2, and is submitted again.
                    if (paystatus.equals("Y")) {
                        detail.setCanEdit(false);
                    } else {
                        detail.setSelectedAmount(Integer.parseInt(boughtAmount));
                    }
                }
            }
        }
    }

    private void submitServices() {
        try {
            if (!Utils.isNetWorkAvailable(this)) {
                ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
                return;
            }

            // An empty selection stops here with a toast and sends no request.
            if (this.buildCommitServices().size() == 0) {
                Toast.makeText(AddFoodSelectActivity_AddService.this, "请选择餐食！", Toast.LENGTH_LONG).show();
            } else {
                progressDialog = ViewTool.showLayerMask(this);
                // Only the passenger name is URL-encoded in the query. The same order id and name
                // are also sent in the JSON body.
                final String url = "/appendBuyService?orderid=" + this.orderId + "&psgname="
                        + Uri.encode(this.psgName);
                CommitOrderParams params = new CommitOrderParams();
                params.setOrderid(this.orderId);
                params.setPsgname(this.psgName);
                // buildCommitServices is called again here. It reads the same unchanged map, so it
                // gives the same list that was checked above.
                params.setService(buildCommitServices());
                Gson gson = new Gson();
                String jsonString = gson.toJson(params);
                // The body is the Gson JSON of CommitOrderParams, encoded as UTF-8.
                StringEntity entity = new StringEntity(jsonString, "UTF-8");
                AsyncHttpUtils.post(this, url, entity, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // 没有订单号时抛出异常
                            response.getString("orderid");
                            loadAppendServices();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A duration of 1 equals Toast.LENGTH_LONG.
                            Toast.makeText(AddFoodSelectActivity_AddService.this, response.toString(), 1).show();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {

                        Toast.makeText(AddFoodSelectActivity_AddService.this, errorResponse.toString(), 1).show();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(AddFoodSelectActivity_AddService.this, responseString, 1).show();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the submit mask is always removed.
                        progressDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void buildFlightServiceMap() {

        // Keeps only the flight whose number equals flightNo. Within it, only the service group
        // whose name equals the meal literal is stored.
        flights = addServiceModel.getFlights();
        for (int i = 0; i < flights.size(); i++) {
            if (!flights.get(i).getFltno().equals(flightNo)) {
                continue;
            }
            TripOrder_Flight flight = flights.get(i);
            List<CanBuyServiceModel> services = flight.getService();

            HashMap<String, List<CanBuyServiceDetail>> serviceMap = new HashMap<>();
            for (int j = 0; j < services.size(); j++) {
                CanBuyServiceModel service = services.get(j);
                List<CanBuyServiceDetail> detail = service.getDetail();
                if ("空中美食".equals(service.getName())) {
                    serviceMap.put(service.getName(), detail);
                }
            }

            // If more than one flight has the same number, the later entry replaces the earlier
            // one under that key.
            this.flightServiceMap.put(flight.getFltno(), serviceMap);

        }
        // The order matters: selections are restored into the detail objects before the adapters
        // that display them are created.
        restoreSelections();
        renderFlightLists();
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        // The extras are read before the network check, so the fields are set even when the
        // offline alert stops loading.
        Intent intent = this.getIntent();
        this.orderId = intent.getStringExtra("orderid");
        this.psgName = intent.getStringExtra("psgname");
        this.tripType = intent.getStringExtra("tt");
        this.flightDate = intent.getStringExtra("flightDate");
        this.originCn = intent.getStringExtra("oricn");
        this.destinationCn = intent.getStringExtra("destcn");
        this.flightNo = intent.getStringExtra("flightno");
        this.psgId = intent.getStringExtra("psgid");
        try {
            if (!Utils.isNetWorkAvailable(this)) {
                ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
                return;
            }
            // This mask stays up through loadAddServiceModel and is dismissed in that call's
            // onFinish, or here on the error paths.
            progressDialog = ViewTool.showLayerMask(this);
            final String url = "/adoptDetail?orderid=" + this.orderId + "&psgname=" + Uri.encode(this.psgName);
            AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Gson gson = new Gson();
                    tripOrder = gson.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
                    // A missing orderid means the body isn't an order, so the chain stops here and
                    // the raw JSON is shown.
                    if (tripOrder.getOrderid() == null) {
                        progressDialog.dismiss();
                        Toast.makeText(AddFoodSelectActivity_AddService.this, response.toString(), 1).show();
                    } else {
                        List<TripOrder_Passenger> psgs = tripOrder.getPsgs();
                        for (int i = 0; i < psgs.size(); i++) {
                            // The first passenger whose name equals psgName is used. If there is
                            // no match, the empty default passenger is kept.
                            if (psgs.get(i).getName().equals(psgName)) {
                                passenger = psgs.get(i);
                                break;
                            }
                        }

                        // The service query starts only after the passenger is known, because
                        // buildCommitServices later reads the bank and id fields from it.
                        loadAddServiceModel();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
                    progressDialog.dismiss();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    progressDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitServices();
            }
        });
    }

    private void bindViews() {
        serviceContainer = (LinearLayout) this.findViewById(R.id.layoutServiceContainer);
        flightInfoView = (TextView) this.findViewById(R.id.textFlightInfo);
        submitButton = (Button) this.findViewById(R.id.btnSubmit);
    }

    private void renderFlightLists() {
        // Adds one CustomListView to serviceContainer for each stored service group of each stored
        // flight.
        for (Map.Entry<String, HashMap<String, List<CanBuyServiceDetail>>> entry : this.flightServiceMap.entrySet()) {
            HashMap<String, List<CanBuyServiceDetail>> serviceMapValue = entry.getValue();
            String key = entry.getKey();
            for (Map.Entry<String, List<CanBuyServiceDetail>> serviceMapEntry : serviceMapValue.entrySet()) {
                String serviceKey = serviceMapEntry.getKey();
                List<CanBuyServiceDetail> serviceMapValueList = serviceMapEntry.getValue();
                ListView listView = new CustomListView(this);
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                serviceKey.equals("");
                listView.setAdapter(new ServiceAdapter(AddFoodSelectActivity_AddService.this,
                        serviceMapValueList, AddFoodSelectActivity_AddService.this));
                serviceContainer.addView(listView);
                // The header text comes from the entry of flights matching this flight number, and
                // it is rewritten for every list added.
                TripOrder_Flight shownFlight = flights.get(0);
                String legLabel = "去程: ";
                for (int i = 0; i < flights.size(); i++) {
                    if (flights.get(i).getFltno().equals(key)) {
                        shownFlight = flights.get(i);
                        // The first entry of flights is labelled as the outbound leg, and any
                        // later match as the return leg. If nothing matches, the first flight with
                        // the outbound label is used.
                        legLabel = i == 0 ? "去程: " : "回程: ";
                        break;
                    }
                }
                flightInfoView.setText(legLabel+shownFlight.getFltdate()+" "+shownFlight.getFltno()+
                        shownFlight.getOricn()+"-"+shownFlight.getDestcn());

            }
        }
    }


    public void loadAddServiceModel() {
        // Second step of the load chain, called from loadOrderDetail once the passenger has been
        // chosen.
        final String url = "/adoptQueryService?orderid=" + this.orderId + "&psgname=" + Uri.encode(this.psgName);
        AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                // A response without an orderid is only shown as a toast, so flightServiceMap
                // stays empty and no lists are drawn.
                addServiceModel = gson.fromJson(AddServiceModel.replace(response.toString()), AddServiceModel.class);
                if (addServiceModel.getOrderid() == null) {
                    Toast.makeText(AddFoodSelectActivity_AddService.this, response.toString(), 1).show();
                } else {
                    buildFlightServiceMap();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
            }

            @Override
            public void onFinish() {
                // Ends the mask shown in loadOrderDetail, whether or not the query succeeded.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Turns every row with a selected count above zero into one CommitService. For example, a meal
     * with 2 selected gives value "2" under its code and flight number.
     */
    public List<CommitService> buildCommitServices() {
        List<CommitService> result = new ArrayList();
        for (Map.Entry<String, HashMap<String, List<CanBuyServiceDetail>>> entry : this.flightServiceMap.entrySet()) {
            String flightno = entry.getKey();//获取HashMap Key值（具体航班号）
            HashMap<String, List<CanBuyServiceDetail>> serviceMapValue = entry.getValue();

            for (Map.Entry<String, List<CanBuyServiceDetail>> serviceMapEntry : serviceMapValue.entrySet()) {
                List<CanBuyServiceDetail> serviceMapValueList = serviceMapEntry.getValue();
                for (int j = 0; j < serviceMapValueList.size(); j++) {
                    if (serviceMapValueList.get(j).getSelectedAmount() > 0) {
                        CommitService commitService = new CommitService();
                        commitService.setCode(serviceMapValueList.get(j).getCode());
                        commitService.setFlightno(flightno);
                        // The passenger id and bank fields come from the passenger chosen in
                        // loadOrderDetail; if no name matched, they come from the empty default
                        // passenger.
                        commitService.setPsgid(passenger.getPsgid());
                        commitService.setValue("" + serviceMapValueList.get(j).getSelectedAmount());
                        commitService.setBank(passenger.getBank());
                        commitService.setBankno(passenger.getBankno());
                        commitService.setBankp(passenger.getBankp());
                        result.add(commitService);
                    }
                }
            }
        }
        return result;
    }
}
