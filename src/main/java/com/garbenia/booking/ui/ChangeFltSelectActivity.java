/*
 * Lets the user pick a replacement flight for a date change. onCreate turns the launching intent's
 * order id, old flight JSON and chosen date into request parameters, shows the route and date, and
 * starts a BasicAsyncTask against QueryChgFlight. The reply comes back through handlePostedJsonRs,
 * which fills the list with a BasicAdapter whose rows are built by defineItemView. Tapping a row
 * returns that flight's JSON under "chgflt" with RESULT_OK and closes the screen.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改期时选择新航班的activity，查询接口为QueryChgFlight
 */
public class ChangeFltSelectActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider,
		AdapterView.OnItemClickListener {

	private ListView listView;

	private TextView routeView;

	private TextView emptyView;

	private BasicAdapter adapter;

	/**
	 * Endpoint that returns the candidate flights for the new date, given the order, the old
	 * flight number and the old and new dates.
	 */
	private String changeFlightUrl = HttpClientUtil.BASEURL + "/QueryChgFlight";

	@Override
	public View defineItemView(Object item, View convertView,
			ViewGroup parent, String tag) {
		// convertView is never reused, so every call inflates a fresh row and fills it from the
		// flight JSON.
		View view = null;
		JSONObject flight = (JSONObject) item;
		view = this.getLayoutInflater().inflate(R.layout.ch_flt_selecion_item,
				null);
		TextView fnoView = (TextView) view.findViewById(R.id.rsf_text_fno);
		TextView dateView = (TextView) view.findViewById(R.id.rsf_text_fdate);
		TextView oriTimeView = (TextView) view.findViewById(R.id.rsf_text_oritime);
		TextView destTimeView = (TextView) view.findViewById(R.id.rsf_text_desttime);
		TextView oriApcView = (TextView) view.findViewById(R.id.rsf_text_oriapc);
		TextView destApcView = (TextView) view.findViewById(R.id.rsf_text_destapc);
		// If a key is missing, getString throws at the first absent field. That field and every
		// later one keep the layout's default text, and the row is still returned.
		try {
			fnoView.setText(flight.getString("fltno"));
			dateView.setText(DateUtils.formatString2(flight.getString("fltdate")));
			oriTimeView.setText(flight.getString("oritime"));
			destTimeView.setText(flight.getString("desttime"));
			oriApcView.setText(flight.getString("oriapcn"));
			destApcView.setText(flight.getString("destapcn"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each row is a fixed 140 pixels tall and spans the full list width.
		view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, 140));
		return view;
	}

	@Override
	public void handlePostedJsonRs(JSONObject rs, String taskName) {
		try {
			// A non-null timeout key means the request did not complete, so only an alert is shown
			// and the list stays unset.
			if (!rs.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "网络异常");
			} else if (rs.isNull("errorcode")) {
				JSONArray flights = rs.getJSONArray("flights");
				// The item click listener is attached only here, together with the adapter, so
				// onItemClick never runs without an adapter.
				if (flights.length() > 0) {
					adapter = new BasicAdapter(this, flights);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(this);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(this, rs.getString("errordesc"), Toast.LENGTH_SHORT)
						.show();
				// The screen closes without calling setResult, so the caller receives
				// RESULT_CANCELED and keeps its current selection.
				finish();
			}
		} catch (JSONException e1) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ch_flt_select);
		ActionBarUtils.setAll(this, "选择航班");
		this.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		this.emptyView = (TextView) this.findViewById(R.id.rsf_text_empty);
		this.listView = (ListView) this.findViewById(R.id.rsf_list_flts);
		this.routeView = (TextView) this.findViewById(R.id.rsf_text_route);
		Intent intent = this.getIntent();
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("orderid", intent.getStringExtra("orderid"));
			JSONObject oldFlight = new JSONObject(intent.getStringExtra("jflt"));
			params.put("oldflightno", oldFlight.getString("fltno"));
			params.put("oldflightdate", oldFlight.getString("fltdate"));
			//time 为 yyyy-MM-dd E 格式，转为 yyyyMMdd 作为新航班日期放到params中，原文本用于显示。
			Date date = DateUtils.parseStringToDate(intent.getStringExtra("time"), "yyyy-MM-dd E");
			params.put("newflightdate", DateUtils.parseDateToString(date, "yyyyMMdd"));
			// The route line shows the original date text, weekday part included, not the
			// converted yyyyMMdd value sent to the server.
			this.routeView.setText(oldFlight.getString("oricn") + " --" + oldFlight.getString("destcn") + "  " + intent.getStringExtra("time"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is delivered to handlePostedJsonRs on this activity.
		new BasicAsyncTask(this).execute(
				changeFlightUrl, params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes the same JSONArray the adapter was built from, so the item is
		// that flight's JSONObject.
		JSONObject flight = (JSONObject) this.adapter
				.getItem(position);
		Intent intent = new Intent();
		// The caller reads this JSON string back from the "chgflt" extra in its onActivityResult.
		intent.putExtra("chgflt", flight.toString());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

}
