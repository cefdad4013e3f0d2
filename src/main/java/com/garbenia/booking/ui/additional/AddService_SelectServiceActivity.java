/*
 * Lets one passenger add extra services to an existing order. On creation it reads the order id,
 * passenger name and trip type from the intent, then makes two chained requests: first the order
 * detail, then the services that can be bought. From these it builds serviceMap per flight and
 * category, marks items already bought, and renders one list per category into the outbound or
 * return container. The row adapters write the chosen amounts back into the CanBuyServiceDetail
 * items held in serviceMap, and buildCommitServices reads them from there when the user submits.
 * If an item in the 保险计划 category is chosen and the passenger has an empty bank field, a
 * BankInfoDialog is shown instead; handleData later fills the bank fields and submits.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.additional.AddServiceModel;
import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.CanBuyServiceDetail;
import com.garbenia.booking.model.additional.CanBuyServiceModel;
import com.garbenia.booking.model.additional.TripOrder;
import com.garbenia.booking.model.additional.TripOrder_Flight;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.model.choose.CommitOrderParams;
import com.garbenia.booking.model.choose.CommitService;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BankInfoDialog;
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

/**
 * Implements OnDataSelected so that handleData can take the bank, bankno and bankp values and then
 * run the same submission as the button.
 */
public class AddService_SelectServiceActivity extends BaseActivity
		implements
			OnDataSelected {
	/**
	 * Order detail parsed from the /adoptDetail reply; it supplies the passenger list and the
	 * services this passenger has already bought.
	 */
	private TripOrder tripOrder;
	private String orderId;
	private String psgName;
	private String tripType;
	/**
	 * Parsed from the /adoptQueryService reply; its flight list drives both serviceMap and the
	 * outbound/return titles.
	 */
	private AddServiceModel serviceModel;
	/**
	 * Index 0 is treated as the outbound flight and index 1 as the return flight in
	 * renderServiceLists.
	 */
	private List<TripOrder_Flight> flights;
	/**
	 * Shared by the load chain and by submission: loadOrder shows it, and it stays up until
	 * loadServiceModel's request finishes; submitOrder shows a new one and dismisses it in
	 * onFinish.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout outboundContainer, returnContainer;
	private TextView outboundTitle, returnTitle;
	private Button submitButton;
	/**
	 * Starts as an empty object and is replaced only when a passenger in the order matches psgName
	 * exactly; handleData overwrites its bank fields, which are then copied into every submitted
	 * service.
	 */
	private TripOrder_Passenger passenger = new TripOrder_Passenger();
	// key=flightno value=map,key=category(空中美食,吃住行),value=service(某种服务值的集合)
	private HashMap<String, HashMap<String, List<CanBuyServiceDetail>>> serviceMap = new HashMap<String, HashMap<String, List<CanBuyServiceDetail>>>();

	/**
	 * For each bought service whose psgname equals this passenger, finds the detail with the same
	 * name under the same flight number and category. It marks that detail selected and records
	 * the bought amount. Unpaid items also get their amount preselected and stay editable; for
	 * example, unpaid amount "2" gives alreadyBuyAmount 2 and selectedAmount 2. This must run
	 * after serviceMap is filled and before rendering, so the adapters see these flags.
	 */
	private void markAlreadyBought() {
		List<AlreadyBuyService> psgServices = tripOrder.getServices();
		// A null list means nothing was bought, and the map is left untouched.
		if (psgServices == null)
			return;
		for (int i = 0; i < psgServices.size(); i++) {
			if (psgServices.get(i).getPsgname().equals(psgName)) {
				AlreadyBuyService temp = psgServices.get(i);
				String tempName = temp.getFltno();
				String tempPayStatus = temp.getPaystatus();
				String tempTypename = temp.getTypename();
				String tempItemName = temp.getName();
				String tempAmount = temp.getAmount();
				// The lookup goes by flight number first, then by category type name; tempList is
				// null when that category is not offered for the flight.
				List<CanBuyServiceDetail> tempList = serviceMap.get(tempName)
						.get(tempTypename);
				if (tempList != null)
					for (int j = 0; j < tempList.size(); j++) {
						CanBuyServiceDetail tempServiceDetail = tempList.get(j);
						if (tempServiceDetail.getName().equals(tempItemName)) {

							tempServiceDetail.setSelected(true);
							tempServiceDetail
									.setAlreadyBuyAmount(Integer
											.parseInt(tempAmount));
							// 已付款不可修改，未付款可修改
							if (tempPayStatus.equals("Y"))
								tempServiceDetail.setCanEdit(false);
							else
								tempServiceDetail.setSelectedAmount(Integer
										.parseInt(tempAmount));
						}
					}
			}
		}
	}

	/**
	 * Checks the network and shows the mask, then posts CommitOrderParams as JSON to
	 * /appendBuyService. The order id and encoded name go in the query string as well as in the
	 * body. It is called from the submit button and from handleData.
	 */
	private void submitOrder() {
		try {
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
				return;
			}
			progressDialog = ViewTool.showLayerMask(this);
			// Uri.encode keeps names with spaces or non-ASCII characters valid inside the query
			// string.
			String url = "/appendBuyService?orderid=" + orderId + "&psgname="
					+ Uri.encode(psgName);
			CommitOrderParams params = new CommitOrderParams();
			params.setOrderid(orderId);
			params.setPsgname(psgName);
			// This captures the selections as they stand at the moment of submission.
			params.setService(buildCommitServices());
			String map = new Gson().toJson(params);
			// The body is encoded as UTF-8 so that non-ASCII passenger names reach the server
			// intact.
			AsyncHttpUtils.post(this, url, new StringEntity(map, "UTF-8"),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							// An array reply is only shown as text and does not move on to the
							// next screen.
							Toast.makeText(AddService_SelectServiceActivity.this,
									response.toString(), Toast.LENGTH_LONG)
									.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								// The result is unused. getString throws JSONException when
								// orderid is missing, which sends control to the catch block,
								// where the raw reply is shown instead of navigating.
								response.getString("orderid");
								Intent intent = new Intent(
										AddService_SelectServiceActivity.this,
										AddService_FlightSelectSeatActivity.class);
								// The next screen gets the raw reply string, the passenger object
								// and the trip type carried over from the previous screen.
								intent.putExtra("result", response.toString());
								intent.putExtra("psg", passenger);
								intent.putExtra("tt", tripType);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(
										AddService_SelectServiceActivity.this,
										response.toString(), Toast.LENGTH_LONG)
										.show();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Toast.makeText(AddService_SelectServiceActivity.this,
									responseString, Toast.LENGTH_LONG).show();
						}

						// Runs after success or failure, so the mask is removed in every outcome.
						@Override
						public void onFinish() {
							progressDialog.dismiss();
						}
					});
		} catch (Exception e) {
			// Any exception thrown while building or sending the request, such as from
			// StringEntity, is only printed, and the mask may already be showing.
			e.printStackTrace();
		}

	}

	/**
	 * Builds one inner map per flight from category name to detail list, keyed by flight number. A
	 * repeated flight number or category name replaces the earlier entry. It then marks bought
	 * items and renders the lists.
	 */
	private void buildServiceMap() {
		// 生成Map数据
		flights = serviceModel.getFlights();
		for (int k = 0; k < flights.size(); k++) {
			// 计算列表
			TripOrder_Flight computeFlight = flights.get(k);
			List<CanBuyServiceModel> computeServices = computeFlight
					.getService();

			HashMap<String, List<CanBuyServiceDetail>> computeServiceMap = new HashMap<String, List<CanBuyServiceDetail>>();
			for (int z = 0; z < computeServices.size(); z++) {
				CanBuyServiceModel computeServiceModel = computeServices.get(z);
				List<CanBuyServiceDetail> computeServiceDetail = computeServiceModel.getDetail();
				// The list stored here is the one the adapters later receive, so edits made in the
				// UI land in serviceMap.
				computeServiceMap.put(computeServiceModel.getName(),
						computeServiceDetail);
			}
			serviceMap.put(computeFlight.getFltno(), computeServiceMap);
		}

		// 标记已经购买过的服务
		markAlreadyBought();
		// Rendering comes after marking so the adapters read the selected, editable and amount
		// values just set.
		renderServiceLists();

	}

	/**
	 * First step of the load chain. It stores the extras, and on a valid reply it parses the order
	 * after TripOrder.replace rewrites the raw JSON. It then picks this passenger and calls
	 * loadServiceModel. Without a network it returns right after storing the extras, so no lists
	 * are built.
	 */
	private void loadOrder() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		psgName = intent.getStringExtra("psgname");
		tripType = getIntent().getStringExtra("tt");
		try {
			if (!Utils.isNetWorkAvailable(this)) {
				ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
				return;
			}
			progressDialog = ViewTool.showLayerMask(this);
			String url = "/adoptDetail?orderid=" + orderId + "&psgname="
					+ Uri.encode(psgName);
			AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					// An array reply ends the chain, so the mask is dismissed here.
					progressDialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Gson gson = new Gson();
					tripOrder = gson.fromJson(
							TripOrder.replace(response.toString()),
							TripOrder.class);
					// 数据无效则提醒
					if (tripOrder.getOrderid() == null) {
						progressDialog.dismiss();
						Toast.makeText(AddService_SelectServiceActivity.this,
								response.toString(), Toast.LENGTH_LONG).show();
						return;
					}
					List<TripOrder_Passenger> psgList = tripOrder.getPsgs();
					// 提取该用户为选乘机人
					for (int i = 0; i < psgList.size(); i++) {
						if (psgList.get(i).getName().equals(psgName)) {
							passenger = psgList.get(i);
							break;
						}
					}
					// The mask is not dismissed here because it stays visible until the second
					// request ends.
					loadServiceModel();
				}

				// Both failure overloads dismiss the mask, covering JSON and plain-text error
				// replies.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					progressDialog.dismiss();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Submits at once unless an insurance item is chosen. In that case any empty bank field opens
	 * the bank dialog instead, and submission waits for handleData.
	 */
	private void bindSubmitClick() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选了保险
				if (hasInsuranceSelected()) {
					// 没有银行信息,弹出提示
					if (passenger.getBank().equals("")
							|| passenger.getBankno().equals("")
							|| passenger.getBankp().equals("")) {
						new BankInfoDialog().show(getFragmentManager(), null);
					}
					// 有银行信息,继续
					else {
						submitOrder();
					}
				}
				// 没选保险直接提交
				else {
					submitOrder();
				}
			}

		});
	}

	/**
	 * Must run before loadOrder, because the response handlers render into these views.
	 */
	private void bindViews() {
		outboundContainer = (LinearLayout) findViewById(R.id.go_service_container);
		returnContainer = (LinearLayout) findViewById(R.id.back_service_container);
		outboundTitle = (TextView) findViewById(R.id.tv_go_name);
		returnTitle = (TextView) findViewById(R.id.tv_back_name);
		submitButton = (Button) findViewById(R.id.btn_inform);
	}

	/**
	 * Iterates serviceMap in HashMap order, which is not the flight order. For each category it
	 * adds a CustomListView with a header. Only the 空中美食 category gets amount spinners; every
	 * other category gets checkboxes. mapCounter counts flights, so a one-way order with a single
	 * flight ends at 1 and the return container is hidden.
	 */
	private void renderServiceLists() {
		int mapCounter = 0;
		for (Map.Entry<String, HashMap<String, List<CanBuyServiceDetail>>> entry : serviceMap
				.entrySet()) {
			HashMap<String, List<CanBuyServiceDetail>> tempHashMap = entry
					.getValue();
			String tempfltNo = entry.getKey();

			// 分类的Item列表
			for (Map.Entry<String, List<CanBuyServiceDetail>> tempEntry : tempHashMap
					.entrySet()) {
				String tempCategoryTitle = tempEntry.getKey();
				List<CanBuyServiceDetail> tempDetails = tempEntry.getValue();
				CustomListView tempListView = new CustomListView(this);
				ViewGroup.LayoutParams tempParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tempListView.setLayoutParams(tempParams);

				TextView tempHeader = (TextView) LayoutInflater.from(this)
						.inflate(R.layout.header_service_item, null);
				// An empty category name is displayed as 其他. The map key itself is unchanged, so
				// hasInsuranceSelected and buildCommitServices still see the original key.
				if (tempCategoryTitle.equals(""))
					tempCategoryTitle = "其他";
				tempHeader.setText(tempCategoryTitle);
				tempListView.addHeaderView(tempHeader);
				if (tempCategoryTitle.equals("空中美食"))
					tempListView.setAdapter(new AmountSpinnerAdapter(this,
							tempDetails));
				else
					tempListView.setAdapter(new ServiceDetailAdapter(this,
							tempDetails));

				// Only the flight numbered like flights[0] goes to the outbound container; any
				// other number is placed under return and titled from flights[1]. The title is set
				// again for each category with the same text.
				if (tempfltNo.equals(flights.get(0).getFltno())) {
					outboundContainer.addView(tempListView);
					outboundTitle.setText("去程("
							+ flights.get(0).getOricn()
							+ "-"
							+ flights.get(0).getDestcn() + ")");
				} else {
					returnContainer.addView(tempListView);
					returnTitle.setText("回程("
							+ flights.get(1).getOricn()
							+ "-"
							+ flights.get(1).getDestcn() + ")");
				}
			}

			mapCounter++;
		}
		if (mapCounter == 1)
			returnContainer.setVisibility(View.GONE);
	}

	/**
	 * Each value is converted with toString, then the three bank fields are copied onto passenger
	 * before submitting, so buildCommitServices sends them with every service.
	 */
	@Override
	public void handleData(Map<String, Object> map) {
		String bankString = map.get("bank").toString();
		String bankNoString = map.get("bankno").toString();
		String bankPString = map.get("bankp").toString();
		passenger.setBank(bankString);
		passenger.setBankno(bankNoString);
		passenger.setBankp(bankPString);
		// 回调功能
		submitOrder();
	}

	/**
	 * Rows for the 空中美食 category: name, price and a spinner of allowed quantities. The chosen
	 * quantity is written into the detail's selectedAmount.
	 */
	private class AmountSpinnerAdapter extends BaseAdapter {
		private Context context;
		private List<CanBuyServiceDetail> details;
		private LayoutInflater inflater;

		public AmountSpinnerAdapter(Context c, List<CanBuyServiceDetail> details) {
			this.details = details;
			inflater = LayoutInflater.from(c);
			context = c;
		}

		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int position) {
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AmountViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_food, null);
				holder = new AmountViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.amountSpinner = (Spinner) convertView
						.findViewById(R.id.amount_spinner);
				convertView.setTag(holder);
			} else {
				holder = (AmountViewHolder) convertView.getTag();
			}
			final CanBuyServiceDetail temp = details.get(position);
			holder.nameView.setText(temp.getName());
			holder.priceView.setText("￥" + temp.getPrice());

			Integer[] amountChoice = {};
			// 没有买过
			if (temp.getAlreadyBuyAmount() == 0) {
				amountChoice = new Integer[Integer.parseInt(temp.getMaxamount()) + 1];
				for (int i = 0; i <= Integer.parseInt(temp.getMaxamount()); i++)
					amountChoice[i] = i;
				ArrayAdapter<Integer> aAdapter = new ArrayAdapter<Integer>(
						context, android.R.layout.simple_spinner_item,
						amountChoice);
				holder.amountSpinner.setAdapter(aAdapter);
			}
			// 已经被购买
			else {
				amountChoice = new Integer[Integer.parseInt(temp.getMaxamount())
						- temp.getAlreadyBuyAmount() + 1];
				for (int i = temp.getAlreadyBuyAmount(), j = 0; i <= Integer
						.parseInt(temp.getMaxamount()); i++, j++)
					amountChoice[j] = i;
				ArrayAdapter<Integer> aAdapter = new ArrayAdapter<Integer>(
						context, android.R.layout.simple_spinner_item,
						amountChoice);
				holder.amountSpinner.setAdapter(aAdapter);
			}
			// Preselects the entry equal to selectedAmount; if none matches, the spinner stays on
			// its first entry.
			for (int i = 0; i < amountChoice.length; i++)
				if (amountChoice[i].intValue() == temp.getSelectedAmount())
					holder.amountSpinner.setSelection(i);

			// The listener stores the chosen value, not its position. tempAmount is a final copy
			// so the inner class can read the array.
			if (temp.isCanEdit()) {
				final Integer[] tempAmount = amountChoice;
				holder.amountSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id) {
								temp.setSelectedAmount(tempAmount[position]);
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {

							}

						});
			} else
				holder.amountSpinner.setEnabled(false);
			return convertView;
		}

		/**
		 * Cached child views stored in the row's tag, so recycled rows skip findViewById.
		 */
		private class AmountViewHolder {
			public TextView nameView;
			public TextView priceView;
			public Spinner amountSpinner;
		}

	}

	/**
	 * Checkbox rows for every category other than 空中美食. Checking sets selectedAmount to 1 and
	 * unchecking sets it to 0, and the background drawable follows the state.
	 */
	private class ServiceDetailAdapter extends BaseAdapter {
		private List<CanBuyServiceDetail> details;
		private LayoutInflater inflater;

		public ServiceDetailAdapter(Context c, List<CanBuyServiceDetail> details) {
			this.details = details;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int position) {
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_additional_back, null);
				holder = new ServiceViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.checkBox = (CheckBox) convertView
						.findViewById(android.support.design.R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ServiceViewHolder) convertView.getTag();
			}

			final ServiceViewHolder checkHolder = holder;
			final CanBuyServiceDetail detail = details.get(position);
			holder.nameView.setText(detail.getName());
			holder.priceView.setText("￥" + detail.getPrice());
			// A selection made by markAlreadyBought is shown only through the background drawable;
			// the checked state is not set here.
			if (detail.isSelected())
				holder.checkBox.setBackgroundResource(R.drawable.login_boxon);
			// Non-editable (paid) items get a disabled checkbox and no listener.
			if (detail.isCanEdit())
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									checkHolder.checkBox
											.setBackgroundResource(R.drawable.login_boxon);
									detail.setSelectedAmount(1);
								} else {
									checkHolder.checkBox
											.setBackgroundResource(R.drawable.login_boxoff);
									detail.setSelectedAmount(0);
								}

							}

						});
			else
				holder.checkBox.setEnabled(false);
			return convertView;
		}

		private class ServiceViewHolder {
			public TextView nameView;
			public TextView priceView;
			public CheckBox checkBox;
		}
	}

	/**
	 * Emits one CommitService for each item whose selectedAmount is above 0, across all flights
	 * and categories. The value is the amount as a string, and the passenger id and bank fields
	 * are repeated in each entry. For example, two items on one flight with quantities 1 and 2
	 * give two entries, with values "1" and "2". If nothing is selected, the list is empty and is
	 * still posted.
	 */
	public List<CommitService> buildCommitServices() {
		List<CommitService> psgServices = new ArrayList<CommitService>();
		// 生成CommitService List
		for (Map.Entry<String, HashMap<String, List<CanBuyServiceDetail>>> entry : serviceMap
				.entrySet()) { // fltNo
			// temp:flt no
			String tempfltNo = entry.getKey();
			HashMap<String, List<CanBuyServiceDetail>> tempHashMap = entry
					.getValue();
			for (Map.Entry<String, List<CanBuyServiceDetail>> tempEntry : tempHashMap
					.entrySet()) { // 服务类型：空中美食、吃住行
				// temp:服务列表
				List<CanBuyServiceDetail> serviceList = tempEntry.getValue();
				for (int i = 0; i < serviceList.size(); i++) {
					// 一个个服务
					if (serviceList.get(i).getSelectedAmount() > 0) {
						CommitService service = new CommitService();
						service.setCode(serviceList.get(i).getCode());
						service.setFlightno(tempfltNo);
						service.setPsgid(passenger.getPsgid());
						service.setValue(serviceList.get(i).getSelectedAmount()
								+ "");
						service.setBank(passenger.getBank());
						service.setBankno(passenger.getBankno());
						service.setBankp(passenger.getBankp());
						psgServices.add(service);
					}
				}
			}
		}
		return psgServices;
	}

	/**
	 * The order matters: views are bound before loadOrder starts the requests whose handlers
	 * render into them. slidingMenu is a field from BaseActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_select_service);
		ActionBarUtils.setAll(this, "追加差异化服务");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		bindViews();
		loadOrder();
		bindSubmitClick();
	}

	/**
	 * Returns true as soon as any item under the category key 保险计划, on any flight, has an amount
	 * above 0. It compares against the raw map key, not the displayed title.
	 */
	public boolean hasInsuranceSelected() {
		for (Map.Entry<String, HashMap<String, List<CanBuyServiceDetail>>> entry : serviceMap
				.entrySet()) { // fltNo
			HashMap<String, List<CanBuyServiceDetail>> tempHashMap = entry
					.getValue();
			for (Map.Entry<String, List<CanBuyServiceDetail>> tempEntry : tempHashMap
					.entrySet()) { // 服务类型：空中美食、吃住行
				// temp:服务列表
				List<CanBuyServiceDetail> serviceList = tempEntry.getValue();
				for (int i = 0; i < serviceList.size(); i++) {
					// 一个个服务,有保险被选,返回true
					if (serviceList.get(i).getSelectedAmount() > 0 && tempEntry.getKey().equals("保险计划")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Second step of the chain started in loadOrder. It dismisses the progress dialog when the
	 * request ends, whatever the reply, and rejects a reply without orderid by showing its raw
	 * text.
	 */
	public void loadServiceModel() {
		String url = "/adoptQueryService?orderid=" + orderId + "&psgname="
				+ Uri.encode(psgName);
		AsyncHttpUtils.post(url,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Gson gson = new Gson();
						serviceModel = gson.fromJson(
								AddServiceModel.replace(response.toString()),
								AddServiceModel.class);
						// 数据无效则提醒
						if (serviceModel.getOrderid() == null) {
							Toast.makeText(AddService_SelectServiceActivity.this,
									response.toString(), Toast.LENGTH_LONG)
									.show();
							return;
						}
						buildServiceMap();
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}

}
