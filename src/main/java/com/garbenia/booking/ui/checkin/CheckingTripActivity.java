/*
 * Lists one lookup's flight segments for online check-in and lets each row start check-in, cancel
 * it, or view the boarding pass. The list comes from the JSON "trips" intent extra, parsed into
 * TripPsg items. The "tel" and "telcode" extras are kept in fields and sent with every server
 * request. Each row's status code decides its button label and whether a cancel link shows. Clicks
 * query /GetSeatsU and then open the seat map, confirm or result screen, or call /dcsUnCheckInU,
 * whose success updates both the TripPsg and the row still showing it.
 */
package com.garbenia.booking.ui.checkin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.CheckingTripList;
import com.garbenia.booking.model.TripPsg;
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

public class CheckingTripActivity extends BaseActivity {

	private ListView listView;

	private TripAdapter adapter;

	/**
	 * Phone number from the intent; sent as the tel parameter on every request and forwarded to
	 * each screen this activity opens.
	 */
	private String tel;

	/**
	 * Code read from the "telcode" extra; sent with tel on every request and forwarded the same
	 * way.
	 */
	private String telCode;

	/**
	 * Replaced in loadTrips by the parsed list, which the adapter then holds as the same list
	 * object.
	 */
	private List<TripPsg> trips = new ArrayList<>();

