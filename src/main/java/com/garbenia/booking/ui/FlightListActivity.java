/*
 * Lists the flights for one leg of a trip and lets the user pick a flight and one of three fare
 * products, then submits the pick and moves on. On the outbound screen (state "go") it queries the
 * flight service, keeps the whole response in a static field and lists the outbound flights.
 * Picking one on a round trip submits it and opens a second instance of this activity with state
 * "back", which lists the return flights from that stored response without a new request. Each
 * flight is a group of an expandable list whose single child is a three-page pager, one page per
 * fare product. Once the final leg is submitted, the user goes to passenger entry, through login
 * first when ViewTool.needLogined says so.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.app.FragmentTransaction;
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
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.FlightInfo;
import com.garbenia.booking.model.Product;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Static so that the back-leg instance can read the response the go-leg instance stored. It
	 * holds the latest flight query result for the whole process and stays null until a query
	 * returns without a timeout key; while it is null, the back screen shows only the no-data
	 * view.
	 */
	private static JSONObject jsonRs = null;
	final String URL = ApiConfig.url("http://airline.example/app/GetFlight");
	final String CHANGEFLTURL = ApiConfig.url("http://airline.example/app/ChangeFlt");
	/**
	 * The go and back flight numbers and product codes are the selection sent to the change-flight
	 * endpoint. On the back screen the go values arrive through the intent, while on the go screen
	 * doBooking fills them.
	 */
	private String goflightno;
	private String gocode;
	private String goproduct;
	private String backflightno;
	private String backcode;
	/**
	 * Label text of the fare product last booked, forwarded as goproduct or backproduct to
	 * passenger entry.
	 */
	private String product;
	private List<FlightInfo> flights = null;
	private List<FlightInfo> backFlts = null;
	/**
	 * Flight of the most recently expanded group, set by the group-expand listener and read by
	 * showProducts and doBooking; it stays null until a group has been expanded.
	 */
	private FlightInfo flightSelected;
	private String oriCode;
	private String destCode;
	private String oriCnName;
	private String destCnName;
	private ExpandableListAdapter adapter;
	private ExpandableListView listView;
	private int curPage = 0;
	private String state;
	private String orderid;
	private TextView nodataView;
	private TextView oriToDest;
	private ProgressDialog layerMask;
	/**
	 * Page indicator of the child view built most recently; onPageSelected changes only this one
	 * view.
	 */
	private ImageView dots;
	private LayoutInflater inflater;
	/**
	 * 0 is handled as one-way and 1 as round trip by the branches below; only 1 adds a return date
	 * to the query.
	 */
	private int tripState;
	private String startTime;
	private String backTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "");
		setContentView(R.layout.activity_flight_list);
		inflater = getLayoutInflater();
		// 创建侧滑菜单栏
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		listView = (ExpandableListView) findViewById(R.id.flightlist_expandable_listview);
		oriToDest = (TextView) findViewById(R.id.flightlist_ori_dest);
		nodataView = (TextView) findViewById(R.id.flightlist_expandable_nodata);
		listView.setGroupIndicator(null);
		// Expanding a group collapses every other one, so at most one flight is open, and
		// flightSelected matches the group opened last.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				flightSelected = (FlightInfo) adapter.getGroup(groupPosition);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		// 上个页面传递的过来的的参数
		Intent intent = getIntent();
		oriCode = intent.getStringExtra("oriCode");
		destCode = intent.getStringExtra("destCode");
		tripState = intent.getIntExtra("tripState", 1); // 默认为往返
		startTime = intent.getStringExtra("startTime");
		backTime = intent.getStringExtra("backTime");
		oriCnName = intent.getStringExtra("oriCnName");
		destCnName = intent.getStringExtra("destCnName");
		state = intent.getStringExtra("state");
		orderid = intent.getStringExtra("orderid");
		goflightno = intent.getStringExtra("goflightno");
		gocode = intent.getStringExtra("gocode");
		goproduct = intent.getStringExtra("goproduct");
		// 依据state状态初始化相应的组件
		if (state.equals("go")) {
			getTitleView().setText(R.string.flightlist_go_title);
			// substring(5) drops the first five characters of the time string, so startTime and
			// backTime must be at least five characters long.
			oriToDest.setText(oriCnName + "--" + destCnName + "  "
					+ startTime.substring(5));
		} else {
			getTitleView().setText("回程航班");
			oriToDest.setText(destCnName + "--" + oriCnName + "  "
					+ backTime.substring(5));
		}
		// 创建网络访问的参数 ori,dest,currency,traveldate,returndate
		Map<String, String> params = new HashMap<String, String>();
		params.put("ori", oriCode);
		params.put("dest", destCode);
		// Only the first ten characters of each time are sent as the date.
		params.put("traveldate", startTime.substring(0, 10));
		params.put("currency", "CNY");
		// The return date is added only for round trips, so backTime is read here only when
		// tripState is 1.
		if(tripState==1){
			params.put("returndate", backTime.substring(0,10));
		}
		if (state.equals("go")) {
			// 查询oriCode-->destCode航班
			new FlightsQueryAsyncTask().execute(URL, params);
			// The mask is shown after execute, but onPostExecute runs on the main thread only
			// after onCreate returns, so layerMask is assigned before it is dismissed.
			layerMask = ViewTool.showLayerMask(this);
		} else {
			// The back screen makes no request of its own and depends entirely on the response
			// stored by the go screen.
			if (jsonRs == null) {
				nodataView.setVisibility(View.VISIBLE);
				return;
			}
			try {
				// getJSONArray throws if backflight is missing; that lands in the catch below and
				// shows the no-data view.
				JSONArray back = jsonRs.getJSONArray("backflight");
				backFlts = parseJsonRs(back, backFlts);
				if (backFlts != null) {
					adapter = new MyExpandableListAdapter(backFlts);
					listView.setAdapter(adapter);
				}
				
			} catch (JSONException e) {
				
				nodataView.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fresh list with one FlightInfo per array element, filling the fares and taxes, the
	 * three optional product lists and the flight fields taken from the first entry of each
	 * element's flight array. A missing required key throws JSONException to the caller and
	 * discards the whole list. A malformed product list only shows a toast and leaves that product
	 * unset, so showProducts later reports it as having no services. Callers assign the returned
	 * list.
	 */
	private List<FlightInfo> parseJsonRs(JSONArray array, List<FlightInfo> flts)
			throws JSONException {
		List<FlightInfo> flts1 = new ArrayList<FlightInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			FlightInfo info = new FlightInfo();
			info.setCode(obj.getString("code"));
			info.setFare01(obj.getString("fare01"));
			info.setFare01tax(obj.getString("fare01tax"));
			info.setFare02(obj.getString("fare02"));
			info.setFare02tax(obj.getString("fare02tax"));
			info.setFare03(obj.getString("fare03"));
			info.setFare03tax(obj.getString("fare03tax"));
			// 处理在product01/02/03
			if (!obj.isNull("product01")) {
				try {
					JSONArray pts01 = obj.getJSONArray("product01");
					List<Product> product01 = new ArrayList<Product>();
					for (int j = 0; j < pts01.length(); j++) {
						JSONObject o = pts01.getJSONObject(j);
						Product p = new Product();
						p.setCode(o.getString("code"));
						p.setDesc(o.getString("desc"));
						p.setName(o.getString("name"));
						p.setType(o.getString("type"));
						product01.add(p);
					}
					info.setProduct01(product01);
				} catch (Exception e) {
					ViewTool.showToastMsg(this);
				}

			}
			if (!obj.isNull("product02")) {
				try {
					JSONArray pts02 = obj.getJSONArray("product02");
					List<Product> product02 = new ArrayList<Product>();
					for (int j = 0; j < pts02.length(); j++) {
						JSONObject o = pts02.getJSONObject(j);
						Product p = new Product();
						p.setCode(o.getString("code"));
						p.setDesc(o.getString("desc"));
						p.setName(o.getString("name"));
						p.setType(o.getString("type"));
						product02.add(p);
					}
					info.setProduct02(product02);
				} catch (Exception e) {
					ViewTool.showToastMsg(this);
				}

			}
			if (!obj.isNull("product03")) {
				try {
					JSONArray pts03 = obj.getJSONArray("product03");
					List<Product> product03 = new ArrayList<Product>();
					for (int j = 0; j < pts03.length(); j++) {
						JSONObject o = pts03.getJSONObject(j);
						Product p = new Product();
						p.setCode(o.getString("code"));
						p.setDesc(o.getString("desc"));
						p.setName(o.getString("name"));
						p.setType(o.getString("type"));
						product03.add(p);
					}
					info.setProduct03(product03);
				} catch (Exception e) {
					ViewTool.showToastMsg(this);
				}

			}
			// 处理flight中的字段信息
			obj = obj.getJSONArray("flight").getJSONObject(0);
			info.setFltno(obj.getString("fltno"));
			info.setFltdate(obj.getString("fltdate"));
			info.setOritime(obj.getString("oritime"));
			info.setDestime(obj.getString("desttime"));
			info.setOritem(obj.getString("oritem"));
			info.setDesttem(obj.getString("desttem"));
			info.setAircrafttype(obj.getString("aircrafttype"));
			info.setOriapcn(obj.getString("oriapcn"));
			info.setDestapcn(obj.getString("destapcn"));
			info.setOri(obj.getString("ori"));
			info.setOricn(obj.getString("oricn"));
			info.setDest(obj.getString("dest"));
			info.setDestcn(obj.getString("destcn"));
			flts1.add(info);
		}
		return flts1;
	}

	/**
	 * Expandable list adapter with one group per flight and exactly one child per group. The child
	 * reuses the group's FlightInfo and shows the fare pager. Group ids are list positions, so the
	 * list must not change while it is attached, since nothing notifies the view.
	 */
	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private List<FlightInfo> mfligths;

		public MyExpandableListAdapter(List<FlightInfo> mflights) {
			this.mfligths = mflights;
		}

		// 子项是否可选中，如果需要设置子项的点击事件，需要返回true
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final FlightInfo info = getChild(groupPosition, childPosition);
			// 获取子视图显示view
			View childView = inflater.inflate(
					R.layout.expandable_listview_child, null);
			// Row heights are fixed in dp and converted for the screen density: 150 for this pager
			// row, 70 for group rows.
			childView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(
							FlightListActivity.this, 150)));
			// 获取子项的ViewPager和页码指示图
			ViewPager pager = (ViewPager) childView
					.findViewById(R.id.expandable_child_pager);
			// Each call overwrites the shared dots field, so page changes update the indicator of
			// the child built last.
			dots = (ImageView) childView
					.findViewById(R.id.expandable_child_dots);
			// 初始化三个子界面
			View page1 = inflater.inflate(R.layout.expandable_child_page, null);
			configureLayoutParmas(page1);
			View page2 = inflater.inflate(R.layout.expandable_child_page, null);
			configureLayoutParmas(page2);
			View page3 = inflater.inflate(R.layout.expandable_child_page, null);
			configureLayoutParmas(page3);
			// 每个界面中的产品名称和价格
			TextView product01 = (TextView) page1
					.findViewById(R.id.expandable_child_product);
			product01.setText("精打细算");
			TextView price01 = (TextView) page1
					.findViewById(R.id.expandable_child_price);
			// The total is the fare plus its tax parsed as integers, so both strings must be plain
			// integers; a fare of "800" with a tax of "50" shows 850.
			price01.setText("机票总价￥"
					+ (Integer.parseInt(info.getFare01()) + Integer
							.parseInt(info.getFare01tax())));
			TextView product02 = (TextView) page2
					.findViewById(R.id.expandable_child_product);
			product02.setText("灵动实惠");
			TextView price02 = (TextView) page2
					.findViewById(R.id.expandable_child_price);
			price02.setText("机票总价￥"
					+ (Integer.parseInt(info.getFare02()) + Integer
							.parseInt(info.getFare02tax())));
			TextView product03 = (TextView) page3
					.findViewById(R.id.expandable_child_product);
			product03.setText("尊贵甄选");
			TextView price03 = (TextView) page3
					.findViewById(R.id.expandable_child_price);
			price03.setText("机票总价￥"
					+ (Integer.parseInt(info.getFare03()) + Integer
							.parseInt(info.getFare03tax())));
			// 准备子界面的数据源并生成adapter
			List<View> pages = new ArrayList<View>();
			pages.add(page1);
			pages.add(page2);
			pages.add(page3);

			// Pager adapter over the three pre-inflated pages. instantiateItem attaches a page and
			// returns the view itself as its key, which is why isViewFromObject compares by
			// identity.
			class MyPagerAdapter extends PagerAdapter {
				List<View> pages;

				public MyPagerAdapter(List<View> pages) {
					this.pages = pages;
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					((ViewPager) container).removeView(pages.get(position));
				}

				public int getCount() {
					return pages.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					((ViewPager) container).addView(pages.get(position));
					return pages.get(position);
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

			}

			PagerAdapter pagerAdapter = new MyPagerAdapter(pages);
			pager.setAdapter(pagerAdapter);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A negative margin of a quarter of the screen width makes neighbouring pages overlap
			// into view; on a 1080-pixel-wide screen it is -4*1080/16 = -270 pixels.
			pager.setPageMargin(-4 * dm.widthPixels / 16);
			// A limit of 3 covers all three pages, so none is destroyed while the user swipes.
			pager.setOffscreenPageLimit(3);
			pager.setOnPageChangeListener(FlightListActivity.this);
			return childView;
		}

		public int getChildrenCount(int groupPosition) {
			// Exactly one child per flight: the pager holding its three fare products.
			return 1;
		}

		public FlightInfo getGroup(int groupPosition) {
			return mfligths.get(groupPosition);
		}

		public int getGroupCount() {
			return mfligths.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public FlightInfo getChild(int groupPosition, int childPosition) {
			// The child is the same flight as its group, so childPosition is ignored.
			return mfligths.get(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			FlightInfo info = getGroup(groupPosition);
			View view = inflater.inflate(R.layout.expandable_listview_group,
					null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewTool.dip2px(FlightListActivity.this, 70)));
			TextView fltnoTv = (TextView) view.findViewById(R.id.group_fltno);
			TextView startTimeTv = (TextView) view
					.findViewById(R.id.group_start_time);
			TextView arriveTimeTv = (TextView) view
					.findViewById(R.id.group_arrive_time);
			TextView price01Tv = (TextView) view
					.findViewById(R.id.group_price01);
			fltnoTv.setText(info.getFltno());
			startTimeTv.setText(info.getOritime());
			arriveTimeTv.setText(info.getDestime());
			price01Tv.setText("￥"
					+ (Integer.parseInt(info.getFare01()) + Integer
							.parseInt(info.getFare01tax())));
			ImageView arrow = (ImageView) view
					.findViewById(R.id.expandable_group_arrow);
			if (isExpanded) {
				arrow.setImageResource(R.drawable.arrow_down);
			} else {
				arrow.setImageResource(R.drawable.arrow_right);
			}
			return view;
		}

	}

	
	/**
	 * When some view consumed the touch, the list is asked not to intercept it, so horizontal
	 * swipes in a child pager are not taken over by the list's vertical scrolling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = super.dispatchTouchEvent(ev);
		if (ret) {
			listView.requestDisallowInterceptTouchEvent(true);
		}
		return ret;
	}

	/**
	 * Sizes the page's product container to two thirds of the screen width and centres it. On a
	 * 1080-pixel screen that is 720 pixels, which together with the negative page margin leaves
	 * parts of the neighbouring pages visible.
	 */
	public void configureLayoutParmas(View page) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout rl = (RelativeLayout) page
				.findViewById(R.id.expandable_child_pcontainer);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(2 * dm.widthPixels / 3,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.setLayoutParams(lp);
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Only positions 0 to 2 occur because each pager has three pages; curPage records the selected
	 * position.
	 */
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			curPage = position;
			dots.setImageResource(R.drawable.pager_dots_01);
			break;
		case 1:
			curPage = position;
			dots.setImageResource(R.drawable.pager_dots_02);
			break;
		case 2:
			curPage = position;
			dots.setImageResource(R.drawable.pager_dots_03);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理请求结果
		if (resultCode == RESULT_OK) {
			Intent it = new Intent(this, PassengerInfoActivity.class);
			// 如果是单程的
			if (tripState == 0) {
				it.putExtra("goproduct", product);
			} else {
				it.putExtra("goproduct", goproduct);
				it.putExtra("backproduct", product);
			}
			it.putExtra("tripState", tripState);
			it.putExtra("orderid", orderid);
			startActivity(it);
		}
	}

	// 显示相应产品的详细信息
	public void showProducts(View view) {
		// The clicked view must be a direct child of the page container that holds the product
		// label. The first label selects product01, the second selects product02 and any other
		// text selects product03, each read from flightSelected.
		RelativeLayout rl = (RelativeLayout) view.getParent();
		TextView tv = (TextView) rl
				.findViewById(R.id.expandable_child_product);
		String product = tv.getText().toString().trim();
		List<Product> products = null;
		if (product.equals("精打细算")) {
			products = flightSelected.getProduct01();
		} else if (product.equals("灵动实惠")) {
			products = flightSelected.getProduct02();
		} else {
			products = flightSelected.getProduct03();
		}

		// A product list is null when the response had none for this flight or it failed to parse.
		if (products == null) {
			ViewTool.showToastMsg(this, "该产品没有相关服务");
		} else {
			ProductDetailFragment pf = new ProductDetailFragment();
			pf.setProducts(products);
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			pf.show(ft, null);
		}
	}


	// 立即预定，根据state状态调整
	public void doBooking(View view) {
		// There are three cases: a one-way booking submits the go choice with empty back fields;
		// the go leg of a round trip submits its choice and at once opens the back screen; the
		// back leg submits the choices for both legs. The labels map to codes 01, 02 and 03 in the
		// same order as product01 to product03.
		if (tripState == 0) {
			RelativeLayout rl = (RelativeLayout) view.getParent();
			TextView tv = (TextView) rl
					.findViewById(R.id.expandable_child_product);
			product = tv.getText().toString().trim();
			if (product.equals("精打细算")) {
				gocode = "01";
			} else if (product.equals("灵动实惠")) {
				gocode = "02";
			} else {
				gocode = "03";
			}
			goflightno = flightSelected.getFltno();
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderid", orderid);
			map.put("backflightno", "");
			map.put("backcode","");
			map.put("goflightno", goflightno);
			map.put("gocode", gocode);
			// 通过网络访问的内部类提交所选航班
			new ChangeFltAsyncTask().execute(CHANGEFLTURL, map);
		} else if (state.equals("go")) {
			RelativeLayout rl = (RelativeLayout) view.getParent();
			TextView tv = (TextView) rl
					.findViewById(R.id.expandable_child_product);
			product = tv.getText().toString().trim();
			if (product.equals("精打细算")) {
				gocode = "01";
			} else if (product.equals("灵动实惠")) {
				gocode = "02";
			} else {
				gocode = "03";
			}
			goflightno = flightSelected.getFltno();
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderid", orderid);
			map.put("goflightno", goflightno);
			map.put("gocode", gocode);
			// 通过网络访问的内部类提交所选航班
			new ChangeFltAsyncTask().execute(CHANGEFLTURL, map);
			// 如果是往返的，因为接下来的选择回程班次
			Intent intent = new Intent(this, FlightListActivity.class);
			// 将state替换为back，并传递将相应的参数传递过去
			intent.putExtra("goflightno", goflightno);
			intent.putExtra("gocode", gocode);
			intent.putExtra("orderid", orderid);
			// The new instance reads state back and builds its list from the stored static
			// response; goproduct carries the label so that passenger entry later gets both
			// products.
			intent.putExtra("state", "back");
			intent.putExtra("goproduct", product);
			intent.putExtra("oriCode", oriCode);
			intent.putExtra("destCode", destCode);
			intent.putExtra("tripState",tripState);
			intent.putExtra("startTime",startTime);
			intent.putExtra("backTime",backTime);
			intent.putExtra("oriCnName",oriCnName);
			intent.putExtra("destCnName",destCnName);
			// 启动相应的activity
			startActivity(intent);
		} else {
			RelativeLayout rl = (RelativeLayout) view.getParent();
			TextView tv = (TextView) rl
					.findViewById(R.id.expandable_child_product);
			product = tv.getText().toString().trim();
			if (product.equals("精打细算")) {
				backcode = "01";
			} else if (product.equals("灵动实惠")) {
				backcode = "02";
			} else {
				backcode = "03";
			}
			backflightno = flightSelected.getFltno();
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderid", orderid);
			map.put("backflightno", backflightno);
			map.put("backcode", backcode);
			// On the back screen goflightno and gocode are the values received through the intent
			// from the go screen.
			map.put("goflightno", goflightno);
			map.put("gocode", gocode);
			// 通过网络访问的内部类提交所选航班
			new ChangeFltAsyncTask().execute(CHANGEFLTURL, map);
		}
	}

	/*
	 * 航班查询的内部类 参数 ori,dest,traveldate,returndate,currency
	 */
	class FlightsQueryAsyncTask extends AsyncTask<Object, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			// params[0] must be the URL string and params[1] the parameter map, or these casts
			// fail.
			String url = (String) params[0];
			Map<String, String> map = (Map<String, String>) params[1];
			return HttpClientUtil.queryJsonRs(url, map, FlightListActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			layerMask.dismiss();
			// result is dereferenced at once, so queryJsonRs must return an object; a timeout key
			// shows a network alert and leaves jsonRs unchanged.
			if (!result.isNull("timeout")) {
				ViewTool.buildAlertDialog(FlightListActivity.this, "网络异常");
				return;
			}
			// The response is stored for the back screen before the goflight checks, so it is kept
			// even when no outbound flights are listed.
			jsonRs = result;
			try {
				if (result.isNull("goflight")) {
					nodataView.setVisibility(View.VISIBLE);
					return;
				}
				JSONArray array = null;
				if (state.equals("go")) {
					array = result.getJSONArray("goflight");
					// The order id from the response replaces the one from the intent and is later
					// forwarded to the back screen and to the change-flight requests.
					orderid = result.getString("orderid");
					if (array.length() <= 0) {
						nodataView.setVisibility(View.VISIBLE);
						return;
					}
					// 处理数据获得对应的参数
					flights = parseJsonRs(array, flights);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ViewTool.showToastMsg(FlightListActivity.this);
			}
			// If parsing threw, flights keeps its earlier value, which is null after a first
			// query, and no adapter is set.
			if (state.equals("go")) {
				if (flights != null) {
					adapter = new MyExpandableListAdapter(flights);
					listView.setAdapter(adapter);
				}
			} 
		}
	}

	/**
	 * Submits a flight choice to the change-flight endpoint. An errorcode in the response shows
	 * errordesc as a toast. Otherwise, on a one-way trip or on the back leg of a round trip, it
	 * continues to login with request code 200 or straight to passenger entry. On the go leg of a
	 * round trip a success does nothing more, because doBooking has already opened the back
	 * screen.
	 */
	class ChangeFltAsyncTask extends AsyncTask<Object, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			String url = (String) params[0];
			Map<String, String> map = (Map<String, String>) params[1];
			return HttpClientUtil.queryJsonRs(url, map, FlightListActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (!result.isNull("errorcode")) {
					Toast.makeText(FlightListActivity.this,
							result.getString("errordesc"), Toast.LENGTH_LONG)
							.show();
				} else {
					if (tripState == 0
							|| (tripState == 1 && state.equals("back"))) {
						if (ViewTool.needLogined(FlightListActivity.this)) {
							Intent it = new Intent(FlightListActivity.this, 
									LoginActivity.class);
							startActivityForResult(it, 200);
						} else {
							Intent it = new Intent(FlightListActivity.this,
									PassengerInfoActivity.class);
							if (tripState == 0) {
								it.putExtra("goproduct", product);
							} else {
								it.putExtra("goproduct", goproduct);
								it.putExtra("backproduct", product);
							}
							it.putExtra("tripState", tripState);
							it.putExtra("orderid", orderid);
							startActivity(it);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
