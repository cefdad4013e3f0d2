/*
 * Runs the date change flow for an order. onCreate lists each flight of the "jorder" order in a
 * ChangeFltFragment, and picking one calls onChangeFlight, which opens the panel and shows that
 * flight. The user then picks a date in CalendarSelectActivity (request 100) and, only after that,
 * a new flight in ChangeFltSelectActivity (request 101); both results arrive through
 * onActivityResult. Submitting posts the old and new flight to ChangeFlightDate and, on success,
 * opens OrderDetailActivity. Picking a flight again, or touching the mask while the panel is open,
 * clears every selection and the panel fragments.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示订单航班，供用户选择改期航班，并提交航班改期信息
 */

public class ChangeTimeActivity extends BaseActivity implements
		ChangeFltFragment.OnChangeFlightListener, BasicAsyncTask.OnPostedJsonRsListener {

	/**
	 * 获取到的订单信息数据
	 */
	private JSONObject orderInfo;

	/**
	 * The order flight being changed. onChangeFlight sets it, and both the flight picker and
	 * submit read it.
	 */
	private JSONObject oldFlight;

	/**
	 * The replacement flight returned by ChangeFltSelectActivity. Submit is refused while it is
	 * null.
	 */
	private JSONObject newFlight;

	private View maskView;

	private View panelView;

	/**
	 * True while the panel is open. It decides whether the next flight pick or mask touch opens
	 * the panel or resets it.
	 */
	private boolean flightSelected;

	private ViewGroup fragmentContainer;

	private TextView dateView;

	private String selectedDate = null;

	/**
	 * True once a "chgflt" fragment has been added, so the next new-flight pick removes that
	 * fragment first. Both resets clear it.
	 */
	private boolean fragmentAdded = false;

	private String changeDateUrl = HttpClientUtil.BASEURL
			+ "/ChangeFlightDate";

	@Override
	public void handlePostedJsonRs(JSONObject rs, String taskName) {
		try {
			if (!rs.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
			} else if (rs.isNull("errorcode")) {
				String orderid = rs.getString("orderid");
				Toast.makeText(this, "改期成功！", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("oid", orderid);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this,
						rs.getString("errordesc"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			if (e instanceof JSONException)
				;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current date and flights unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				this.selectedDate = data.getStringExtra("date");
				this.dateView.setText(selectedDate);
				this.maskView.setAlpha(0.3f);
				break;
			case 101:
				try {
					// The "chgflt" extra holds the JSON string ChangeFltSelectActivity stored from
					// its tapped row.
					this.newFlight = new JSONObject(data.getStringExtra("chgflt"));
					ChangeFltInfoFragment fragment = new ChangeFltInfoFragment();
					fragment.setFlight(this.newFlight);
					fragment.setChangeStatus(1);
					FragmentManager fm = this.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// A second pick removes the earlier new-flight fragment in the same
					// transaction, so only one new-flight fragment sits beside the old-flight one.
					if (fragmentAdded) {
						ft.remove((ChangeFltInfoFragment) fm
								.findFragmentByTag("chgflt"));
					}
					ft.add(R.id.ctaf_container_newFlt, fragment, "chgflt");
					this.fragmentAdded = true;
					ft.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ch_time);
		findViewById(R.id.ctaf_container_changedFlt);
		Intent intent = getIntent();
		String jorder = intent.getStringExtra("jorder");
		try {
			this.orderInfo = new JSONObject(jorder);
			// All fragments are added in one transaction. Each gets its own flight plus the
			// order's whole passenger and services arrays.
			JSONArray flights = orderInfo.getJSONArray("flights");
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < flights.length(); i++) {
				JSONObject flight = flights.getJSONObject(i);
				JSONArray passengers = orderInfo.getJSONArray("psgs");
				JSONArray services = orderInfo.getJSONArray("services");
				ChangeFltFragment fragment = new ChangeFltFragment();
				fragment.setFlight(flight);
				fragment.setChangedTickets(services);
				fragment.setPassengers(passengers);
				ft.add(R.id.ctaf_container_changedFlt, fragment);
			}
			ft.commit();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ActionBarUtils.setAll(this, "航班改期");
		this.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		this.maskView = (View) this.findViewById(R.id.ctaf_layout_mask);
		this.panelView = (View) this.findViewById(R.id.ctaf_layout_panel);
		this.dateView = (TextView) this.findViewById(R.id.ctaf_link_selectTime);
		TextView fltLink = (TextView) this
				.findViewById(R.id.ctaf_link_selectFlt);
		this.fragmentContainer = (ViewGroup) this
				.findViewById(R.id.ctaf_container_newFlt);
		// Returning false leaves the touch unconsumed, so it still reaches other handlers after
		// the reset.
		maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (flightSelected) {
					Animation panelAnim = AnimationUtils.loadAnimation(
							ChangeTimeActivity.this, R.anim.confirm_layout_close);
					panelView.setAnimation(panelAnim);
					panelView.setVisibility(View.GONE);
					flightSelected = false;
					maskView.setAlpha(1f);
					fragmentAdded = false;
					selectedDate = null;
					oldFlight = null;
					newFlight = null;
					dateView.setText("请选择改期时间");
					removePanelFragments();
					// Fragment removal is committed asynchronously, so the container's views are
					// also cleared at once.
					fragmentContainer.removeAllViews();
				}
				return false;
			}
			
		});
	}

	public void viewClicked(View view) {
		switch (view.getId()) {
		case R.id.ctaf_btn_submit_change:
			if (this.newFlight == null) {
				Toast.makeText(this, "请先选择改期航班", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> params = ViewTool.getParamsCon();
			try {
				params.put("orderid", orderInfo.getString("orderid"));
				params.put("oldflightno", this.oldFlight.getString("fltno"));
				params.put("oldflightdate", this.oldFlight.getString("fltdate"));
				params.put("newflightno", this.newFlight.getString("fltno"));
				params.put("newflightdate", this.newFlight.getString("fltdate"));
				new BasicAsyncTask(this).execute(changeDateUrl, params);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.ctaf_link_selectFlt:
			// The flight search needs a date, so the date must be chosen first. The old flight,
			// order id and date text go as extras that ChangeFltSelectActivity reads.
			if (this.selectedDate == null) {
				Toast.makeText(this, "请先选择航班日期", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(ChangeTimeActivity.this,
					ChangeFltSelectActivity.class);
			intent.putExtra("jflt", this.oldFlight.toString());
			try {
				intent.putExtra("orderid", orderInfo.getString("orderid"));
				intent.putExtra("time", this.selectedDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Request code 101 routes the result to the new-flight branch of onActivityResult.
			startActivityForResult(intent, 101);
			break;
		case R.id.ctaf_link_selectTime:
			intent = new Intent(ChangeTimeActivity.this,
					CalendarSelectActivity.class);
			// Request code 100 routes the chosen date string to onActivityResult.
			startActivityForResult(intent, 100);
			break;

		}
		return;
	}

	@Override
	public void onChangeFlight(JSONObject flight) {
		// A pick made while the panel is open acts as a toggle. It closes the panel and discards
		// the date and both flights instead of switching to the newly picked flight.
		if (this.flightSelected) {
			Animation panelAnim = AnimationUtils.loadAnimation(this,
					R.anim.confirm_layout_close);
			panelView.setAnimation(panelAnim);
			panelView.setVisibility(View.GONE);
			flightSelected = false;
			maskView.setAlpha(1f);
			this.selectedDate = null;
			this.oldFlight = null;
			this.newFlight = null;
			this.dateView.setText("请选择改期时间");
			removePanelFragments();
			this.fragmentContainer.removeAllViews();
			this.fragmentAdded = false;
			return;
		}
		this.panelView.setVisibility(View.VISIBLE);
		Animation panelAnim = AnimationUtils.loadAnimation(this,
				R.anim.confirm_layout_open);
		this.panelView.setAnimation(panelAnim);
		maskView.setAlpha(0.35f);
		this.flightSelected = true;
		this.oldFlight = flight;
		ChangeFltInfoFragment fragment = new ChangeFltInfoFragment();
		fragment.setFlight(this.oldFlight);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Added with its own tag, so the "chgflt" lookup in onActivityResult never removes this one.
		ft.add(R.id.ctaf_container_newFlt, fragment, "oldflt");
		ft.commit();
	}

	/**
	 * Removes whichever of the "oldflt" and "chgflt" fragments exist in one transaction; either
	 * one may be absent.
	 */
	private void removePanelFragments() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment old = fm.findFragmentByTag("oldflt");
		if (old != null) {
			ft.remove(old);
		}
		Fragment chg = fm.findFragmentByTag("chgflt");
		if (chg != null) {
			ft.remove(chg);
		}
		ft.commit();
	}

}
