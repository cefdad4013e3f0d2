/*
 * Fetches the seat map for one flight of an order and shows it as a list: a header row of the seat
 * codes, then one horizontal row of cells per seat row. handlePostedJsonRs turns the reply into
 * Row objects and files every seat number in exactly one of four lists: null position, priced and
 * selectable, taken, or unavailable. It then drops rows made only of null positions. BasicAdapter
 * calls defineItemView for each Row, which lays the cells out with aisle gaps taken from the
 * layout string mxy. Tapping a selectable cell returns its number and price to the caller with
 * RESULT_OK and finishes the activity.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.Row;
import com.garbenia.booking.model.Seat;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddService_SelectSeatActivity extends BaseActivity implements
		BasicAsyncTask.OnPostedJsonRsListener,
		BasicAdapter.ListItemViewProvider, View.OnClickListener {
	private ListView seatListView;
	/**
	 * Extended in onCreate with the orderid, flightno and flightdate query parameters.
	 */
	private String seatUrl = HttpClientUtil.BASEURL + "/appendSeat";
	private List<Row> seatRows;
	private BasicAdapter seatAdapter;
	private String flightNo;
	/**
	 * Seat number chosen earlier, passed in as sn. Its cell is drawn with the selected background.
	 */
	private String selectedSn;
	private String orderId;
	private ProgressDialog progressDialog = null;
	/**
	 * Read with a default of 0 and passed back unchanged in the result.
	 */
	private int oldSeatPrice;
	private String psgName;
	private String psgId;
	private String flightDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_as_select_seat);
		ActionBarUtils.setAll(this, "选择座位");
		seatListView = (ListView) findViewById(R.id.list_view_select_seat);
		Intent intent = getIntent();
		findViewById(R.id.btn_to_guide);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		flightNo = intent.getStringExtra("flightno");
		flightDate = intent.getStringExtra("flightdate");
		selectedSn = intent.getStringExtra("sn");
		orderId = intent.getStringExtra("orderid");
		oldSeatPrice = intent.getIntExtra("oldseatprice", 0);
		psgName = intent.getStringExtra("psgname");
		psgId = intent.getStringExtra("psgid");
		seatUrl = seatUrl + "?orderid=" + orderId + "&flightno=" + flightNo
				+ "&flightdate=" + flightDate;
		progressDialog = ViewTool.showLayerMask(this);
		new BasicAsyncTask(AddService_SelectSeatActivity.this)
				.execute(seatUrl);
	}

	/**
	 * Inflates a new 50dp-high row on every call; the passed-in v is not reused. Row no -1 is the
	 * header and shows only the seat codes. For every other row, each cell is classified by
	 * looking up the row number plus the code in the row's four lists.
	 */
	@Override
	public View defineItemView(Object obj, View v, ViewGroup parent,
			String listTag) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.select_seat_list_item_lay, null);
		layout.setLayoutParams(new ListView.LayoutParams(
				ListView.LayoutParams.FILL_PARENT, ViewTool.dip2px(this, 50)));
		Row row = (Row) obj;
		int no = row.getNo();
		String seq = row.getSeq();
		List<Seat> seats = row.getSeats();
		List<Seat> stqs = row.getStqs();
		List<Seat> nullsnos = row.getNullsnos();
		List<Seat> invalids = row.getInvalids();
		String mxy = row.getMxy();
		// The part of mxy before X holds one digit per seat group, so "33X30" means two groups of
		// three seats.
		String[] mxyArray = mxy.split("X");
		// split("") yields no leading empty string on this JVM, so every loop starts at index 0.
		String[] seatMap = mxyArray[0].split("");
		int size = 0;
		int begin = 0;
		int length = 0;
		String xy = "";
		// Cuts seq into those groups and joins them with & as aisle markers: seq "ABCDEF" with
		// groups 3 and 3 gives "ABC&DEF".
		for (int i = 0; i < seatMap.length; i++) {
			int s = Integer.parseInt(seatMap[i]);
			begin += length;
			length = s;
			String snno = seq.substring(begin, begin + length);
			xy += "" + snno + "&";
			size += s;
		}
		// Drops the trailing &, leaving one marker for each gap between groups.
		xy = xy.substring(0, xy.length() - 1);
		// One cell per character, and each & becomes an aisle cell.
		String[] snArray = xy.split("");
		// This adds one unit per aisle. In the example, 6 seats plus 1 gives 7, the cells added.
		int totalSize = size + (seatMap.length - 1);
		for (int i = 0; i < snArray.length; i++) {
			View v2 = inflater.inflate(R.layout.snitemlay, null);
			TextView descTv = (TextView) v2.findViewWithTag("desc");
			TextView snTv = (TextView) v2.findViewWithTag("sn");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Cell side in dp: the screen width in dp, minus 10dp of margin per cell and 40dp,
			// shared among totalSize cells. With a 360dp width and 5 cells, (360 - 50 - 40) / 5 =
			// 54.
			float appSize = (ViewTool.px2dip(this, dm.widthPixels)
					- totalSize * 10 - 40)
					/ totalSize;
			LinearLayout.LayoutParams seatLay = new LinearLayout.LayoutParams(
					ViewTool.dip2px(this, appSize),
					ViewTool.dip2px(this, appSize));
			// The 5dp on each side adds up to the 10dp per cell subtracted above.
			seatLay.setMargins(ViewTool.dip2px(this, 5), 0,
					ViewTool.dip2px(this, 5), 0);
			v2.setLayoutParams(seatLay);
			// The seat number is the row number followed by the code, so row 12 and code C give
			// 12C.
			String sn = no + snArray[i];
			String sns = snArray[i];
			// In the header row, code cells show their code and aisle cells stay blank.
			if (no == -1) {
				if (!sns.equals("&")) {
					descTv.setText(sns);
				}
			} else {
				// The lists are checked in this order: priced, taken, null, unavailable. The first
				// list that holds the number sets seatType, and a later match inside that same
				// list replaces s.
				if (!sns.equals("&")) {
					Seat s = null;
					boolean hasFound = false;
					int seatType = -1;
					if (seats != null) {
						for (int k = 0; k < seats.size(); k++) {
							Seat s2 = seats.get(k);
							if (s2.getSn().equals(sn)) {
								seatType = 0;
								hasFound = true;
								s = s2;
							}
						}
					}
					if (!hasFound) {
						if (stqs != null) {
							for (int k = 0; k < stqs.size(); k++) {
								Seat s2 = stqs.get(k);
								if (s2.getSn().equals(sn)) {
									seatType = 1;
									hasFound = true;
									s = s2;
								}
							}
						}
					}
					if (!hasFound) {
						if (nullsnos != null) {
							for (int k = 0; k < nullsnos.size(); k++) {
								Seat s2 = nullsnos.get(k);
								if (s2.getSn().equals(sn)) {
									seatType = 2;
									hasFound = true;
									s = s2;
								}
							}
						}
					}
					if (!hasFound) {
						if (invalids != null) {
							for (int k = 0; k < invalids.size(); k++) {
								Seat s2 = invalids.get(k);
								if (s2.getSn().equals(sn)) {
									seatType = 3;
									s = s2;
								}
							}
						}
					}
					// Type 2 (null position) and -1 (no match) fall to default, so the cell keeps
					// its layout background.
					switch (seatType) {
					case 0:
						String price = s.getPrice();
						// A price of exactly "0.00" gets the lock background and no price. Any
						// other price is truncated to whole units, so "58.50" shows ￥58.
						if (price.equals("0.00")) {
							v2.setBackgroundResource(R.drawable.seat_sel_lock);
						} else {
							int showPrice = (int) Double.parseDouble(s
									.getPrice());
							descTv.setText("￥" + showPrice);
							descTv.setTextSize(8);
							descTv.setTextColor(0xffffffff);
							v2.setBackgroundResource(R.drawable.seat_sel_mark);
						}
						// The chosen seat's look overrides the price look.
						if (selectedSn != null && sn.equals(selectedSn)) {
							descTv.setText("");
							v2.setBackgroundResource(R.drawable.seat_sel);
						}
						// The sn view holds "number&price", which onClick splits to build the
						// result. Only type 0 cells get a click listener.
						snTv.setText(s.getSn() + "&" + s.getPrice());
						v2.setClickable(true);
						v2.setOnClickListener(this);
						break;
					case 1:
						s.getSex();
						v2.setBackgroundResource(R.drawable.seat_sel_taken);
						break;
					case 3:
						v2.setBackgroundResource(R.drawable.seat_sel_no);
						break;
					default:
						break;
					}
				} else {
					// An aisle cell in a seat row shows the row number.
					descTv.setText("" + no);
				}
			}
			layout.addView(v2);
		}
		return layout;
	}

	/**
	 * Reads mxy, the first row number sty, the seat codes seqy and three optional arrays. A null
	 * or missing array key is treated as null, and that check is skipped.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject rs, String tag) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (!rs.isNull("timeout")) {
			ViewTool.buildAlertDialog(AddService_SelectSeatActivity.this,
					"网络异常");
			return;
		}
		try {
			if (rs.isNull("errorcode")) {
				String mxy = rs.getString("mxy");
				int sty = rs.getInt("sty");
				String seq = rs.getString("seqy");
				JSONArray stqsOccupyArray = rs.isNull("stq") ? null : rs
						.getJSONArray("stq");
				JSONArray stqsArray = rs.isNull("stqs") ? null : rs
						.getJSONArray("stqs");
				JSONArray stqsNullsnoArray = rs.isNull("stqnull") ? null : rs
						.getJSONArray("stqnull");
				String[] mxyArray = mxy.split("X");
				String[] snArray = seq.split("");
				// The number after X is the last row.
				int row = Integer.parseInt(mxyArray[1]);
				seatRows = new ArrayList<Row>();
				// The header row goes in first with null lists, so the filter below always keeps
				// it.
				Row seatRow = new Row();
				seatRow.setNo(-1);
				seatRow.setSeq(seq);
				seatRow.setSeats(null);
				seatRow.setMxy(mxy);
				seatRow.setNullsnos(null);
				seatRow.setStqs(null);
				seatRows.add(seatRow);
				// Rows run from sty through row inclusive, so sty 5 with mxy "33X30" gives rows 5
				// to 30.
				for (int i = sty; i != row + 1; i++) {
					List<Seat> seats = new ArrayList<Seat>();
					List<Seat> nullsnos = new ArrayList<Seat>();
					List<Seat> stqs = new ArrayList<Seat>();
					List<Seat> invalids = new ArrayList<Seat>();
					// For each code, stqnull, stq and stqs are checked in that order. A match in
					// stqnull or stq files the seat and continue label moves on to the next code.
					// A match in stqs files it as taken, so each seat number lands in exactly one
					// list.
					label: for (int j = 0; j < snArray.length; j++) {
						String sn = i + snArray[j];
						if (stqsNullsnoArray != null) {
							boolean hasFound = false;
							for (int k = 0; k < stqsNullsnoArray.length(); k++) {
								JSONObject stqsNullseat = stqsNullsnoArray
										.getJSONObject(k);
								String nullsno = stqsNullseat.getString("sn");
								if (nullsno.equals(sn)) {
									Seat seat = new Seat();
									seat.setSn(nullsno);
									seat.setIsnull(true);
									nullsnos.add(seat);
									hasFound = true;
									break;
								}
							}
							if (hasFound) {
								continue label;
							}
						}
						if (stqsOccupyArray != null) {
							boolean hasFound = false;
							for (int k = 0; k < stqsOccupyArray.length(); k++) {
								JSONObject stq = stqsOccupyArray
										.getJSONObject(k);
								String occupysn = stq.getString("sn");
								if (occupysn.equals(sn)) {
									Seat seat = new Seat();
									seat.setSn(occupysn);
									// The price stays the string from key p, which defineItemView
									// compares with "0.00".
									seat.setPrice(stq.getString("p"));
									seats.add(seat);
									hasFound = true;
									break;
								}
							}
							if (hasFound) {
								continue label;
							}
						}
						boolean hasThisSeat = false;
						if (stqsArray != null) {
							for (int k = 0; k < stqsArray.length(); k++) {
								JSONObject stq = stqsArray.getJSONObject(k);
								String newsn = stq.getString("sn");
								if (newsn.equals(sn)) {
									hasThisSeat = true;
									Seat seat = new Seat();
									seat.setSn(newsn);
									seat.setSex(stq.getString("sex"));
									stqs.add(seat);
									break;
								}
							}
						}
						// A code found in none of the three arrays becomes an unavailable seat.
						if (!hasThisSeat) {
							Seat invalidSeat = new Seat();
							invalidSeat.setInvalid(true);
							invalidSeat.setSn(sn);
							invalids.add(invalidSeat);
						}
					}
					Row seatRow2 = new Row();
					seatRow2.setNo(i);
					seatRow2.setSeq(seq);
					seatRow2.setSeats(seats);
					seatRow2.setMxy(mxy);
					seatRow2.setNullsnos(nullsnos);
					seatRow2.setStqs(stqs);
					seatRow2.setInvalids(invalids);
					seatRows.add(seatRow2);
				}
				// A row is dropped when every code is a null position, that is, when nullsnos has
				// as many entries as seq has characters.
				List<Row> seatRowsFilter = new ArrayList<Row>();
				for (int i = 0; i < seatRows.size(); i++) {
					Row row2 = seatRows.get(i);
					String seq2 = row2.getSeq();
					List<Seat> nullsnos = row2.getNullsnos();
					if (nullsnos != null) {
						if (nullsnos.size() == seq2.length()) {
							continue;
						}
					}
					seatRowsFilter.add(row2);
				}
				seatAdapter = new BasicAdapter(AddService_SelectSeatActivity.this,
						seatRowsFilter);
				seatListView.setAdapter(seatAdapter);
			} else {
				ViewTool.showToastMsg(this, rs.getString("errordesc"));
			}
		} catch (Exception exception) {
			ViewTool.buildAlertDialog(AddService_SelectSeatActivity.this,
					"数据异常");
		}
	}

	/**
	 * Only priced cells get this listener, so their sn view holds "number&price". The cell is
	 * marked selected, then the choice and the passenger and flight extras go back to the caller.
	 */
	@Override
	public void onClick(View v) {
		TextView descTv = (TextView) v.findViewWithTag("desc");
		descTv.setText("");
		v.setBackgroundResource(R.drawable.seat_sel);
		TextView snTv = (TextView) v.findViewWithTag("sn");
		String sn = snTv.getText().toString().trim();
		String[] seatSnAndPrice = sn.split("&");
		Intent intent = new Intent(this, AddChild_FlightSelectSeatActivity.class);
		intent.putExtra("sn", seatSnAndPrice[0]);
		intent.putExtra("price", seatSnAndPrice[1]);
		intent.putExtra("psgname", psgName);
		intent.putExtra("psgid", psgId);
		intent.putExtra("flightno", flightNo);
		intent.putExtra("oldseatprice", oldSeatPrice);
		setResult(RESULT_OK, intent);
		finish();
	}
}