	private void loadTrips() {
		String tripsString = getIntent().getStringExtra("trips");
		tel = getIntent().getStringExtra("tel");
		telCode = getIntent().getStringExtra("telcode");

		Gson gson = new Gson();
		// Gson returns null for a null string, and getPsgs is then called on that null, so the
		// "trips" extra must be supplied.
		CheckingTripList tripList = gson.fromJson(tripsString,
				CheckingTripList.class);

		trips = tripList.getPsgs();

		adapter = new TripAdapter(this, trips);
		listView.setAdapter(adapter);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.lv_trips);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checking_trips);

		ActionBarUtils.setAll(this, "选择航班");

		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		// findViews has to run before loadTrips, which attaches the adapter to listView.
		findViews();
		loadTrips();
		initListeners();
	}

	private void initListeners() {

	}

	/**
	 * 航班列表
	 */
	private class TripAdapter extends BaseAdapter {

		/**
		 * Replaced by the constructor's argument, so the empty default is only a placeholder until
		 * construction finishes.
		 */
		private List<TripPsg> trips = new ArrayList<TripPsg>();
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return trips.size();
		}

		@Override
		public Object getItem(int position) {
			return trips.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since rows carry no stable key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final ViewHolder clickHolder;
			// A new row has its subviews looked up once and cached in a ViewHolder tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_trip_received,
						null);
				viewHolder = new ViewHolder();
				viewHolder.routeView = (TextView) convertView
						.findViewById(R.id.tv_route);
				viewHolder.orderIdView = (TextView) convertView
						.findViewById(R.id.tv_orderId);

				viewHolder.dateView = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.statusView = (TextView) convertView
						.findViewById(R.id.tv_status);

				viewHolder.cancelView = (TextView) convertView
						.findViewById(R.id.tv_cancel);

				viewHolder.boardingPassButton = (Button) convertView
						.findViewById(R.id.btn_boardingPass);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final TripPsg psg = trips.get(position);
			viewHolder.routeView.setText(psg.getOrgcname() + "-"
					+ psg.getDstcname());
			viewHolder.orderIdView.setText(psg.getOid());
			viewHolder.dateView.setText(DateUtils.formatString(psg.getFd()));
			viewHolder.statusView.setText(getStatusText(psg.getEs()));
			// Tagging the button with this row's passenger lets the asynchronous cancel callback
			// check whether the holder still shows that passenger after recycling.
			viewHolder.boardingPassButton.setTag(psg);
			
			/**
			 * 根据不同的登机状态，设置取消值机按钮的显示与隐藏
			 */
			if (psg.getEs().equals("O") || psg.getEs().equals("CC")) {
				// Statuses O and CC mean not checked in, so there is no cancel link and the button
				// offers check-in; getEs must be non-null here and in getStatusText.
				viewHolder.cancelView.setVisibility(View.INVISIBLE);
				viewHolder.boardingPassButton.setText("立即值机");
			} else {
				// Every other status gets the view-boarding-pass label; F also hides the cancel
				// link, so only C, FF, PF, PFF and unknown codes can be cancelled from the list.
				if (psg.getEs().equals("F")) {
					viewHolder.cancelView.setVisibility(View.INVISIBLE);
				}else {
					viewHolder.cancelView.setVisibility(View.VISIBLE);
				}
				// A final copy is needed for the listener, which is rebound on each getView so a
				// recycled row cancels the passenger it currently shows.
				final ViewHolder cancelHolder = viewHolder;
				viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmCancelCheckIn(psg.getPid(), cancelHolder, psg);
					}
				});
				viewHolder.boardingPassButton.setText("查看登机牌");
			}
			clickHolder = viewHolder;
			viewHolder.boardingPassButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The action is chosen from the button's label, not the status code,
							// so the label set above decides what a tap does.
							if (clickHolder.boardingPassButton.getText()
									.toString().trim().equals("查看登机牌")) {
								fetchSeatsForCheckIn(psg.getPid(), telCode, tel,
										2, clickHolder, psg);
							}else {
								// A passenger with no seat number goes to the seat map; one with a
								// seat goes to confirmation (operate 0). For example, after a
								// cancel, sno is "" and es is CC, so the next tap opens the seat
								// map. getSno must be non-null.
								if (psg.getSno().equals("")) {
									openSeatMap(psg.getPid(), telCode, tel, psg);
								}else {
									fetchSeatsForCheckIn(psg.getPid(), telCode, tel, 0, clickHolder, psg);
								}
							}
						}
					});

			return convertView;
		}

		private TripAdapter(Context context, List<TripPsg> trips) {
			this.trips = trips;
			this.inflater = LayoutInflater.from(context);
		}

		private class ViewHolder {
			private TextView routeView;

			private TextView orderIdView;

			private TextView dateView;

			private TextView statusView;

			private TextView cancelView;

			private Button boardingPassButton;
		}

		/**
		 * Maps a status code to its display label; codes not listed show as empty text.
		 */
		private String getStatusText(String status) {
			if (status.equals("O")) {
				return "未值机";
			} else if (status.equals("C")) {
				return "已值机";
			} else if (status.equals("CC")) {
				return "取消值机";
			} else if (status.equals("F")) {
				return "已登机";
			} else if (status.equals("FF")) {
				return "取消登机";
			} else if (status.equals("PF")) {
				return "过站已登机";
			} else if (status.equals("PFF")) {
				return "过站未登机";
			} else {
				return "";
			}
		}

		/**
		 * 确定取消值机
		 * 
		 * @param pid
		 * @param viewHolder
		 * @param psg
		 */
		private void confirmCancelCheckIn(final String pid,
				final ViewHolder viewHolder, final TripPsg psg) {
			// Nothing is sent until the user confirms; the negative button only dismisses the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CheckingTripActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage("是否确定取消值机?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancelling goes through the seat query first with operate 1, which
							// calls cancelCheckIn only after a 200 response.
							fetchSeatsForCheckIn(pid, telCode, tel, 1,
									viewHolder, psg);
						}
					});
			builder.setNegativeButton("关闭",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
		}

		/**
		 * 打开座位图组件
		 */
		private void openSeatMap(final String pid, final String telCode,
				final String tel, final TripPsg psg) {
			RequestParams params = new RequestParams();
			params.put("pid", pid);
			// setMap Y asks for seat map data along with the seat query.
			params.put("setMap", "Y");
			params.put("telcode", telCode);
			params.put("tel", tel);

			AsyncHttpUtils.get("/GetSeatsU", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// Non-200 responses are dropped without any message.
							if (statusCode == 200) {
								try {
									// org.json's getString throws when "seats" is missing, so that
									// case ends in the catch block, which shows the raw response.
									if (response.getString("seats") != null) {
										Intent intent = new Intent(
												CheckingTripActivity.this,
												CheckingSeatActivity.class);
										// The whole response JSON, not only the seats value, is
										// passed as the "seats" extra.
										intent.putExtra("seats",
												response.toString());
										intent.putExtra("pid", psg.getPid());
										intent.putExtra("fno", psg.getFno());
										intent.putExtra("sno", psg.getSno());
										intent.putExtra("fd", psg.getFd());
										intent.putExtra("dest",
												psg.getDstcname());
										intent.putExtra("ori",
												psg.getOrgcname());
										intent.putExtra("psgname",
												psg.getPsgname());
										intent.putExtra("telcode", telCode);
										intent.putExtra("tel", tel);
										intent.putExtra("psgid", psg.getPsgin());
										startActivity(intent);
									} else {
										Toast.makeText(
												CheckingTripActivity.this,
												response.toString(),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(CheckingTripActivity.this,
											response.toString(),
											Toast.LENGTH_LONG).show();
								}
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
						}
					});
		}

		/**
		 * 选择航班->打开值机模块
		 * 
		 * @param pid
		 * @param telCode
		 * @param tel
		 * @param operate
		 *            0立即值机 1 取消值机 2查看登机牌
		 */
		private void fetchSeatsForCheckIn(final String pid,
				final String telCode, final String tel, final int operate,
				final ViewHolder viewHolder, final TripPsg psg) {
			RequestParams params = new RequestParams();
			params.put("pid", pid);
			// Unlike openSeatMap this asks for no map, and the response body is not read; a 200
			// status alone lets the operate branch run.
			params.put("setMap", "N");
			params.put("telcode", telCode);
			params.put("tel", tel);

			AsyncHttpUtils.get("/GetSeatsU", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (statusCode == 200) {
								try {
									// Operate 0 opens the confirm screen with the same extras as
									// the seat map minus "seats"; 1 cancels; any other value, 2
									// from the callers, opens the result screen.
									if (operate == 0) {
										Intent intent = new Intent(
												CheckingTripActivity.this,
												CheckingConfirmActivity.class);
										intent.putExtra("pid", psg.getPid());
										intent.putExtra("fno", psg.getFno());
										intent.putExtra("sno", psg.getSno());
										intent.putExtra("fd", psg.getFd());
										intent.putExtra("dest",
												psg.getDstcname());
										intent.putExtra("ori",
												psg.getOrgcname());
										intent.putExtra("psgname",
												psg.getPsgname());
										intent.putExtra("telcode", telCode);
										intent.putExtra("tel", tel);
										intent.putExtra("psgid", psg.getPsgin());
										startActivity(intent);
									} else if (operate == 1) {
										cancelCheckIn(telCode, tel, viewHolder,
												psg);
									} else {
										openCheckInResult(telCode, tel, psg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(CheckingTripActivity.this,
											response.toString(),
											Toast.LENGTH_LONG).show();
								}
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
						}
					});
		}

		/**
		 * 选择取消值机
		 * 
		 * @param telCode
		 * @param tel
		 */
		private void cancelCheckIn(String telCode, String tel,
				final ViewHolder holder, final TripPsg psg) {
			// The request carries only telcode and tel, not the passenger's pid.
			RequestParams params = new RequestParams();
			params.put("telcode", telCode);
			params.put("tel", tel);

			AsyncHttpUtils.get("/dcsUnCheckInU", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								if (statusCode == 200) {
									String jsonString = response.getString("es");
									// Only an es of CC counts as cancelled; any other value leaves
									// the row unchanged and shows nothing.
									if (jsonString.equals("CC")) {
										// The model is updated too, so whenever this passenger's
										// row is rebuilt getView draws it as not checked in with
										// no seat.
										psg.setSno("");
										psg.setEs("CC");
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// The holder may have been recycled to another row
												// by the time this runs, so it is updated only while
												// it still shows psg, the passenger that was cancelled.
												if (holder.boardingPassButton.getTag() == psg) {
													holder.cancelView
															.setVisibility(View.INVISIBLE);
													holder.boardingPassButton
															.setText("立即值机");
													holder.statusView
															.setText("取消值机");
												}
											}
										});
									}
								} else {
									Toast.makeText(CheckingTripActivity.this,
											"取消值机失败，请重试", Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception e) {
								// A 200 response without an "es" field throws in getString and
								// ends here, showing the raw response.
								e.printStackTrace();
								Toast.makeText(CheckingTripActivity.this,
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

		/**
		 * 打开值机结果
		 * 
		 * @param telCode
		 * @param tel
		 * @param psg
		 */
		private void openCheckInResult(String telCode, String tel, TripPsg psg) {
			// The result screen gets no pid or flight number, only the phone fields and the trip
			// and passenger fields below.
			Intent intent = new Intent(CheckingTripActivity.this,
					CheckingResultActivity.class);
			intent.putExtra("telcode", telCode);
			intent.putExtra("tel", tel);
			intent.putExtra("fd", psg.getFd());
			intent.putExtra("dest", psg.getDstcname());
			intent.putExtra("ori", psg.getOrgcname());
			intent.putExtra("psgname", psg.getPsgname());
			intent.putExtra("psgid", psg.getPsgin());
			startActivity(intent);
		}
	}

}
