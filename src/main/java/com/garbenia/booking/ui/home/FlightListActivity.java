/*
 * Shows the flights for one leg of a trip, lets the user pick one of three fare products per
 * flight and submits that choice to the server. onCreate reads the route from the launching
 * Intent. In the go phase it queries the server through FlightSearchTask, which stores the whole
 * response in the static searchResult. A back-phase instance, started by doBooking, builds its
 * list from the "backflight" array of that stored response. parseFlights turns JSON into
 * FlightInfo objects, and FlightListAdapter renders them with a swipeable product pager per
 * flight. BookingTask posts the choice and then routes to login or passenger entry.
 */
package com.garbenia.booking.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightInfo;
import com.garbenia.booking.model.Product;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.PassengerInfoActivity;
import com.garbenia.booking.ui.ProductDetailFragment;
import com.garbenia.booking.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the page-change listener of every product pager built in getChildView, so one
 * onPageSelected serves whichever flight row is open.
 */
public class FlightListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Posted to only by FlightSearchTask, and only in the go phase; the back phase reuses the
	 * stored response instead of asking again.
	 */
	final String flightQueryUrl = HttpClientUtil.BASEURL + "/GetFlight";
	/**
	 * Every BookingTask posts here, whether one or both legs are being submitted.
	 */
	final String changeFlightUrl = HttpClientUtil.BASEURL + "/ChangeFlt";


	/**
	 * Static so that it outlives the go-phase instance: the back-phase FlightListActivity it
	 * starts reads "backflight" from here instead of querying again. It stays null until a go
	 * search returns without a "timeout" key.
	 */
	private static JSONObject searchResult;
	private ProgressDialog progressDialog;
	/**
	 * Cached in onCreate and used by the adapter for every group row, child row and popup page it
	 * inflates.
	 */
	private LayoutInflater inflater2;
	/* 相关信息 */
	private int tripState;
	/**
	 * emptyView is made visible whenever no list can be built: no stored result, no "goflight"
	 * key, an empty array or a JSON parse error.
	 */
	private TextView emptyView, routeTitle;
	private ExpandableListAdapter adapter;

	/**
	 * tripPhase is "go" or anything else, which is treated as the return phase. orderId comes from
	 * the Intent, or from the go search response.
	 */
	private String tripPhase, oriCode, destCode, startTime, backTime, oriCnName, destCnName, orderId;
	private FlightInfo selectedFlight;
	/**
	 * In the back phase goProduct is reused to hold the return-flight label, while savedGoProduct
	 * keeps the go label passed in the Intent. The passenger screen extras rely on that split.
	 */
	private String goFlightNo, savedGoProduct, goProduct, goCode, backFlightNo, backCode;
	private List<FlightInfo> goFlights = null, backFlights = null;
	private ExpandableListView flightList; // 航班列表
	/**
	 * Reassigned each time a child row is built; since only one group stays expanded, it normally
	 * points at the indicator of the open row.
	 */
	private ImageView pageIndicator; // 产品选择池的页面指示

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only when the event was consumed is the list told not to intercept the rest of the
		// gesture, so horizontal swipes stay with the ViewPager.
		boolean rs = super.dispatchTouchEvent(ev);
		if (rs)
			// 解决expand和viewpager的事件冲突
			flightList.requestDisallowInterceptTouchEvent(true);
		return rs;
	}

	public void doBooking(View v) {
		// tripState 0 is the trip that sends no return date: the go choice is submitted alone and
		// the back fields are posted as empty strings.
		if (tripState == 0) {
			// The label is read from the product TextView that shares a parent with the tapped
			// button. It is mapped to a code: the first label gives "01", the second "02", and any
			// other text gives "03".
			goProduct = ((TextView) ((RelativeLayout) v.getParent())
					.findViewById(R.id.product)).getText().toString().trim();
			if (goProduct.equals("无行李特惠"))
				goCode = "01";
			else if (goProduct.equals("标准经济舱"))
				goCode = "02";
			else
				goCode = "03";
			goFlightNo = selectedFlight.getFltno();
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderid", orderId);
			params.put("backflightno", "");// 提交去程时要传空
			params.put("backcode", "");// 提交去程时要传空
			params.put("goflightno", goFlightNo);
			params.put("gocode", goCode);
			new BookingTask().execute(changeFlightUrl, params);
		} else {
			// Round trip, go leg: the go choice is posted, and then a new instance is started at
			// once for the return leg without waiting for the reply. This instance's BookingTask
			// only reacts to an error, because its follow-up branch needs tripState 0 or the back
			// phase.
			if (tripPhase.equals("go")) { // 去程确认按钮
				goProduct = ((TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.product)).getText().toString().trim();
				if (goProduct.equals("无行李特惠"))
					goCode = "01";
				else if (goProduct.equals("标准经济舱"))
					goCode = "02";
				else
					goCode = "03";
				goFlightNo = selectedFlight.getFltno();
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderid", orderId);
				params.put("goflightno", goFlightNo);
				params.put("gocode", goCode);
				new BookingTask().execute(changeFlightUrl, params);
				// Every route extra is forwarded so the new instance can rebuild its title and
				// parameters. The go flight, code and label travel along so the final submission
				// can include both legs.
				Intent intent = new Intent(this, FlightListActivity.class);
				intent.putExtra("goflightno", goFlightNo);
				intent.putExtra("gocode", goCode);
				intent.putExtra("orderid", orderId);
				intent.putExtra("state", "back");
				intent.putExtra("goproduct", goProduct);
				intent.putExtra("oriCode", oriCode);
				intent.putExtra("destCode", destCode);
				intent.putExtra("tripState", tripState);
				intent.putExtra("startTime", startTime);
				intent.putExtra("backTime", backTime);
				intent.putExtra("oriCnName", oriCnName);
				intent.putExtra("destCnName", destCnName);
				startActivity(intent);
			} else {
				// 回程选产品
				goProduct = ((TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.product)).getText().toString().trim();
				if (goProduct.equals("无行李特惠"))
					backCode = "01";
				else if (goProduct.equals("标准经济舱"))
					backCode = "02";
				else
					backCode = "03";
				backFlightNo = selectedFlight.getFltno();
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderid", orderId);
				params.put("backflightno", backFlightNo);
				params.put("backcode", backCode);
				params.put("goflightno", goFlightNo);
				params.put("gocode", goCode);
				new BookingTask().execute(changeFlightUrl, params);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached after LoginActivity, which BookingTask starts with request code 200. Only
		// resultCode is checked, and the passenger screen gets the same extras as in BookingTask's
		// direct path.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, PassengerInfoActivity.class);
			if (tripState == 0) {
				intent.putExtra("goproduct", goProduct);
			} else {
				// In the back phase goProduct holds the return label, so the go label comes from
				// savedGoProduct.
				intent.putExtra("goproduct", savedGoProduct);
				intent.putExtra("backproduct", goProduct);
			}
			intent.putExtra("tripState", tripState);
			intent.putExtra("orderid", orderId);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "");
		setContentView(R.layout.activity_list);
		inflater2 = getLayoutInflater();

		/** 个人中心菜单 */
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		flightList = (ExpandableListView) findViewById(R.id.flight_list);
		routeTitle = (TextView) findViewById(R.id.route_title);
		emptyView = (TextView) findViewById(R.id.empty);

		flightList.setGroupIndicator(null);
		flightList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// selectedFlight is what doBooking and showProducts read. Collapsing every
						// other group keeps exactly one flight open, so the selection and the
						// tapped pager always belong together.
						selectedFlight = (FlightInfo) adapter.getGroup(groupPosition);
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							if (i != groupPosition)
								flightList.collapseGroup(i);
						}
					}
				});

		/* 取到相关信息 */
		Intent intent = getIntent();
		oriCode = intent.getStringExtra("oriCode");
		destCode = intent.getStringExtra("destCode");
		// If the extra is missing, 1 is assumed, so a return date is added to the query below.
		tripState = intent.getIntExtra("tripState", 1);
		startTime = intent.getStringExtra("startTime");
		backTime = intent.getStringExtra("backTime");
		oriCnName = intent.getStringExtra("oriCnName");
		destCnName = intent.getStringExtra("destCnName");
		tripPhase = intent.getStringExtra("state");
		orderId = intent.getStringExtra("orderid");

		// These three extras exist only when this instance was started by a go-phase doBooking;
		// otherwise they stay null.
		goFlightNo = intent.getStringExtra("goflightno");// 回程时
		goCode = intent.getStringExtra("gocode");
		savedGoProduct = intent.getStringExtra("goproduct");

		/** 设置标题 */
		if (tripPhase.equals("go")) {
			getTitleView().setText(R.string.goflight);
			// substring(5) drops the first five characters of the time string for the heading. The
			// go phase shows origin to destination, the back phase the reverse with backTime.
			routeTitle.setText(oriCnName + "--" + destCnName + "  "
					+ startTime.substring(5));
		} else {
			getTitleView().setText("回程航班");
			routeTitle.setText(destCnName + "--" + oriCnName + "  "
					+ backTime.substring(5));
		}

		/**
		 * 如果是去程，那么就请求服务器查询航班；否则直接取相应的数组并生成列表
		 */
		Map<String, String> params = new HashMap<String, String>();
		params.put("ori", oriCode);
		params.put("dest", destCode);
		// Only the first ten characters of each time string are sent as the date. A shorter string
		// throws StringIndexOutOfBoundsException.
		params.put("traveldate", startTime.substring(0, 10));
		params.put("currency", "CNY"); // 固定传一个值
		// tripState 1 adds returndate, so the go search response can also carry the "backflight"
		// array later read by the back phase.
		if (tripState == 1)
			params.put("returndate", backTime.substring(0, 10));
		if (tripPhase.equals("go")) {
			new FlightSearchTask().execute(flightQueryUrl, params);
			progressDialog = ViewTool.showLayerMask(this);
		} else {
			try {
				// With no stored go search result there is nothing to list, so the empty view is
				// shown and no request is made.
				if (searchResult == null) {
					emptyView.setVisibility(View.VISIBLE);
					return;
				}
				// A missing "backflight" key, or a missing field in any flight, throws
				// JSONException and falls through to the empty view below.
				backFlights = parseFlights(
						searchResult.getJSONArray("backflight"), backFlights);
				if (backFlights != null) {
					adapter = new FlightListAdapter(backFlights);
					flightList.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The pager always has three pages, one per product, so indices 0 to 2 map to left, middle
		// and right indicator images.
		switch (arg0) {
		case 0:
			pageIndicator.setImageResource(R.drawable.circle_left);
			break;
		case 1:
			pageIndicator.setImageResource(R.drawable.circle_middle);
			break;
		case 2:
			pageIndicator.setImageResource(R.drawable.circle_right);
			break;
		}
	}

	public void showProducts(View view) {
		TextView product = (TextView) ((RelativeLayout) view.getParent())
				.findViewById(R.id.product);
		String type = product.getText().toString().trim();

		List<Product> products = null;
		// Uses the same label-to-product mapping as doBooking: any label other than the first two
		// selects product03.
		if (type.equals("无行李特惠")) {
			products = selectedFlight.getProduct01();
		} else if (type.equals("标准经济舱")) {
			products = selectedFlight.getProduct02();
		} else {
			products = selectedFlight.getProduct03();
		}

		// A null list means the flight had no such array, or parsing that array failed in
		// parseFlights.
		if (products == null) {
			ViewTool.showToastMsg(this, "该产品没有相关服务");
			return;
		} else {
			ProductDetailFragment detailsDialog = new ProductDetailFragment();
			detailsDialog.setProducts(products);
			detailsDialog.show(getFragmentManager().beginTransaction(), null);
		}
	}

	/** 将产品选择框的宽度设为屏幕宽度的2/3并居中 */
	public void sizePopupLayout(View v) {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		RelativeLayout popup = (RelativeLayout) v.findViewById(R.id.popup);
		// For example, a 1080-pixel-wide screen gives a 720-pixel popup, centred in its page.
		int screenWidth = dm.widthPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		popup.setLayoutParams(params);
	}

	/* 公用...解析航班 */
	private List<FlightInfo> parseFlights(JSONArray array,
			List<FlightInfo> flightList) throws JSONException {
		// The list passed in is never read; a fresh list is built and returned, so callers must
		// assign the return value.
		flightList = new ArrayList<FlightInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject flightJsonObject = array.getJSONObject(i);
			FlightInfo flightInfo = new FlightInfo();
			flightInfo.setCode(flightJsonObject.getString("code"));
			flightInfo.setFare01(flightJsonObject.getString("fare01"));
			flightInfo.setFare01tax(flightJsonObject.getString("fare01tax"));
			flightInfo.setFare02(flightJsonObject.getString("fare02"));
			flightInfo.setFare02tax(flightJsonObject.getString("fare02tax"));
			flightInfo.setFare03(flightJsonObject.getString("fare03"));
			flightInfo.setFare03tax(flightJsonObject.getString("fare03tax"));

			// Each of the three product arrays is optional. A JSON null or an absent key leaves
			// that product list null.
			if (!flightJsonObject.isNull("product01")) {
				try {
					JSONArray jsonArray = flightJsonObject
							.getJSONArray("product01");
					List<Product> products = new ArrayList<Product>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject productJsonObject = jsonArray
								.getJSONObject(j);
						Product product = new Product();
						product.setCode(productJsonObject.getString("code"));
						product.setDesc(productJsonObject.getString("desc"));
						product.setName(productJsonObject.getString("name"));
						product.setType(productJsonObject.getString("type"));
						products.add(product);
					}
					flightInfo.setProduct01(products);
				} catch (Exception e) {
					// A parse failure inside one product array only shows a toast and leaves that
					// list unset; the flight itself is still added.
					ViewTool.showToastMsg(FlightListActivity.this);
				}
			}
			if (!flightJsonObject.isNull("product02")) {
				try {
					JSONArray jsonArray = flightJsonObject
							.getJSONArray("product02");
					List<Product> products = new ArrayList<Product>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject productJsonObject = jsonArray
								.getJSONObject(j);
						Product product = new Product();
						product.setCode(productJsonObject.getString("code"));
						product.setDesc(productJsonObject.getString("desc"));
						product.setName(productJsonObject.getString("name"));
						product.setType(productJsonObject.getString("type"));
						products.add(product);
					}
					flightInfo.setProduct02(products);
				} catch (Exception e) {
					ViewTool.showToastMsg(FlightListActivity.this);
				}
			}
			if (!flightJsonObject.isNull("product03")) {
				try {
					JSONArray jsonArray = flightJsonObject
							.getJSONArray("product03");
					List<Product> products = new ArrayList<Product>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject productJsonObject = jsonArray
								.getJSONObject(j);
						Product product = new Product();
						product.setCode(productJsonObject.getString("code"));
						product.setDesc(productJsonObject.getString("desc"));
						product.setName(productJsonObject.getString("name"));
						product.setType(productJsonObject.getString("type"));
						products.add(product);
					}
					flightInfo.setProduct03(products);
				} catch (Exception e) {
					ViewTool.showToastMsg(FlightListActivity.this);
				}
			}
			// Only the first entry of the "flight" array is read. A missing key or an empty array
			// throws JSONException out of parseFlights, so no list is shown for that response.
			JSONObject flightJsonObject2 = flightJsonObject
					.getJSONArray("flight").getJSONObject(0);
			flightInfo.setFltno(flightJsonObject2.getString("fltno"));
			flightInfo.setFltdate(flightJsonObject2.getString("fltdate"));
			flightInfo.setOritime(flightJsonObject2.getString("oritime"));
			flightInfo.setDestime(flightJsonObject2.getString("desttime"));
			flightInfo.setOritem(flightJsonObject2.getString("oritem"));
			flightInfo.setDesttem(flightJsonObject2.getString("desttem"));
			flightInfo.setAircrafttype(flightJsonObject2
					.getString("aircrafttype"));
			flightInfo.setOriapcn(flightJsonObject2.getString("oriapcn"));
			flightInfo.setDestapcn(flightJsonObject2.getString("destapcn"));
			flightInfo.setOri(flightJsonObject2.getString("ori"));
			flightInfo.setOricn(flightJsonObject2.getString("oricn"));
			flightInfo.setDest(flightJsonObject2.getString("dest"));
			flightInfo.setDestcn(flightJsonObject2.getString("destcn"));
			flightList.add(flightInfo);
		}
		return flightList;
	}

	/** 航班查询 */
	class FlightSearchTask extends AsyncTask<Object, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			// Runs off the UI thread; params must be the URL String followed by the parameter Map,
			// as execute passes them.
			return HttpClientUtil.queryJsonRs((String) params[0],
					(Map<String, String>) params[1], FlightListActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			progressDialog.dismiss();
			// A response with a "timeout" key shows an alert and is not stored, so searchResult
			// keeps its earlier value.
			if (!jsonObject.isNull("timeout")) {
				ViewTool.buildAlertDialog(FlightListActivity.this, "网络异常");
				return;
			}
			// Stored before any checks so that the back phase can read "backflight" from it, even
			// though this method only lists go flights.
			searchResult = jsonObject;
			try {
				if (jsonObject.isNull("goflight")) {
					emptyView.setVisibility(View.VISIBLE);
					return;
				} else {
					if (tripPhase.equals("go")) {
						JSONArray array = jsonObject.getJSONArray("goflight");
						// The server-issued order id replaces the Intent value and is used by
						// every later BookingTask and forwarded to the back phase.
						orderId = jsonObject.getString("orderid"); // 去程要传orderid
						if (array.length() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
							return;
						} else
							goFlights = parseFlights(array, goFlights);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				emptyView.setVisibility(View.VISIBLE);
			}

			// Reached after a caught JSONException as well; goFlights then keeps whatever it held,
			// and the adapter is set only if it is non-null.
			if (tripPhase.equals("go") && goFlights != null) {
				adapter = new FlightListAdapter(goFlights);
				flightList.setAdapter(adapter);
			}
		}
	}

	/** 根据传递过来的list渲染 */
	class FlightListAdapter extends BaseExpandableListAdapter {

		private List<FlightInfo> flights;

		public FlightListAdapter(List<FlightInfo> flights) {
			this.flights = flights;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			FlightInfo flightInfo = getChild(groupPosition, childPosition);
			// A new row is inflated on every call and convertView is never reused, which keeps the
			// row's pager and pages fresh for the current flight.
			convertView = inflater2.inflate(R.layout.fake_child, null);
			convertView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(FlightListActivity.this, 150f)));

			ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.productPager);
			// Overwrites the shared field, so onPageSelected updates this row's indicator.
			pageIndicator = (ImageView) convertView.findViewById(R.id.pageIndicator);
			// The three pages are built in fixed order: free, std, high. That order matches the
			// indicator indices in onPageSelected and the codes "01" to "03".
			View free = inflater2.inflate(R.layout.popup, null);
			sizePopupLayout(free);
			View std = inflater2.inflate(R.layout.popup, null);
			sizePopupLayout(std);
			View high = inflater2.inflate(R.layout.popup, null);
			sizePopupLayout(high);

			// 设置popup信息
			TextView product = (TextView) free.findViewById(R.id.product);
			product.setText("无行李特惠");
			TextView total = (TextView) free.findViewById(R.id.total);
			// The total is fare plus tax, parsed as integers: fare "800" and tax "50" give
			// "机票总价￥850". A non-integer string throws NumberFormatException.
			total.setText("机票总价￥"
					+ (Integer.parseInt(flightInfo.getFare01()) + Integer
							.parseInt(flightInfo.getFare01tax())));

			product = (TextView) std.findViewById(R.id.product);
			product.setText("标准经济舱");
			total = (TextView) std.findViewById(R.id.total);
			total.setText("机票总价￥"
					+ (Integer.parseInt(flightInfo.getFare02()) + Integer
							.parseInt(flightInfo.getFare02tax())));

			product = (TextView) high.findViewById(R.id.product);
			product.setText("高端经济舱");
			total = (TextView) high.findViewById(R.id.total);
			total.setText("机票总价￥"
					+ (Integer.parseInt(flightInfo.getFare03()) + Integer
							.parseInt(flightInfo.getFare03tax())));

			List<View> pages = new ArrayList<View>();
			pages.add(free);
			pages.add(std);
			pages.add(high);

			// Serves prebuilt page views: instantiateItem adds the stored view and returns it as
			// its own key, isViewFromObject compares by identity, and destroyItem removes it
			// again.
			class FlightPagerAdapter extends PagerAdapter {

				List<View> pages;

				public FlightPagerAdapter(List<View> pages) {
					this.pages = pages;
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					((ViewPager) container).removeView(pages.get(position));
				}

				@Override
				public int getCount() {
					return pages.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					((ViewPager) container).addView(pages.get(position));
					return pages.get(position);
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
			}

			viewPager.setAdapter(new FlightPagerAdapter(pages));
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A negative margin of a quarter of the screen width, -270 on a 1080-pixel screen,
			// pulls the side pages inward so neighbouring products overlap.
			viewPager.setPageMargin(-dm.widthPixels / 4);
			// A limit of 3 covers all three pages, so none are destroyed while swiping.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setOnPageChangeListener(FlightListActivity.this);
			return convertView;
		}

		@Override
		public int getGroupCount() {
			return flights.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			FlightInfo flightInfo = getGroup(groupPosition);

			convertView = inflater2.inflate(R.layout.fake_group, null);
			convertView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(FlightListActivity.this, 70f)));
			TextView fltno = (TextView) convertView.findViewById(R.id.fltno);
			TextView oritime = (TextView) convertView.findViewById(R.id.oritime);
			TextView desttime = (TextView) convertView.findViewById(R.id.desttime);
			TextView fare = (TextView) convertView.findViewById(R.id.fare);

			fltno.setText(flightInfo.getFltno());
			oritime.setText(flightInfo.getOritime());
			desttime.setText(flightInfo.getDestime());
			// The collapsed row shows the first product's total, computed the same way as its page
			// in the child row.
			fare.setText("￥"
					+ (Integer.parseInt(flightInfo.getFare01()) + Integer
							.parseInt(flightInfo.getFare01tax())));

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			// The arrow icon reflects the current expansion state, because the row is re-inflated
			// each time it is drawn.
			if (isExpanded)
				icon.setImageResource(R.drawable.up);
			else
				icon.setImageResource(R.drawable.next_copy);
			return convertView;
		}

		@Override
		public FlightInfo getChild(int groupPosition, int childPosition) {
			// Each group has exactly one child, the product pager, so the child item is the flight
			// itself.
			return flights.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public FlightInfo getGroup(int groupPosition) {
			return flights.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public boolean hasStableIds() {
			// Ids are positions; this holds because the flights list is never changed after the
			// adapter is created.
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/** 提交 */
	class BookingTask extends AsyncTask<Object, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			return HttpClientUtil.queryJsonRs((String) params[0],
					(Map<String, String>) params[1], FlightListActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			try {
				// Any non-null "errorcode" stops here with the server's "errordesc" as a long
				// toast; no navigation follows.
				if (!jsonObject.isNull("errorcode")) {
					Toast.makeText(FlightListActivity.this,
							jsonObject.getString("errordesc"), Toast.LENGTH_LONG).show();
					return;
				}
				// && binds tighter than ||, so this is true for tripState 0, or for tripState 1 in
				// the back phase. A go-phase round trip does nothing more here, since doBooking
				// already opened the return screen.
				if (tripState == 0
						|| tripState == 1
						&& tripPhase.equals("back")) {
					/** 先判断是否已经登录 */
					if (ViewTool.needLogined(FlightListActivity.this)) {
						// If login is needed, the passenger screen is opened from onActivityResult
						// once login returns RESULT_OK.
						Intent intent = new Intent(FlightListActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, 200);
					} else {
						Intent intent = new Intent(FlightListActivity.this,
								PassengerInfoActivity.class);
						// The same extras are built in onActivityResult; both must change
						// together.
						if (tripState == 0) {
							intent.putExtra("goproduct", goProduct);
						} else {
							intent.putExtra("goproduct", savedGoProduct);
							intent.putExtra("backproduct", goProduct);
						}
						intent.putExtra("tripState", tripState);
						intent.putExtra("orderid", orderId);
						startActivity(intent);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
