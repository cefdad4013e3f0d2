/*
 * Shows a seat map for one passenger's flight and lets them pick a seat to add or to change.
 * onCreate reads the order, flight and passenger extras, shows a mask dialog and posts to the seat
 * endpoint. loadSeatMap turns the JSON reply into a header Row plus one Row per seat row, sorting
 * each seat into one of four lists. It then hands the filtered rows to a BasicAdapter on the UI
 * thread. defineItemView draws each Row as a strip of cells split by aisles, and only priced seats
 * are clickable. onClick checks the price rule against oldSeatPrice before opening the confirm
 * screen with the chosen seat and finishing.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.garbenia.booking.R;
import com.garbenia.booking.model.Row;
import com.garbenia.booking.model.Seat;
import com.garbenia.booking.model.additional.TripOrder_Passenger;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PreSelectSeatActivity extends BaseActivity implements
		BasicAdapter.ListItemViewProvider, View.OnClickListener {
	private ListView listView;
	private BasicAdapter adapter;
	/**
	 * A relative path; onCreate appends the query string to it once, so after that the field holds
	 * the full request.
	 */
	private String seatUrl = "/appendSeat";
	/**
	 * flightDate feeds the request URL, while flightDateText is read from the same extra and
	 * passed on unchanged to the confirm screen.
	 */
	private String flightNo, flightDate, flightDateText, oricn, destcn, orderId,
			psgId, psgName, sn, oldSeatPrice;
	private ProgressDialog m_Dialog = null;
	/**
	 * Replaced by the serializable "psg" extra in onCreate and forwarded unchanged to the confirm
	 * screen.
	 */
	private TripOrder_Passenger psg = new TripOrder_Passenger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_add_seat);
		ActionBarUtils.setAll(this, "选择座位");
		listView = (ListView) findViewById(R.id.seating_lv);
		Intent intent = getIntent();
		findViewById(R.id.seat_ll);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// 获取参数
		flightNo = intent.getStringExtra("flightno");
		flightDate = intent.getStringExtra("flightdate");
		sn = intent.getStringExtra("sn");
		orderId = intent.getStringExtra("orderid");
		oldSeatPrice = intent.getStringExtra("oldseatprice");
		psgName = intent.getStringExtra("psgname");
		flightDateText = intent.getStringExtra("flightdate");
		oricn = intent.getStringExtra("oricn");
		destcn = intent.getStringExtra("destcn");
		psg = (TripOrder_Passenger) getIntent().getSerializableExtra("psg");
		psgId = intent.getStringExtra("psgid");

		// The mask stays up until loadSeatMap finishes; the no-network branch and each branch of
		// the JSONObject reply dismiss it before showing anything else.
		m_Dialog = ViewTool.showLayerMask(PreSelectSeatActivity.this);

		// For example, orderid O1 and flightno XX123 give
		// "/appendSeat?orderid=O1&flightno=XX123&flightdate=" followed by the formatted date.
		seatUrl += "?orderid=" + orderId + "&flightno=" + flightNo
				+ "&flightdate=" + DateUtils.formatString(flightDate);

		loadSeatMap(seatUrl);

	}

	private void loadSeatMap(String url) {
		// Without a network the request is never sent and the list stays empty; only an alert is
		// shown.
		if (!Utils.isNetWorkAvailable(this)) {
			if (m_Dialog != null) {
				m_Dialog.dismiss();
			}
			ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
		} else {
			// The list is built inside the callback, and only the adapter swap is posted to the UI
			// thread.
			AsyncHttpUtils.post(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int ret, Header[] headers, JSONArray results) {

				}

				@Override
				public void onSuccess(int ret, Header[] headers, JSONObject results) {
					try {
						// A reply with a non-null errorcode is a failure, and its errordesc is
						// shown as a toast instead of a map.
						if (results.isNull("errorcode")) {
							final String mxy = results.getString("mxy");
							int sty = results.getInt("sty");
							final String seq = results.getString("seqy");

							JSONArray stq = null;
							JSONArray stqs = null;
							JSONArray stqnull = null;
							// Each seat list is optional; a missing or JSON-null key leaves it
							// null, and its lookup below is skipped.
							if (!results.isNull("stq"))
								stq = results.getJSONArray("stq");
							if (!results.isNull("stqs"))
								stqs = results.getJSONArray("stqs");
							if (!results.isNull("stqnull"))
								stqnull = results.getJSONArray("stqnull");

							// The part of mxy before the first X holds one digit per seat group
							// and the part after it holds the last row number, so "33X30" means
							// two groups of three and rows up to 30.
							final String[] arryMxy = mxy.split("X");
							// The letter loops start at index 0: split("") puts no empty string
							// first on this JVM, so seqList[0] is the first seat letter.
							final String[] seqList = seq.split("");
							// Rows are numbered from sty to this value inclusive, so sty=1 and
							// rows=30 give 30 seat rows.
							int rows = Integer.parseInt(arryMxy[1]);
							Row firstRow;
							rows1 = new ArrayList<Row>();
							// The header row gets number -1 and no seat lists; defineItemView
							// prints the seat letters for it, and its null nullsnos keeps it from
							// being filtered out below.
							firstRow = new Row();
							firstRow.setNo(-1);
							firstRow.setSeq(seq);
							firstRow.setSeats(null);
							firstRow.setMxy(mxy);
							firstRow.setNullsnos(null);
							firstRow.setStqs(null);
							rows1.add(firstRow);
							for (int i = sty; i <= rows; i++) {
								// 初始化
								List<Seat> seats = new ArrayList<Seat>();
								List<Seat> stqnull_seats = new ArrayList<Seat>();
								List<Seat> stqs_seats = new ArrayList<Seat>();
								List<Seat> invalid_seats = new ArrayList<Seat>();
								// Each seat number is the row number followed by a letter, so row
								// 12 and letter C give "12C", which is matched against the "sn"
								// values in the reply.
								for (int j = 0; j < seqList.length; j++) {
									Seat seat;
									String curSeatSn = i + seqList[j];
									boolean isUsed = false;
									// The arrays are checked in the order stqnull, stq, stqs, and
									// isUsed puts each seat into exactly one of the four lists, so
									// a seat listed twice lands only in the first match.
									if (stqnull != null) {
										// 空
										for (int k = 0; k < stqnull.length(); k++) {
											JSONObject seat_item = stqnull
													.getJSONObject(k);
											String seatSn = seat_item
													.getString("sn");
											if (seatSn.equals(curSeatSn)) {
												seat = new Seat();
												seat.setSn(seatSn);
												seat.setIsnull(true);
												isUsed = true;
												stqnull_seats.add(seat);
												break;
											}
										}
									}
									if (isUsed) {
										continue;
									}

									if (stq != null) {
										// 待售
										for (int k = 0; k < stq.length(); k++) {
											JSONObject seat_item = stq
													.getJSONObject(k);
											String seatSn = seat_item
													.getString("sn");
											if (seatSn.equals(curSeatSn)) {
												seat = new Seat();
												seat.setSn(seatSn);
												// Only seats from stq carry a price, kept as the
												// reply's text, e.g. "128.50"; defineItemView and
												// onClick use it as text.
												String price = seat_item
														.getString("p");
												seat.setPrice(price);
												isUsed = true;
												seats.add(seat);
												break;
											}
										}
									}

									if (isUsed) {
										continue;
									}

									if (stqs != null) {
										// 销售
										for (int k = 0; k < stqs.length(); k++) {
											JSONObject seat_item = stqs
													.getJSONObject(k);
											String seatSn = seat_item
													.getString("sn");
											if (seatSn.equals(curSeatSn)) {
												seat = new Seat();
												seat.setSn(seatSn);
												String sex = seat_item
														.getString("sex");
												seat.setSex(sex);
												isUsed = true;
												stqs_seats.add(seat);
												break;
											}
										}
									}

									// A seat found in none of the three arrays is marked invalid,
									// so every letter of every row gets a cell state.
									if (!isUsed) {
										seat = new Seat();
										seat.setInvalid(true);
										seat.setSn(curSeatSn);
										invalid_seats.add(seat);
									}
								}
								Row newRow = new Row();
								newRow.setNo(i);
								newRow.setSeq(seq);
								newRow.setSeats(seats);
								newRow.setMxy(mxy);
								newRow.setNullsnos(stqnull_seats);
								newRow.setStqs(stqs_seats);
								newRow.setInvalids(invalid_seats);
								rows1.add(newRow);
							}

							// A row is left out when all of its seats are in stqnull, i.e. its
							// nullsnos count equals the number of seat letters.
							final List<Row> rows2 = new ArrayList<Row>();
							// Index 16 is the 16th seat row after the header, not row number 16.
							// An emergency-exit row (-2) is inserted before it; that row keeps
							// its own number, which its seat numbers are built from.
							for (int o = 0; o < rows1.size(); o++) {
								// 修改紧急出口行的座位提示
								if (o == 16) {
									// The emergency row copies the fields of the row it precedes,
									// but not its invalids. defineItemView draws a -2 row only
									// from its mxy and seq. This row is added even when the row at
									// index 16 is itself dropped.
									Row newRow = new Row();
									newRow.setNo(-2);
									newRow.setSeq(rows1.get(o).getSeq());
									newRow.setSeats(rows1.get(o).getSeats());
									newRow.setMxy(rows1.get(o).getMxy());
									newRow.setNullsnos(rows1.get(o)
											.getNullsnos());
									newRow.setStqs(rows1.get(o).getStqs());
									rows2.add(newRow);
									Row currentRow = rows1.get(o);
									String seatLetter = currentRow.getSeq();
									List<Seat> nullSeat = currentRow
											.getNullsnos();
									if (nullSeat != null
											&& nullSeat.size() == seatLetter
													.length()) {
										continue;
									} else {
										rows2.add(currentRow);
									}
								} else {
									Row currentRow = rows1.get(o);
									String seatLetter = currentRow.getSeq();
									List<Seat> nullSeat = currentRow
											.getNullsnos();
									if (nullSeat != null
											&& nullSeat.size() == seatLetter
													.length()) {
										continue;
									} else {
										rows2.add(currentRow);
									}
								}
							}

							// The adapter is created and attached only after the whole list is
							// built, so a parse error never shows a partial map.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (m_Dialog != null) {
										m_Dialog.dismiss();
									}
									// 设置数据
									adapter = new BasicAdapter(
											PreSelectSeatActivity.this, rows2);

									listView.setAdapter(adapter);
								}
							});

						} else {
							if (m_Dialog != null) {
								m_Dialog.dismiss();
							}
							ViewTool.showToastMsg(PreSelectSeatActivity.this,
									results.getString("errordesc"));
						}
					} catch (Exception e) {
						// Any JSON or number-format error only dismisses the mask; no message is
						// shown and the list is not updated.
						if (m_Dialog != null) {
							m_Dialog.dismiss();
						}
					}
				}
			});
		}
	}

	/**
	 * Filled by loadSeatMap on each reply and read only there; the adapter receives the filtered
	 * copy, rows2.
	 */
	private List<Row> rows1;

	@Override
	public View defineItemView(Object item, View currentView, ViewGroup parent,
			String typeName) {
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.standard_layout_personal_seatrow, null);
		ll.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50)));
		Row row = (Row) item;
		LinearLayout.LayoutParams p;
		// 获取该行内容
		int rw = row.getNo();
		String sq = row.getSeq();
		List<Seat> sts = row.getSeats();
		List<Seat> stqs = row.getStqs();
		List<Seat> nullsnos = row.getNullsnos();
		List<Seat> invaids = row.getInvalids();
		// 设置座位，各组座位之间以"&"作为通道
		int ctx = 0;
		// For mxy "33X30" and seq "ABCDEF", cols is {"3","3"} and strCols becomes "ABC&DEF&".
		// Cutting the trailing '&' leaves "ABC&DEF", whose seven characters fill colss.
		String rows[] = row.getMxy().split("X");
		String cols[] = rows[0].split("");
		int nextC = 0;
		String strCols = "";
		for (int i = 0; i < cols.length; i++) {
			int coln = Integer.parseInt(cols[i]);
			int endC = nextC + coln;
			// seq needs at least as many letters as the group sizes add up to, or substring
			// throws.
			strCols += sq.substring(nextC, endC) + "&";
			ctx += coln;
			nextC = endC;
		}
		strCols = strCols.substring(0, strCols.length() - 1);
		String colss[] = strCols.split("");
		// ctx adds one cell per group less one to the seat count; for "33" that is 6 + 1 = 7,
		// the same as colss.length.
		ctx = ctx + cols.length - 1;

		for (int i = 0; i < colss.length; i++) {
			View childView = inflater.inflate(
					R.layout.standard_layout_personal_seatrow_item, null);
			TextView seat_desnno = (TextView) childView
					.findViewWithTag("desc");

			TextView child_seat_sn = (TextView) childView.findViewWithTag("sn");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// The cell size in dp is the screen width, less 10dp per cell and 40dp, divided by the
			// cell count; a 360dp screen with 7 cells gives (360 - 70 - 40) / 7 = 35 after integer
			// division.
			int size = (ViewTool.px2dip(this, width) - 10 * ctx - 40) / ctx;
			// Cells of a -2 row are replaced below, so they get no square size.
			if (rw != -2) {
				// 获取默认座位的宽度
				p = new LinearLayout.LayoutParams(ViewTool.dip2px(this, size),
						ViewTool.dip2px(this, size));
				p.gravity = Gravity.CENTER;
				p.setMargins(ViewTool.dip2px(this, 4), 0,
						ViewTool.dip2px(this, 4), 0);
				childView.setLayoutParams(p);
			}
			// curSn is built the same way as in loadSeatMap, so it matches the stored seat
			// numbers; for an aisle cell it ends in '&' and is never looked up.
			String curSn = rw + colss[i];
			String col = colss[i];
			if (rw == -1) {
				// 标识头（ABC...）
				if (!col.equals("&"))
					seat_desnno.setText(col);
			}
			// Rows below 16 and rows from 16 up are drawn by identical code.
			if (rw >= 0 && rw < 16) {
				// 不等于通道
				if (!col.equals("&")) {
					boolean isUsed = false;
					// 0 待售，1 已售，2 空，3 不可用
					int stype = -1;
					Seat se = null;
					// Lookup order is sts, stqs, nullsnos, invaids; loadSeatMap puts each seat
					// into one list only, so at most one list matches.
					if (sts != null) {
						for (int k = 0; k < sts.size(); k++) {
							Seat candidate = sts.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 0;
							}
						}
					}
					if (!isUsed && stqs != null) {
						for (int k = 0; k < stqs.size(); k++) {
							Seat candidate = stqs.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 1;
							}
						}
					}
					if (!isUsed && nullsnos != null) {
						for (int k = 0; k < nullsnos.size(); k++) {
							Seat candidate = nullsnos.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 2;
							}
						}
					}
					if (!isUsed && invaids != null) {
						for (int k = 0; k < invaids.size(); k++) {
							Seat candidate = invaids.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 3;
							}
						}
					}

					if (isUsed) {
						switch (stype) {
						case 0:
							// A zero-priced seat gets a gray background and no price; any other
							// shows the integer part of its price, so "128.50" shows ￥128.
							String price = se.getPrice();
							if (price.equals("0.00")) {
								childView
										.setBackgroundResource(R.drawable.seatmap_gray_img);
							} else {
								int seatPrice = (int) Double.parseDouble(price);
								seat_desnno.setText("￥" + seatPrice);
								seat_desnno.setTextSize(8f);
								seat_desnno.setTextColor(0xffffffff);
								childView
										.setBackgroundResource(R.drawable.selected_seat);
							}
							// The seat passed in as the "sn" extra is shown with a tick whatever
							// its price.
							if (sn != null && curSn.equals(sn)) {
								seat_desnno.setText("");
								childView
										.setBackgroundResource(R.drawable.tick);
							}

							// The hidden sn view stores "seat&price", e.g. "12C&128.50". onClick
							// splits it on '&', taking index 0 as the seat and index 1 as the
							// price.
							child_seat_sn.setText(se.getSn() + "&"
									+ se.getPrice());
							// Only priced seats from stq get a click listener; sold, empty and
							// invalid cells stay inert.
							childView.setClickable(true);
							childView.setOnClickListener(this);
							break;
						case 1:
							se.getSex();
							childView
									.setBackgroundResource(R.drawable.seatmap_ladys_img);
							break;
						case 2:
							// Seats from stqnull keep the item layout's default look.
							break;
						case 3:
							childView
									.setBackgroundResource(R.drawable.seatmap_unavailable_img);
							break;
						}
					}
				} else {
					// The aisle cell of a seat row shows the row number.
					seat_desnno.setText(rw + "");
				}
			}

			if (rw == -2) {
				// Each cell of a -2 row is swapped for the emergency layout, which spans the full
				// width instead of taking a square seat size.
				childView = inflater.inflate(
						R.layout.standard_layout_personal_seatrow_emergency,
						null);
				LinearLayout.LayoutParams pp;
				pp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				pp.gravity = Gravity.CENTER;
				childView.setLayoutParams(pp);
			}
			// Same handling as the branch for rows below 16.
			if (rw >= 16) {
				// 不等于通道
				if (!col.equals("&")) {
					boolean isUsed = false;
					// 0 待售，1 已售，2 空，3 不可用
					int stype = -1;
					Seat se = null;
					if (sts != null) {
						for (int k = 0; k < sts.size(); k++) {
							Seat candidate = sts.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 0;
							}
						}
					}
					if (!isUsed && stqs != null) {
						for (int k = 0; k < stqs.size(); k++) {
							Seat candidate = stqs.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 1;
							}
						}
					}
					if (!isUsed && nullsnos != null) {
						for (int k = 0; k < nullsnos.size(); k++) {
							Seat candidate = nullsnos.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 2;
							}
						}
					}
					if (!isUsed && invaids != null) {
						for (int k = 0; k < invaids.size(); k++) {
							Seat candidate = invaids.get(k);
							if (candidate.getSn().equals(curSn)) {
								se = candidate;
								isUsed = true;
								stype = 3;
							}
						}
					}

					if (isUsed) {
						switch (stype) {
						case 0:
							String price = se.getPrice();
							if (price.equals("0.00")) {
								childView
										.setBackgroundResource(R.drawable.seatmap_gray_img);
							} else {
								int seatPrice = (int) Double.parseDouble(price);
								seat_desnno.setText("￥" + seatPrice);
								seat_desnno.setTextSize(8f);
								seat_desnno.setTextColor(0xffffffff);
								childView
										.setBackgroundResource(R.drawable.selected_seat);
							}
							if (sn != null && curSn.equals(sn)) {
								seat_desnno.setText("");
								childView
										.setBackgroundResource(R.drawable.tick);
							}

							child_seat_sn.setText(se.getSn() + "&"
									+ se.getPrice());
							childView.setClickable(true);
							childView.setOnClickListener(this);
							break;
						case 1:
							se.getSex();
							childView
									.setBackgroundResource(R.drawable.seatmap_ladys_img);
							break;
						case 2:
							break;
						case 3:
							childView
									.setBackgroundResource(R.drawable.seatmap_unavailable_img);
							break;
						}
					}
				} else {
					seat_desnno.setText(rw + "");
				}
			}

			ll.addView(childView);
		}
		return ll;
	}

	@Override
	public void onClick(View item) {
		final View view = item;
		TextView nsg = (TextView) view.findViewWithTag("desc");
		TextView sg = (TextView) view.findViewWithTag("sn");
		// 获取座位
		String seat_sns[] = sg.getText().toString().trim().split("&");
		final String csn = seat_sns[0];
		String cprice = seat_sns[1];
		// An oldSeatPrice of "-1" allows any seat and passes that seat's own price on. Otherwise
		// the change must keep the price, and the confirm screen is given price "0".
		if (oldSeatPrice.equals("-1")) {
			nsg.setText("");
			view.setBackgroundResource(R.drawable.tick);
			Intent in = new Intent(PreSelectSeatActivity.this,
					PreSelectSeatConfirmOrderActivity.class);
			in.putExtra("orderid", orderId);
			in.putExtra("flightDate", flightDateText);
			in.putExtra("oricn", oricn);
			in.putExtra("destcn", destcn);
			in.putExtra("sn", csn);
			in.putExtra("price", cprice);
			in.putExtra("psgname", psgName);
			in.putExtra("flightno", flightNo);
			in.putExtra("oldseatprice", oldSeatPrice);
			in.putExtra("psg", psg);
			in.putExtra("psgid", psgId);
			startActivity(in);
			// Finishing this activity removes the map from the back stack, so returning from the
			// confirm screen skips it.
			PreSelectSeatActivity.this.finish();
		} else {
			// 已选座的客户变更座位时，只能选择同等价格的座位
			if (cprice.equals("0.00")) {
				// 0元座位只能由原价为0的座位更换
				if ("0".equals(oldSeatPrice)) {
					nsg.setText("");
					view.setBackgroundResource(R.drawable.tick);
					Intent in = new Intent(PreSelectSeatActivity.this,
							PreSelectSeatConfirmOrderActivity.class);
					in.putExtra("orderid", orderId);
					in.putExtra("flightDate", flightDateText);
					in.putExtra("oricn", oricn);
					in.putExtra("destcn", destcn);
					in.putExtra("sn", csn);
					in.putExtra("price", "0");
					in.putExtra("psgname", psgName);
					in.putExtra("flightno", flightNo);
					in.putExtra("oldseatprice", oldSeatPrice);
					in.putExtra("psg", psg);
					in.putExtra("psgid", psgId);
					startActivity(in);
					PreSelectSeatActivity.this.finish();
				} else {
					Toast.makeText(PreSelectSeatActivity.this,
							"尊敬的客户，您好，变更座位只能选择同等价格的座位！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Prices are compared as text, so "128.50" matches only an oldSeatPrice written
				// the same way, not "128.5".
				if (cprice.equals(oldSeatPrice)) {
					nsg.setText("");
					view.setBackgroundResource(R.drawable.tick);
					Intent in = new Intent(PreSelectSeatActivity.this,
							PreSelectSeatConfirmOrderActivity.class);
					in.putExtra("orderid", orderId);
					in.putExtra("flightDate", flightDateText);
					in.putExtra("oricn", oricn);
					in.putExtra("destcn", destcn);
					in.putExtra("sn", csn);
					in.putExtra("price", "0");
					in.putExtra("psgname", psgName);
					in.putExtra("flightno", flightNo);
					in.putExtra("oldseatprice", oldSeatPrice);
					in.putExtra("psg", psg);
					in.putExtra("psgid", psgId);
					startActivity(in);
					PreSelectSeatActivity.this.finish();
				} else {
					Toast.makeText(PreSelectSeatActivity.this,
							"尊敬的客户，您好，变更座位只能选择同等价格的座位！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
