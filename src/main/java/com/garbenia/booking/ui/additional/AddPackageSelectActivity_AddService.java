/*
 * Lets a passenger add checked-baggage services to an existing order for one flight, then hands
 * the result to the order screen. Loading runs as a chain: the order detail request finds the
 * passenger, then the purchasable-services request fills serviceDetailMap, marks what was already
 * bought and builds one list per service group. The lists and the commit path share the
 * CanBuyServiceDetail objects in that map, so a tap in a row changes the selected amount that
 * collectSelectedServices later reads. Committing posts the selected items, and only a reply
 * carrying an orderid triggers the follow-up query that opens AddPackageOrderActivity_AddService.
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

public class AddPackageSelectActivity_AddService extends BaseActivity {

    private TextView routeText;

    private Button commitButton;

    private LinearLayout serviceContainer;

    private ProgressDialog progressDialog;

    /**
     * Starts as an empty passenger so collectSelectedServices has an object to read even when no
     * passenger in the order matches passengerName; it is replaced by the matching passenger once
     * the order detail loads.
     */
    private TripOrder_Passenger selectedPassenger = new TripOrder_Passenger();

    private TripOrder tripOrder;

    /**
     * Flights from the purchasable-services reply; showServiceLists looks up the route text here
     * by flight number.
     */
    private List<TripOrder_Flight> flights;

    /**
     * Parsed reply of the post-commit query; it must carry an orderid and a services list before
     * the order screen opens.
     */
    private CheckAdultSelectServiceModel checkResult;

    /**
     * Maps flight number, then service group name, to the purchasable items of that group. Only
     * the flight equal to flightNo and only the 托运行李 group are stored, and these item objects
     * carry the selection state that ServiceAdapter edits.
     */
    private HashMap<String, HashMap<String, List<CanBuyServiceDetail>>> serviceDetailMap = new HashMap<>();

    private String orderId;

    private String passengerId;
    private String passengerName;
    private String ticketType;
    private String flightDate;
    private String originCity;
    private String destCity;
    private String flightNo;

    private AddServiceModel addServiceModel;

    /**
     * Services listed in the post-commit query, refilled on each complete reply; markAlreadyBought
     * uses its own local list of the same name instead.
     */
    private List<AlreadyBuyService> alreadyBuy = new ArrayList<>();

    /**
     * Sum of the numeric prices in alreadyBuy, reset before each sum and sent to the order screen
     * as "price".
     */
    private int totalPrice = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_package_select_additional);
        ActionBarUtils.setAll(this, "添加服务");
        slidingMenu = SlidingMenuTool.setSlidingMenu(AddPackageSelectActivity_AddService.this);
        // 初始化元素
        bindViews();
        // 从intent中读出订单参数,并请求订单详情
        readIntentAndLoadOrder();
        // Listeners are attached after bindViews because commitButton is only looked up there.
        bindListeners();

    }

    /**
     * Runs after a successful commit: queries the services now on this passenger's order and, if
     * the reply is complete, opens the order screen with the route details, the raw reply and the
     * summed price.
     */
    private void openOrderActivity() {
        RequestParams params = new RequestParams();
        params.put("orderid", orderId);
        params.put("psgname", passengerName);
        AsyncHttpUtils.get("/appendBuyServicesQuery", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                // The raw reply goes through CheckAdultSelectServiceModel.replace before Gson
                // parses it.
                checkResult = gson.fromJson(CheckAdultSelectServiceModel.replace(response.toString()), CheckAdultSelectServiceModel.class);
                // An incomplete reply is shown as raw text and the screen stays open.
                if (checkResult.getOrderid() == null || checkResult.getServices() == null) {
                    Toast.makeText(AddPackageSelectActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                alreadyBuy.clear();
                totalPrice = 0;
                AlreadyBuyService addChecked = new AlreadyBuyService();
                for (int i = 0; i < checkResult.getServices().size(); i++) {
                    addChecked = checkResult.getServices().get(i);
                    alreadyBuy.add(addChecked);
                }
                // Prices are strings; e.g. "100" and "50" give 150, while a non-numeric price
                // throws NumberFormatException, is caught and adds nothing.
                for (int i = 0; i < alreadyBuy.size(); i++) {
                    try {
                        totalPrice = totalPrice + Integer.valueOf(alreadyBuy.get(i).getPrice());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(AddPackageSelectActivity_AddService.this, AddPackageOrderActivity_AddService.class);
                intent.putExtra("result", response.toString());
                intent.putExtra("psg", selectedPassenger);
                intent.putExtra("tt", ticketType);
                intent.putExtra("flightDate", flightDate);
                intent.putExtra("oricn", originCity);
                intent.putExtra("destcn", destCity);
                intent.putExtra("flightno", flightNo);
                intent.putExtra("psgid", passengerId);
                intent.putExtra("price", totalPrice);
                intent.putExtra("orderid", orderId);
                intent.putExtra("psgname", passengerName);
                startActivity(intent);
            }

            // A top-level JSON array reply is ignored, so no screen opens.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }
        });

    }

    /**
     * 将已购服务与可购服务匹配,相同则设置为已选择
     */
    private void markAlreadyBought() {
        // Reads the order's bought services from tripOrder, not from the field of the same name.
        // It needs serviceDetailMap filled first, which is why buildServiceMap calls it only after
        // building the map.
        List<AlreadyBuyService> alreadyBuy = tripOrder.getServices();
        if (alreadyBuy == null) {
            return;
        }
        for (int i = 0; i < alreadyBuy.size(); i++) {
            // 找到对应psgName和flightNo的alreadyBuy服务
            if (alreadyBuy.get(i).getPsgname().equals(passengerName) && alreadyBuy.get(i).getFltno().equals(flightNo)) {
                AlreadyBuyService alreadyBuyService = alreadyBuy.get(i);
                String bServiceFltnoStr = alreadyBuyService.getFltno();
                String bServicePaystatusStr = alreadyBuyService.getPaystatus();
                String bServiceTypenameStr = alreadyBuyService.getTypename();
                String bServiceNameStr = alreadyBuyService.getName();
                String bServiceAmountStr = alreadyBuyService.getAmount();
                // Both checks above require the service's flight number to equal flightNo, the
                // only key buildServiceMap stores; a group other than 托运行李 yields null and is
                // skipped.
                List<CanBuyServiceDetail> canBuyServices = serviceDetailMap.get(bServiceFltnoStr).get(bServiceTypenameStr);
                if (canBuyServices != null) {
                    for (int j = 0; j < canBuyServices.size(); j++) {
                        CanBuyServiceDetail canBuyServiceDetail = canBuyServices.get(j);
                        // 名字相同
                        if (canBuyServiceDetail.getName().equals(bServiceNameStr)) {
                            // Matching is by item name only, so every item in the group with that
                            // name is marked.
                            canBuyServiceDetail.setSelected(true);
                            // A non-numeric amount makes Integer.parseInt throw
                            // NumberFormatException, which this method does not catch. A paid item
                            // keeps its current selectedAmount and is locked; an unpaid one is
                            // preselected with its bought amount, e.g. "2" gives selectedAmount 2
                            // and is committed again with value "2".
                            canBuyServiceDetail.setAlreadyBuyAmount(Integer.parseInt(bServiceAmountStr));
                        // 若在可购项目中, paystatus为Y则不可更改
                            if(bServicePaystatusStr.equals("Y")){
                                // 设置为不可编辑
                                canBuyServiceDetail.setCanEdit(false);
                            } else {
                                // 已选数量与已购数量相同
                                canBuyServiceDetail.setSelectedAmount(Integer.parseInt(bServiceAmountStr));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Commits the current selection: checks the network, builds the list from serviceDetailMap,
     * and posts it both in the query string and as a UTF-8 JSON body. An empty selection shows a
     * toast and sends nothing.
     */
    private void submitSelectedServices() {
        try {
            if (!Utils.isNetWorkAvailable(this)) {
                ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
                return;
            }

            List<CommitService> selectedServices = collectSelectedServices();
            if (collectSelectedServices().size() == 0) {
                Toast.makeText(this, "请选择行李额度！", Toast.LENGTH_LONG).show();
                return;
            }

            // Shown only after both checks pass; onFinish dismisses it whichever callback ran.
            progressDialog = ViewTool.showLayerMask(this);

            // Uri.encode percent-escapes the passenger name so non-ASCII names survive in the
            // query string.
            String url = "/appendBuyService?orderid=" + orderId + "&psgname=" + Uri.encode(passengerName);

            CommitOrderParams commitOrderParams = new CommitOrderParams();
            commitOrderParams.setOrderid(orderId);
            commitOrderParams.setPsgname(passengerName);
            commitOrderParams.setService(selectedServices);

            Gson gson = new Gson();
            String requestJson = gson.toJson(commitOrderParams);
            StringEntity params = new StringEntity(requestJson,"UTF-8");
            AsyncHttpUtils.post(this, url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // 无orderid时抛出JSONException
                        response.getString("orderid");
                        // The orderid value itself is unused; its presence alone decides whether
                        // the follow-up query runs.
                        openOrderActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AddPackageSelectActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Toast.makeText(AddPackageSelectActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Toast.makeText(AddPackageSelectActivity_AddService.this, responseString, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Shows the parsed error body if there is one, otherwise the throwable.
                    toastFailure(errorResponse, throwable);
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });

        } catch (Exception e) {
            // Any exception while building or sending the request is only printed.
            e.printStackTrace();
        }

    }

    // 从可购服务请求得到的addServiceModel构建出Map
    private void buildServiceMap() {
        // Only the flight whose number equals flightNo gets an entry; other flights are skipped.
        flights = addServiceModel.getFlights();
        for (int i = 0; i < flights.size(); i++) {

            if (flights.get(i).getFltno().equals(flightNo)) {
                TripOrder_Flight flight = flights.get(i);
                List<CanBuyServiceModel> canBuyService = flight.getService();
                HashMap<String, List<CanBuyServiceDetail>> typeMap = new HashMap<>();
                for (int j = 0; j < canBuyService.size(); j++) {
                    CanBuyServiceModel serviceModel = canBuyService.get(j);
                    List<CanBuyServiceDetail> serviceDetails = serviceModel.getDetail();
                    // Only the group named 托运行李 is kept, so other groups never reach the lists or
                    // the commit. Putting the constant first also tolerates a null group name.
                    if ("托运行李".equals(serviceModel.getName())) {
                        typeMap.put(serviceModel.getName(), serviceDetails);
                    }
                }
                // put replaces any earlier entry, so a flight number listed twice keeps only the
                // group map built for its last occurrence.
                serviceDetailMap.put(flight.getFltno(), typeMap);
            }

        }
        // Order matters: bought services must be marked in the items before the lists are built
        // from them.
        markAlreadyBought();
        showServiceLists();
    }

    /**
     * Reads the route and passenger extras, then starts the load chain: the order detail request
     * here, then loadAddServices from its success callback.
     */
    private void readIntentAndLoadOrder() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        passengerName = intent.getStringExtra("psgname");
        ticketType = intent.getStringExtra("tt");
        flightDate = intent.getStringExtra("flightDate");
        originCity = intent.getStringExtra("oricn");
        destCity = intent.getStringExtra("destcn");
        flightNo = intent.getStringExtra("flightno");
        passengerId = intent.getStringExtra("psgid");


        try {
            // Without a network an alert is shown and no request or dialog starts.
            if (!Utils.isNetWorkAvailable(this)) {
                ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
                return;
            }
            // The dialog shown here stays up across both requests. It is dismissed when the
            // loadAddServices request ends, or earlier if this one fails or has no orderid.
            progressDialog = ViewTool.showLayerMask(this);
            AsyncHttpUtils.post("/adoptDetail?orderid=" + orderId + "&psgname=" + Uri.encode(passengerName), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Gson gson = new Gson();
                    // The reply passes through TripOrder.replace before Gson parses it; a missing
                    // orderid ends the chain with the raw reply shown.
                    tripOrder = gson.fromJson(TripOrder.replace(response.toString()), TripOrder.class);
                    if (tripOrder.getOrderid() == null) {
                        progressDialog.dismiss();
                        Toast.makeText(AddPackageSelectActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    List<TripOrder_Passenger> psgs = tripOrder.getPsgs();
                    // The first passenger whose name equals passengerName wins, and its psgid
                    // replaces the one passed in the intent. With no match, the default empty
                    // passenger and the intent's psgid remain.
                    for (int i = 0; i < psgs.size(); i++) {
                        if (psgs.get(i).getName().equals(passengerName)) {
                            selectedPassenger = psgs.get(i);
                            passengerId = psgs.get(i).getPsgid();
                            break;
                        }
                    }
                    // Chained here so the services request starts only after the passenger has
                    // been looked up.
                    loadAddServices();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showLoadFailure(responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    showLoadFailure(errorResponse, throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog if one was created, then reports the failure.
     */
    private void showLoadFailure(Object reply, Throwable throwable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        toastFailure(reply, throwable);
    }

    private void toastFailure(Object reply, Throwable throwable) {
        // Prefers the server's reply; e.g. a null reply with a timeout exception shows the
        // exception's text, and with both null the toast reads "null".
        Toast.makeText(this, String.valueOf(reply != null ? reply : throwable), Toast.LENGTH_LONG).show();
    }

    private void bindListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelectedServices();
            }
        });
    }

    private void bindViews() {
        serviceContainer = (LinearLayout) findViewById(R.id.additional_service_container);
        routeText = (TextView) findViewById(R.id.additional_route_text);
        commitButton = (Button) findViewById(R.id.additional_commit_button);
    }

    // 为每类服务生成ListView
    private void showServiceLists() {
        // Appends one list per flight and group to serviceContainer without removing earlier
        // views, so each call adds more lists.
        for (Map.Entry<String, HashMap<String, List<CanBuyServiceDetail>>> entry : serviceDetailMap.entrySet()) {
            HashMap<String, List<CanBuyServiceDetail>> typeMap = entry.getValue();
            String fltNoStr = entry.getKey();
            for (Map.Entry<String, List<CanBuyServiceDetail>> type : typeMap.entrySet()) {
                String typeStr = type.getKey();
                List<CanBuyServiceDetail> serviceDetails = type.getValue();

                ListView serviceList = new CustomListView(this);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                serviceList.setLayoutParams(lp);

                typeStr.equals("");
                // The adapter gets the same item list stored in serviceDetailMap, so taps change
                // what collectSelectedServices reads.
                ServiceAdapter adapter = new ServiceAdapter(this, serviceDetails);
                serviceList.setAdapter(adapter);
                serviceContainer.addView(serviceList);
                // Uses the flight matching the entry being shown. It is set again for every list.
                TripOrder_Flight shownFlight = flights.get(0);
                String legLabel = "去程: ";
                for (int i = 0; i < flights.size(); i++) {
                    if (flights.get(i).getFltno().equals(fltNoStr)) {
                        shownFlight = flights.get(i);
                        // Index 0 in flights is labelled 去程 (outbound) and any later index 回程
                        // (return); e.g. a match at index 1 gives 回程.
                        legLabel = i == 0 ? "去程: " : "回程: ";
                        break;
                    }
                }
                // Each list overwrites the single route line, so after the loops it shows the
                // flight of the last entry visited.
                routeText.setText(legLabel + shownFlight.getFltdate() + " "+ shownFlight.getFltno() + shownFlight.getOricn() + "-" + shownFlight.getDestcn());
            }
        }
    }

    // 获得可购项目
    public void loadAddServices() {
        // Second step of the load chain; the reply passes through AddServiceModel.replace, and
        // only a reply with an orderid goes on to build the map and lists.
        AsyncHttpUtils.post("/adoptQueryService?orderid=" + orderId + "&psgname=" + Uri.encode(passengerName), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                addServiceModel = gson.fromJson(AddServiceModel.replace(response.toString()), AddServiceModel.class);
                if (addServiceModel.getOrderid() == null) {
                    Toast.makeText(AddPackageSelectActivity_AddService.this, response.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                buildServiceMap();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toastFailure(responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                toastFailure(errorResponse, throwable);
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened in readIntentAndLoadOrder on every outcome of this
                // request.
                progressDialog.dismiss();
            }
        });
    }

    /*
     从serviceDetailMap取service为可购项目, 其中已经选择的已经被设定为"选中"状态, 所以遍历提取即可
     返回被选中项目的code, psgId, value(被选中数量), 和托运人相关信息(被选数量为0的不纳入)
     */
    public List<CommitService> collectSelectedServices() {
        // Adds one CommitService per item with a positive selected amount, in HashMap iteration
        // order; the amount is sent as a string, e.g. 2 becomes "2". Passenger id and bank fields
        // all come from selectedPassenger, and an empty map gives an empty list.
        List<CommitService> selectedServices = new ArrayList<>();
        for (Map.Entry<String, HashMap<String, List<CanBuyServiceDetail>>> entry : serviceDetailMap.entrySet()) {
            String fltNoStr = entry.getKey();
            HashMap<String, List<CanBuyServiceDetail>> typeMap = entry.getValue();
            for (Map.Entry<String, List<CanBuyServiceDetail>> type : typeMap.entrySet()) {
                List<CanBuyServiceDetail> serviceDetails = type.getValue();
                for (int i = 0; i < serviceDetails.size(); i++) {
                    if (serviceDetails.get(i).getSelectedAmount() > 0) {
                        CommitService service = new CommitService();
                        service.setCode(serviceDetails.get(i).getCode());
                        service.setFlightno(fltNoStr);
                        service.setPsgid(selectedPassenger.getPsgid());
                        service.setValue("" + serviceDetails.get(i).getSelectedAmount());
                        service.setBank(selectedPassenger.getBank());
                        service.setBankno(selectedPassenger.getBankno());
                        service.setBankp(selectedPassenger.getBankp());
                        selectedServices.add(service);
                    }
                }
            }
        }
        return selectedServices;
    }


    /**
     * Renders one service group as rows of name, price and a select toggle, reading and writing
     * selectedAmount on the shared item objects.
     */
    private class ServiceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<CanBuyServiceDetail> services;

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is offered, and its holder is
            // kept in the view tag for reuse.
            ServiceViewHolder holder = null;
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.serviceitem_inflate_additional, null);
                holder = new ServiceViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.additional_service_text_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.additional_service_text_price);
                holder.selectButton = (Button) convertView.findViewById(R.id.additional_select_parcel_service);
                convertView.setTag(holder);
            } else {
                holder = (ServiceViewHolder) convertView.getTag();
            }
            final CanBuyServiceDetail detail = services.get(position);
            holder.nameView.setText(detail.getName());
            holder.priceView.setText("￥" + detail.getPrice());
            // The toggle image follows selectedAmount alone, so a paid item whose amount is 0
            // shows as unselected.
            holder.selectButton.setBackgroundResource(detail.getSelectedAmount() > 0 ? R.drawable.selected : R.drawable.unselect);
            // The listener is set again on every bind, so a recycled row acts on the item it now
            // shows, not the one it was built for.
            final ServiceViewHolder finalHolder = holder;
            // A paid service (canEdit false) is locked and can't be chosen again.
            holder.selectButton.setEnabled(detail.isCanEdit());

            // 选择按钮事件

            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle only moves between 0 and 1: an amount of 1 becomes 0 and anything
                    // else becomes 1, so an unpaid item restored with amount 2 drops to 1 on its
                    // first tap and stays selected.
                    if (detail.getSelectedAmount()==1) {
                        finalHolder.selectButton.setBackgroundResource(R.drawable.unselect);
                        detail.setSelectedAmount(0);
                    } else {
                        detail.setSelectedAmount(1);
                        finalHolder.selectButton.setBackgroundResource(R.drawable.selected);
                    }
                }
            });
            return convertView;
        }

        /**
         * Stores the caller's list reference, so item changes are shared with serviceDetailMap.
         */
        private ServiceAdapter(Context context, List<CanBuyServiceDetail> services) {
            this.services = services;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Caches a row's views so findViewById runs once per inflated row.
         */
        private class ServiceViewHolder {

            private TextView nameView;
            private TextView priceView;

            private Button selectButton;
        }
    }
}
