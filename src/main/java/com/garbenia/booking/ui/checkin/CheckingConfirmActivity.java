/*
 * Confirms an online check-in. loadIntentData reads flight, route, seat, passenger and contact
 * details from the launching Intent, shows them with a fixed price of 0.00 and records the seat
 * choice in mLists. Tapping the check-in text calls submitCheckIn, which sends the seat number and
 * contact to "/dcsCheckInU". A JSON object reply whose CheckInBean has a non-null getOen opens
 * CheckingResultActivity, and any other reply is shown raw in a toast. findViews must run before
 * loadIntentData, which writes into the views.
 */
package com.garbenia.booking.ui.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.CheckInBean;
import com.garbenia.booking.model.choose.SelectSeatModel;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckingConfirmActivity extends BaseActivity {
	private TextView tvTitle, tvPsg, tvFlightno, tvSeat, tvPrice, tvTotal,
			tvCheckin;
	private Button btnSeat;
	private String flightdate, ori, dest, seatno, psgname, psgid, tel,
			telcode;
	/**
	 * Starts empty for each activity instance and is filled only by loadIntentData.
	 */
	private List<SelectSeatModel> mLists = new ArrayList<SelectSeatModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checking_confirm);
		ActionBarUtils.setAll(this, "值机确认");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		findViews();
		loadIntentData();
		bindListeners();
	}

	private void bindListeners() {
		tvCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCheckIn();
			}
		});
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.tv_confirmCheckingActivity_title);
		tvPsg = (TextView) findViewById(R.id.tv_confirmCheckingActivity_psgs);
		tvFlightno = (TextView) findViewById(R.id.tv_confirmCheckingActivity_flightno);
		tvPrice = (TextView) findViewById(R.id.tv_confirmCheckingActivity_pprice);
		tvTotal = (TextView) findViewById(R.id.tv_confirmCheckingActivity_total);
		tvCheckin = (TextView) findViewById(R.id.tv_confirmCheckingActivity_checkin);
		tvSeat = (TextView) findViewById(R.id.tv_confirmCheckingActivity_seat);
		btnSeat = (Button) findViewById(R.id.btn_confirmCheckingActivity_selectseat);
	}

	private void submitCheckIn() {
		RequestParams params = new RequestParams();
		// seatno, tel and telcode come from the "sno", "tel" and "telcode" extras read in
		// loadIntentData.
		params.put("seatNo", seatno);
		params.put("telcode", telcode);
		params.put("tel", tel);
		AsyncHttpUtils.get("/dcsCheckInU", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent checkingSuccess = new Intent(
									CheckingConfirmActivity.this,
									CheckingResultActivity.class);
							Gson g = new Gson();
							CheckInBean bean = g.fromJson(response.toString(),
									CheckInBean.class);
							// A non-null getOen is the only success test. Any other parsed reply
							// is shown raw.
							if (bean != null && bean.getOen() != null) {
								// These keys are the ones CheckingResultActivity reads. Flight
								// number and seat are not forwarded.
								checkingSuccess.putExtra("telcode", telcode);
								checkingSuccess.putExtra("fd", flightdate);
								checkingSuccess.putExtra("tel", tel);
								checkingSuccess.putExtra("ori", ori);
								checkingSuccess.putExtra("dest", dest);
								checkingSuccess.putExtra("psgname", psgname);
								checkingSuccess.putExtra("psgid", psgid);
								startActivity(checkingSuccess);
							} else {
								Toast.makeText(CheckingConfirmActivity.this,
										response.toString(), Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
							// A Gson parse error lands here and also shows the raw response.
							e.printStackTrace();
							Toast.makeText(CheckingConfirmActivity.this,
									response.toString(), Toast.LENGTH_LONG)
									.show();
						}
					}

					// Array replies are ignored, so nothing changes on screen.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {

					}
				});
	}

	private void loadIntentData() {
		flightdate = getIntent().getStringExtra("fd");
		ori = getIntent().getStringExtra("ori");
		dest = getIntent().getStringExtra("dest");
		String flightno = getIntent().getStringExtra("fno");
		seatno = getIntent().getStringExtra("sno");
		psgname = getIntent().getStringExtra("psgname");
		psgid = getIntent().getStringExtra("psgid");
		tel = getIntent().getStringExtra("tel");
		telcode = getIntent().getStringExtra("telcode");
		tvPrice.setText("0.00");
		tvTotal.setText("订单总价￥0.00");
		// Joins the formatted date, the flight number and "ori-dest" with no separators between
		// the first three.
		tvTitle.setText(DateUtils.formatString4(flightdate) + flightno + ori
				+ "-" + dest);
		tvPsg.setText(psgname + ":" + psgid);
		tvFlightno.setText(flightno);
		tvSeat.setText(seatno);
		btnSeat.setText(seatno);
		// 更新mLists表中数据
		SelectSeatModel m = new SelectSeatModel(seatno, "0.00", psgname, psgid,
				flightno);

		// Looks for an entry with the same passenger and flight and overwrites its seat and price.
		// Because mLists starts empty and this runs once from onCreate, no match is found and m is
		// added.
		int i = 0;
		for (; i < mLists.size(); i++) {
			SelectSeatModel mm = mLists.get(i);
			if (psgname.equals(mm.getPsgname())
					&& flightno.equals(mm.getFlightno())) {
				mm.setPrice("0.00");
				mm.setSeatno(seatno);
				break;
			}
		}
		// i equals the size only when the loop finished without a break.
		if (i == mLists.size()) {// 不存在此选择记录，没有任何旅客与本航班的选择
			mLists.add(m);
		}
	}

}
