/*
 * Lets the user correct passenger names on an order. onCreate parses the order JSON from the
 * "jorder" extra and asks QueryServices for the passengers and the name change charge.
 * handlePostedJsonRs then adds one ChangeNameFragment per passenger. Each fragment calls back
 * commitNameChange, which posts the old and new name to ChangePsgName under the task name
 * "chging". That reply goes through the same handler and opens OrderInfoActivity with the returned
 * order details. A progress mask covers the screen while either request runs, and the handler
 * dismisses it.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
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

public class ChangeNameActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, ChangeNameFragment.NameChangeListener {

	private String queryServicesUrl = HttpClientUtil.BASEURL
			+ "/QueryServices";

	private String commitOrderUrl = HttpClientUtil.BASEURL + "/CommitOrder";

	private String changeNameUrl = HttpClientUtil.BASEURL + "/ChangePsgName";

	/**
	 * Set in onCreate from the "jorder" extra and read again by commitNameChange for the order id.
	 */
	private JSONObject orderInfo;

	/**
	 * 进度对话框
	 */
	private ProgressDialog progressDialog;

	@Override
	public void commitNameChange(String oldname, String newname) {
		try {
			// Here the parameters are serialized to a JSON string with Gson, whereas the query in
			// onCreate passes the map itself.
			Map<String, Object> params = ViewTool.getParamsCon();
			params.put("orderid", orderInfo.getString("orderid"));
			params.put("oldname", oldname);
			params.put("newname", newname);
			Gson gson = ViewTool.getGsonInstance();
			// The "chging" task name routes this reply to the rename branch of handlePostedJsonRs.
			new BasicAsyncTask(this, 1, "chging")
					.execute(changeNameUrl, gson.toJson(params));
			this.progressDialog = ViewTool.showLayerMask(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handlePostedJsonRs(JSONObject rs, String taskName) {
		// The dialog is dismissed before any branch runs, so the mask comes down whether the
		// request timed out, failed or succeeded.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		try {
			if (!rs.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
			} else if (rs.isNull("errorcode")) {
				// Any other task name, including the query started in onCreate, is treated as the
				// services reply.
				if (taskName.equals("chging")) {
					// Repacks the reply under the keys oid, p and paytid and passes it as a single
					// JSON string in the "data" extra.
					JSONObject in = new JSONObject();
					in.put("oid", rs.getString("orderid"));
					in.put("p", rs.get("price"));
					in.put("paytid", rs.get("payid"));
					Intent i = new Intent(this, OrderInfoActivity.class);
					i.putExtra("data", in.toString());
					startActivity(i);

				} else {
					// Integer division splits the total evenly per flight. For example, 301 over 2
					// flights gives 150 and the remainder is dropped. An empty flights array
					// throws ArithmeticException, which the catch below reports.
					int price = rs.getInt("chnprice")
							/ rs.getJSONArray("flights").length();
					JSONArray name_infos = rs.getJSONArray("psgs");
					FragmentManager fm = this.getSupportFragmentManager();
					// Each passenger gets its own fragment and its own transaction, added in array
					// order to the same container. Every fragment gets the same per-flight price.
					for (int i = 0; i < name_infos.length(); i++) {
						JSONObject order_info = name_infos.getJSONObject(i);
						FragmentTransaction ft = fm.beginTransaction();
						ChangeNameFragment inf = new ChangeNameFragment();
						inf.setOrderInfo(order_info);
						inf.setPrice(price);
						ft.add(R.id.canf_list_names, inf);
						ft.commit();
					}
				}
			} else {
				ViewTool.showToastMsg(
						this,
						rs.getString("errordesc"));
			}
		} catch (Exception e) {
			if (e instanceof JSONException)
				;
			e.printStackTrace();
			// If a passenger entry fails partway through the loop, the fragments already committed
			// stay on screen beside this toast.
			ViewTool.showToastMsg(this, "数据异常");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ch_name);
		findViewById(R.id.canf_list_names);
		ActionBarUtils.setAll(this, "更改名字");
		this.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		Intent intent = this.getIntent();
		String jorder = intent.getStringExtra("jorder");
		try {
			this.orderInfo = new JSONObject(jorder);
			String orderid = orderInfo.getString("orderid");
			Map<String, Object> params = ViewTool.getParamsCon();
			params.put("orderid", orderid);
			new BasicAsyncTask(this).execute(this.queryServicesUrl,
					params);
			this.progressDialog = ViewTool.showLayerMask(this);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

}
