/*
 * Shows a flight's seat map and returns the seat the user taps to the calling screen. onCreate
 * reads the order and flight extras and starts a request whose JSON reply comes back through
 * handlePostedJsonRs. That method turns the reply into a list of Row objects: a header row of
 * column letters, then one row per seat row with its seats sorted into four lists. It drops rows
 * that are wholly reserved and hands the rest to a BasicAdapter. The adapter calls defineItemView
 * for each row, and onClick reads the seat number and price stored in a tapped cell, then finishes
 * with them as the result.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class AddChild_SelectSeatActivity extends BaseActivity implements BasicAsyncTask.OnPostedJsonRsListener, BasicAdapter.ListItemViewProvider, View.OnClickListener{

	private String flightNo;
	private String flightDate;
	private String seatSn;
	/**
	 * Sent only as a query parameter of the seat map request built in onCreate.
	 */
	private String orderId;
	/**
	 * Passed back unchanged in the result intent as "oldseatprice".
	 */
	private int oldSeatPrice;
	private String passengerName;
	private String passengerId;
	// nullsnos需要剔除
	private List<Row> rows;
	private ListView seatListView;
	private BasicAdapter adapter;

	/**
	 * onCreate appends the order, flight number and date to this base address as query parameters.
	 */
	private String url = HttpClientUtil.BASEURL+"/adoptSeatMap";
	/**
	 * Set by onCreate to the mask shown while the request runs; handlePostedJsonRs dismisses it
	 * when any reply arrives.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	public View defineItemView(Object data, View contextView, ViewGroup parentView, String tag) {
		LinearLayout localLinearLayout  = (LinearLayout) inflater.inflate(R.layout.seat_item_0314, null);
		localLinearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this, 50)));
		// sty当前行号，seq，座位信息
		Row row = (Row) data;
		int sty = row.getNo();
		String seq = row.getSeq();
		List<Seat> seats = row.getSeats();
		List<Seat> stqs = row.getStqs();
		List<Seat> nullsnos = row.getNullsnos();
		List<Seat> invalids = row.getInvalids();
		// 根据行信息确定每行有多少区域
		String mxy = row.getMxy().split("X")[0];
		// split("") gives no leading empty element on this JVM, so the loop starts at index 0. Each
		// element must be one digit giving the width of one seat group.
		String[] mxyArr = mxy.split("");
		String tmpSeq = "";
		int start = 0;
		int i = 0;
		int cols = 0;
		// Cuts seq into groups of the widths from mxy and ends each group with "&". For example,
		// seq "ABCDEF" with widths 3 and 3 gives "ABC&DEF&", and the trailing "&" is removed
		// below.
		while(i<mxyArr.length){
			int offset = Integer.parseInt(mxyArr[i]);
			cols += offset;
			String tmp = seq.substring(start, start+offset);
			tmpSeq += tmp;
			tmpSeq += "&";
			start += offset;
			i++;
		}
		// 待解析的数据
		String sourceSorted = tmpSeq.substring(0, tmpSeq.length()-1);
		// 真实列数
		cols = mxyArr.length-1 + cols;
		// 逐字符分割（将 & 视为一列）
		String[] seqArr = sourceSorted.split("");
		for(int j=0; j<seqArr.length; j++){
			View scView = inflater.inflate(R.layout.seatcell_flight_0930, null);
			TextView scDescTV = (TextView)scView.findViewWithTag("desc");
			TextView scSNTV = (TextView) scView.findViewWithTag("sn");
			
			// Seat numbers are the row number followed by the column letter, e.g. "12A", matching
			// how handlePostedJsonRs builds them.
			String sn = sty+seqArr[j];
			String seqId = seqArr[j];
			// The header row (number -1) labels each column with its letter and leaves aisle cells
			// blank.
			if (sty==-1) {
				if (!seqId.equals("&")) {
					scDescTV.setText(seqId);
				}
			}else{

				if(!seqId.equals("&")){
					boolean haveSeat = false;
					// 需要进一步判定该位置的类型
					Seat seat = null;
					int seatType = -1;
					// 0：可选座位；1：已占座位；2：保留座位；3：无效座位
					lookup:do{
						// 1.1 首先查询seats
						if(seats!=null){
							for(int k=0; k<seats.size(); k++){
								Seat tmp = seats.get(k);
								if (tmp.getSn().equals(sn)) {
									seat = tmp;
									haveSeat = true;
									seatType = 0;
								}
							}
							if(haveSeat){
								break lookup;
							}
						}
						// 1.2 查询stqs
						if(stqs!=null){
							for (int m = 0; m < stqs.size(); m++) {
								Seat tmp = stqs.get(m);
								if (tmp.getSn().equals(sn)) {
									seat = tmp;
									haveSeat = true;
									seatType = 1;
								}
							}
							if(haveSeat){
								break lookup;
							}
						}
						// 1.3查询nullsnos
						if(nullsnos!=null){
							for(int k=0; k<nullsnos.size(); k++){
								Seat tmp = nullsnos.get(k);
								if (tmp.getSn().equals(sn)) {
									seat = tmp;
									haveSeat = true;
									seatType = 2;
								}
							}
							if (haveSeat) {
								break lookup;
							}
						}
						
						// 1.4 invalids
						if (invalids!=null) {
							for(int k=0; k<invalids.size(); k++){
								Seat tmp = invalids.get(k);
								if (tmp.getSn().equals(sn)) {
									seat = tmp;
									seatType = 3;
								}
							}
						}
					}while(false);
					// Types 2 and -1 match no case, so those cells keep the look of the layout.
					switch (seatType) {
					// 普通座位
					case 0:
						String p = seat.getPrice();
						// A free seat gets only an icon. A priced seat shows the whole-number part
						// of its price, e.g. "35.50" becomes "￥35".
						if (p.equals("0.00")) {
							scView.setBackgroundResource(R.drawable.my_can_select_icon_0313);
						}else{
							scDescTV.setText("￥" + ((int) Double.parseDouble(p)));
							scDescTV.setTextSize(8);
							scDescTV.setTextColor(Color.WHITE);
							scView.setBackgroundResource(R.drawable.my_have_available_seat_icon_0313);
						}
						// The seat passed in through the "sn" extra is drawn as the user's current
						// seat.
						if (seatSn != null) {
							if(sn.equals(seatSn)){
								scDescTV.setText("");
								scView.setBackgroundResource(R.drawable.seat_mine_icon_0313);
							}
						}
						// This hidden "sn&price" text, e.g. "12A&35.00", is what onClick splits to
						// build the result.
						scSNTV.setText(seat.getSn()+"&"+seat.getPrice());
						// 只有普通座位需要监听
						scView.setClickable(true);
						scView.setOnClickListener(this);
						break;
					// 已占座位
					case 1:
						seat.getSex();
						scView.setBackgroundResource(2131231052);
						break;
					// 无效座位
					case 3:
						scView.setBackgroundResource(R.drawable.my_not_have_selected_seat_icon_0313);
						break;
					}

				}else{
					// In seat rows, aisle cells show the row number.
					TextView empty = (TextView) scView.findViewWithTag("desc");
					empty.setText(sty+"");
				}
			}
			
			// 1. 确定屏幕真实宽度
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int deviceWidth = metrics.widthPixels;
			// 2. 确定margin的宽度
			// 2.1 dp-px的转换
			int _deviceWidth = ViewTool.px2dip(this, deviceWidth);
			// Cell size in dp is the screen width minus a 5dp margin on each side of every cell
			// and 40dp more, divided by the cell count. For example, a 360dp screen with 7 cells
			// gives (360 - 70 - 40) / 7 = 35dp, using integer division.
			int avalibleWidth = _deviceWidth-cols*5*2-20-20;
			int avalibleWidth_px = avalibleWidth/cols;
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(ViewTool.dip2px(this, avalibleWidth_px), ViewTool.dip2px(this, avalibleWidth_px));
			params.setMargins(ViewTool.dip2px(this, 5), 0, ViewTool.dip2px(this, 5), 0);
			scView.setLayoutParams(params);
			
			localLinearLayout.addView(scView);
		}
		
		return localLinearLayout;
	}

	@Override
	public void handlePostedJsonRs(JSONObject result, String tag) {
		if(progressDialog!=null)
			progressDialog.dismiss();
		if(!result.isNull("timeout")){
			ViewTool.buildAlertDialog(this,"网络异常");
			return;
		}
		try{
			if(result.isNull("errorcode")){
				String mxy = result.getString("mxy");
				int sty = result.getInt("sty");
				String seqy = result.getString("seqy");

				JSONArray stq = null;
				if(!result.isNull("stq")){

					stq = result.getJSONArray("stq");
				}

				JSONArray stqs = null;

				if(!result.isNull("stqs")){

					stqs = result.getJSONArray("stqs");
				}
				JSONArray stqnull = null;
				if(!result.isNull("stqnull")){

					stqnull = result.getJSONArray("stqnull");
				}
				// The part of mxy after "X" is taken as the last row number, and rows run from sty
				// up to and including it.
				String[] mxys = mxy.split("X");
				String[] seqs = seqy.split("");
				int xSum = Integer.parseInt(mxys[1]);

				// 封装数据，每行的行列数
				rows = new ArrayList<Row>();
				// The header row carries no seat lists. defineItemView recognises it by its
				// number, -1.
				Row _row = new Row();
				// 记录标志位
				_row.setNo(-1);
				// 列号
				_row.setSeq(seqy);
				// 座位数据(暂时无数据)
				_row.setSeats(null);
				_row.setMxy(mxy);
				_row.setNullsnos(null);
				_row.setStqs(null);

				rows.add(_row);
				// For each row, every column's seat number is sorted into exactly one list. The
				// checks run in this order: reserved (stqnull), selectable with price "p" (stq),
				// occupied with "sex" (stqs), and anything not found in these becomes invalid.
				for(int i=sty; i != xSum+1; i++){
					// 当前行Y
					List<Seat> rowSeats = new ArrayList<Seat>();
					List<Seat> rowNullSeats = new ArrayList<Seat>();
					List<Seat> rowStqs = new ArrayList<Seat>();
					List<Seat> invalids = new ArrayList<Seat>();
					seatLoop:for(int j=0; j<seqs.length; j++){
						String sn = i+seqs[j];
						// 先从保留座位里面校验
						boolean haveNullSeat = false;
						if (stqnull!=null) {
							for(int m=0; m<stqnull.length(); m++){
								String x_sn = stqnull.getJSONObject(m).getString("sn");
								if (x_sn.equals(sn)) {
									Seat tmp = new Seat();
									tmp.setSn(x_sn);
									// 保留座位
									tmp.setIsnull(true);
									rowNullSeats.add(tmp);
									haveNullSeat = true;
									break;
								}
							}
							if(haveNullSeat)
								continue seatLoop;
						}

						// seats
						boolean haveST = false;
						if(stq!=null){

							for(int k=0; k<stq.length(); k++){
								JSONObject x = stq.getJSONObject(k);
								String x_sn = x.getString("sn");
								if (x_sn.equals(sn)) {
									Seat tmp = new Seat();
									tmp.setSn(x_sn);
									tmp.setPrice(x.getString("p"));
									rowSeats.add(tmp);
									haveST = true;
									break;
								}
							}
							if(haveST)
								continue seatLoop;
						}
						// stqs
						boolean haveSeat = false;
						if (stqs!=null) {
							for (int n = 0; n < stqs.length(); n++) {
								JSONObject y = stqs.getJSONObject(n);
								String y_sn = y.getString("sn");
								if (y_sn.equals(sn)) {
									Seat tmp = new Seat();
									tmp.setSn(y_sn);
									tmp.setSex(y.getString("sex"));
									rowStqs.add(tmp);
									haveSeat = true;
									break;
								}
							}
						}
						if (!haveSeat) {
							Seat invalid = new Seat();
							// 标记为无效座位
							invalid.setInvalid(true);
							invalid.setSn(sn);
							invalids.add(invalid);
						}
					}
					// 封装每行数据
					Row __row = new Row();
					// 记录标志位
					__row.setNo(i);
					// 列号
					__row.setSeq(seqy);
					// 座位数据
					__row.setSeats(rowSeats);
					__row.setMxy(mxy);
					__row.setNullsnos(rowNullSeats);
					__row.setStqs(rowStqs);
					__row.setInvalids(invalids);
					rows.add(__row);
				}
				// 去除保留行
				List<Row> resRows = new ArrayList<Row>();
				// Drops a row when its reserved seats number as many as its columns, meaning the
				// whole row is reserved. The header row has a null reserved list, so it is always
				// kept.
				for(int i=0; i<rows.size(); i++){
					Row row = rows.get(i);
					String seqy_x = row.getSeq();
					// 保留座位
					List<Seat> removeRows = row.getNullsnos();
					if (removeRows == null || (removeRows.size() != seqy_x.length())) {
						resRows.add(row);
					}
				}
				// The filtered list feeds the adapter, while the rows field still holds every row,
				// including reserved ones.
				adapter = new BasicAdapter(this, resRows);
				seatListView.setAdapter(adapter);

			}else{
				ViewTool.showToastMsg(this, result.getString("errordesc"));
			}
		}catch(Exception e){
			ViewTool.buildAlertDialog(this,"数据异常");
		}
	}
	@Override
	public void onClick(View v) {
		// 1. 获取座位号
		TextView scDesc = (TextView)v.findViewWithTag("desc");
		scDesc.setText("");
		v.setBackgroundResource(R.drawable.seat_mine_icon_0313);
		TextView scSN = (TextView) v.findViewWithTag("sn");
		String data = scSN.getText().toString().trim();
		String[] datas = data.split("&");
		String sn = datas[0];
		String price = datas[1];
		Intent flightSeatIntent = new Intent(this, AddChild_FlightSelectSeatActivity.class);
		flightSeatIntent.putExtra("sn", sn);
		flightSeatIntent.putExtra("price", price);
		flightSeatIntent.putExtra("psgname", passengerName);
		flightSeatIntent.putExtra("psgid", passengerId);
		flightSeatIntent.putExtra("flightno", flightNo);
		flightSeatIntent.putExtra("oldseatprice", oldSeatPrice);
		setResult(RESULT_OK, flightSeatIntent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airplane_map);
		
		ActionBarUtils.setAll(this, "选择座位");
		seatListView = (ListView) findViewById(R.id.SEAT_LIST);
		
		Intent intent = getIntent();
		findViewById(R.id.AIRPLANE_MAP_RL);

		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		flightNo = intent.getStringExtra("flightno");
		flightDate = intent.getStringExtra("flightdate");
		seatSn = intent.getStringExtra("sn");
		orderId = intent.getStringExtra("orderid");
		// Defaults to 0 when the caller sent no old seat price.
		oldSeatPrice = intent.getIntExtra("oldseatprice", 0);
		passengerName = intent.getStringExtra("psgname");
		passengerId = intent.getStringExtra("psgid");
		url += ("?orderid="+orderId+"&flightno="+flightNo+"&flightdate="+flightDate);
		progressDialog = ViewTool.showLayerMask(this);
		BasicAsyncTask task = new BasicAsyncTask(this);
		task.execute(url);
	}

}
