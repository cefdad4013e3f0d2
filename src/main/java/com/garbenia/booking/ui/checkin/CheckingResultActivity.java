/*
 * Shows the boarding pass after check-in. readIntentData shows passenger, route and date from the
 * Intent, then calls queryBoardCard, which asks "/dcsBoardCardU" by telcode and tel. A reply with
 * a non-null getEno fills gate, departure time, bag, cabin, seat and flight number, and turns
 * getCode into a 200 by 200 QR bitmap kept in bmp. Tapping the QR opens it in a full-screen
 * dialog. The refresh button calls queryTrips, which asks "/GetPsgInfoU" for the passenger's trips
 * and opens CheckingTripActivity with the raw JSON. bmp stays null until a board card reply has
 * been shown.
 */
package com.garbenia.booking.ui.checkin;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.CheckingResult;
import com.garbenia.booking.model.CheckingTripList;
import com.garbenia.booking.model.TripPsg;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.QRCodeUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckingResultActivity extends BaseActivity {
	private TextView tvPsgName, tvSeat, tvGate, tvOri, tvDest, tvODate,
			tvFlightNo, tvDepartTime, tvCabin, tvBagNo;
	private ImageView ivBoardCard;
	private Button btnRefresh;
	/**
	 * Written only in queryBoardCard's UI-thread update and read by showFullscreenQr.
	 */
	private Bitmap bmp;
	private String psgname, psgid, telcode, tel;
	private CheckingResult result;
	/**
	 * Replaced by the parsed list on each queryTrips reply and only tested for null.
	 */
	private List<TripPsg> trips = new ArrayList<TripPsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checking_result);
		// 设置标题栏样式和文字
		ActionBarUtils.setAll(this, "值机结果");
		// 引入侧滑栏
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		findViews();
		readIntentData();
		bindListeners();
	}

	private void queryTrips() {
		// 根据联系方式和乘机人信息查询该乘机人所有可选值机航班,并实现跳转
		RequestParams params = new RequestParams();
		params.put("telcode", telcode);
		params.put("tel", tel);
		params.put("id", psgid);
		params.put("name", psgname);
		AsyncHttpUtils.get("/GetPsgInfoU", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Gson g = new Gson();
							CheckingTripList list = g.fromJson(
									response.toString(), CheckingTripList.class);
							// A reply without the list gives null here and shows the raw response.
							// Any exception while parsing is caught below and shows the same raw
							// text.
							trips = list.getPsgs();
							if (trips != null) {
								Intent i = new Intent(
										CheckingResultActivity.this,
										CheckingTripActivity.class);
								// The whole response string is passed on rather than the parsed
								// list, together with the contact details.
								i.putExtra("trips", response.toString());
								i.putExtra("telcode", telcode);
								i.putExtra("tel", tel);
								startActivity(i);

							} else {
								Toast.makeText(CheckingResultActivity.this,
										response.toString(), Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(CheckingResultActivity.this,
									response.toString(), Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {

					}
				});
	}

	private void queryBoardCard() {
		// The contact values are placed in the query string as they are, not through RequestParams
		// as in queryTrips.
		AsyncHttpUtils.get("/dcsBoardCardU?telcode=" + telcode + "&tel=" + tel,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Gson g = new Gson();
						result = g.fromJson(response.toString(),
								CheckingResult.class);
						// A null getEno is the failure test. The raw response is shown and no view
						// changes.
						if (result.getEno() == null) {// 结果为空
							Toast.makeText(CheckingResultActivity.this,
									response.toString(), Toast.LENGTH_LONG)
									.show();
						} else {
							// 正常显示信息和登机牌
							runOnUiThread(new Runnable() {
								// runOnUiThread makes these view updates and the bitmap creation
								// happen on the UI thread.
								@Override
								public void run() {
									// Gate text is replaced only when a gate is present. Otherwise
									// the layout's text stays.
									if(result.getGate()!=null)
										tvGate.setText("登机口："+result.getGate());
									tvDepartTime.setText(DateUtils.formatHourAndMinutes(result.getBtt()));
									tvBagNo.setText(result.getBno());
									tvCabin.setText(result.getFc());
									tvSeat.setText("座位："+result.getSno());
									tvFlightNo.setText(result.getFno());

									// Stored in bmp so that showFullscreenQr can show the same
									// image enlarged.
									bmp = QRCodeUtils.createQRCodeBitmap(
											result.getCode(), 200, 200, "UTF-8",
											"H", "1", Color.BLACK, Color.WHITE);
									ivBoardCard.setImageBitmap(bmp);
								}
							});
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {

					}
				});
	}

	private void readIntentData() {
		telcode = getIntent().getStringExtra("telcode");
		tel = getIntent().getStringExtra("tel");
		psgname = getIntent().getStringExtra("psgname");
		psgid = getIntent().getStringExtra("psgid");
		String fd = getIntent().getStringExtra("fd");
		String dest = getIntent().getStringExtra("dest");
		String ori = getIntent().getStringExtra("ori");
		tvPsgName.setText(psgname);
		tvOri.setText(ori);
		tvDest.setText(dest);
		tvODate.setText(DateUtils.formatStrings(fd));
		// 根据联系方式获取座位号、登机口、起飞时间等登机牌信息
		queryBoardCard();
	}

	private void bindListeners() {
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryTrips();
			}
		});
		ivBoardCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFullscreenQr();
			}
		});
	}

	private void findViews() {
		tvPsgName = (TextView) findViewById(R.id.tv_checkingResultActivity_title);
		tvSeat = (TextView) findViewById(R.id.tv_checkingResultActivity_seat);
		tvGate = (TextView) findViewById(R.id.tv_checkingResultActivity_gate);
		tvOri = (TextView) findViewById(R.id.tv_checkingResultActivity_ori);
		tvDest = (TextView) findViewById(R.id.tv_checkingResultActivity_dest);
		TextView tvTo = (TextView) findViewById(R.id.tv_checkingResultActivity_to);
		TextView tvFrom = (TextView) findViewById(R.id.tv_checkingResultActivity_from);
		tvDepartTime = (TextView) findViewById(R.id.tv_checkingResultActivity_departtime);
		tvFlightNo = (TextView) findViewById(R.id.tv_checkingResultActivity_flightno);
		tvODate = (TextView) findViewById(R.id.tv_checkingResultActivity_odate);
		tvCabin = (TextView) findViewById(R.id.tv_checkingResultActivity_cabin);
		tvBagNo = (TextView) findViewById(R.id.tv_checkingResultActivity_bagno);
		ivBoardCard = (ImageView) findViewById(R.id.iv_checkingResultActivity_boardcard);
		btnRefresh = (Button) findViewById(R.id.btn_checkingResultActivity_refresh);
	}

	// 全屏显示登机牌二维码，点击关闭
	private void showFullscreenQr() {
		// A plain Dialog with a full-screen theme without an action bar holds only the QR view.
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_DeviceDefault_Light_NoActionBar);
		ImageView imageView = createQrView(bmp);
		dialog.setContentView(imageView);
		dialog.show();
		// A tap anywhere on the image closes the dialog.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * When bmp is null, a blank ImageView without layout params is returned, so the dialog opens
	 * empty. Otherwise the image fills the dialog with MATCH_PARENT in both directions.
	 */
	private ImageView createQrView(Bitmap bmp) {
		ImageView iv = new ImageView(this);
		if (bmp != null) {
			iv.setLayoutParams(new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			iv.setImageBitmap(bmp);
		}
		return iv;
	}
}
