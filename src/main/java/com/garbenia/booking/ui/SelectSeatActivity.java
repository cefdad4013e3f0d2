/*
 * Requests the seat map of one flight, using the flight number, date and order id passed in the
 * starting intent. It turns the reply into a list of Row objects and shows each one as a
 * horizontal strip in a ListView. handlePostedJsonRs sorts every seat of every row into one of
 * four lists, defineItemView rebuilds each strip from those lists, and onClick hands the tapped
 * seat back to the caller. The header row, numbered -1, carries only the seat letters. A seat
 * number is the row number followed by one letter, and both handlePostedJsonRs and defineItemView
 * match seats on that key.
 */
package com.garbenia.booking.ui;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSeatActivity extends BaseActivity implements
BasicAsyncTask.OnPostedJsonRsListener,BasicAdapter.ListItemViewProvider,View.OnClickListener{

	private String fltNo;//航班号
	private String fltDate;//航班日期
	/**
	 * Seat number chosen earlier, read from the intent extra "sn". A selectable seat with this
	 * number is drawn with the selected background. May be null.
	 */
	private String selectedSn;
	private String orderId;
	private String seatsUrl = HttpClientUtil.BASEURL+"/GetSeats";
	
	/**
	 * Every row built from the last reply, header row included. Only the rows that are not
	 * entirely empty are handed to the adapter.
	 */
	private List<Row> rows;  //座位行列表
	private BasicAdapter adapter;
	
	private ListView listView;
	
	private ProgressDialog progressDialog = null; //遮罩层
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_seat);        	      	
		ActionBarUtils.setAll(this,"选择座位");
		listView = (ListView)findViewById(R.id.select_seat_listview); 
		
    	Intent intent = getIntent();
    	
    	findViewById(R.id.btn_leftmenu);
       	slidingMenu = SlidingMenuTool.setSlidingMenu(this);   
       	
       	fltNo = intent.getStringExtra("fltno");
       	fltDate = intent.getStringExtra("fltdate");
       	selectedSn = intent.getStringExtra("sn");
       	orderId = intent.getStringExtra("orderid");
       	
       	// Request parameters for the seat query. The progress mask stays up until the reply
       	// reaches handlePostedJsonRs, which dismisses it.
       	Map<String, Object> paramsCon = ViewTool.getParamsCon();
    	paramsCon.put("flightno", fltNo);
    	paramsCon.put("flightdate", fltDate);
    	paramsCon.put("orderid", orderId);
    	progressDialog = ViewTool.showLayerMask(this);
		// The activity passes itself, as the posted-JSON listener, to the task that sends the
		// request.
		new BasicAsyncTask(SelectSeatActivity.this).execute(seatsUrl,paramsCon);
	}

	@Override
	public void handlePostedJsonRs(JSONObject json, String tag) {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		// A "timeout" key marks a failed request: the alert is shown and nothing is parsed, so the
		// list stays empty.
		if (!json.isNull("timeout")) {
			ViewTool.buildAlertDialog(this, "网络异常");
			return;
		}
		try {
			
			// No "errorcode" means success; otherwise the "errordesc" text is shown as a toast.
			// The part of mxy after the "X" is the last row number, and the digits before it are
			// the group sizes used in defineItemView. sty is the first row number and seqy holds
			// the seat letters of a row.
			if(json.isNull("errorcode")){
				String mxy = json.getString("mxy");
				int sty = json.getInt("sty");
				String seqy = json.getString("seqy");
				
				// Each of the three seat arrays is optional. A missing one is left null and its
				// lookup is skipped below.
				JSONArray stq = null;
				if(!json.isNull("stq"))
					stq = json.getJSONArray("stq");
				JSONArray stqs = null; // 非空座位
				if(!json.isNull("stqs"))
					stqs = json.getJSONArray("stqs");
				JSONArray stqnull = null;
				if(!json.isNull("stqnull")){//空座位
					stqnull = json.getJSONArray("stqnull");
				}
				
				String[] sMxys = mxy.split("X");
				// One element per letter: split("") puts no empty string before them on this JVM.
				String[] sSeqys = seqy.split("");
				// Example: mxy "33X30" gives iMxy 30, so with sty 1 the loop below builds rows 1
				// through 30.
				int iMxy = Integer.parseInt(sMxys[1]);

				rows = new ArrayList<Row>();
				// Header row. Number -1 tells defineItemView to print the seat letters instead of
				// seats, and its null nullsnos list keeps it out of the empty-row filter below.
				Row firstRow = new Row();
				firstRow.setNo(-1); //第一行为序号行，设定行号为-1
				firstRow.setSeq(seqy);
				firstRow.setSeats(null);
				firstRow.setMxy(mxy);
				firstRow.setNullsnos(null);
				firstRow.setStqs(null);
				rows.add(firstRow);
				// 遍历多行
				for (int i = sty; (i != iMxy + 1); i++) {
					List<Seat> seats = new ArrayList<Seat>();//可选
					List<Seat> nullsnos = new ArrayList<Seat>();//空位
					List<Seat> stqssnos = new ArrayList<Seat>();//非空
					List<Seat> invalids = new ArrayList<Seat>();//过道
					boolean ifFind = false;//为真标志值不做处理
					// 遍历单行
					for (int j = 0; j < sSeqys.length; j++) {
						ifFind = false;
						// 行号+座位
						String seatSn = i + sSeqys[j];
						// 遍历空数组
						if (stqnull != null) {
							for (int k = 0; k < stqnull.length(); k++) {
								JSONObject sn = stqnull.getJSONObject(k);
								String nosn = sn.getString("sn");
								if (nosn.equals(seatSn)) { // 空数组里找到了
									Seat seat = new Seat();
									seat.setSn(seatSn);
									seat.setIsnull(true);
									ifFind = true;
									nullsnos.add(seat);
									break;
								}
							}
							if (ifFind)
								continue;
						}
						// 遍历stq（可选）数组
						if (stq != null) {
							for (int k = 0; k < stq.length(); k++) {
								JSONObject jsonData = stq.getJSONObject(k);
								String sStq = jsonData.getString("sn");
								// 遍历到的和当前行位置匹配
								if (sStq.equals(seatSn)) {
									Seat seat = new Seat();
									seat.setSn(seatSn);
									// The price stays the server string: defineItemView compares
									// it to "0.00", and onClick returns it unchanged.
									seat.setPrice(jsonData.getString("p"));
									seats.add(seat);
									ifFind = true;
									break;
								}
							}
							if (ifFind)
								continue;
						}

						// 遍历非空stq（不可选）数组
						if (stqs != null) {
							for (int k = 0; k < stqs.length(); k++) {
								JSONObject sn = stqs.getJSONObject(k);
								String nosn = sn.getString("sn");
								if (nosn.equals(seatSn)) { // 已经被人选择了
									Seat seat = new Seat();
									seat.setSn(seatSn);
									seat.setSex(sn.getString("sex")); // 性别
									stqssnos.add(seat);
									ifFind = true;
									break;
								}
							}
							if (ifFind)
								continue;
						}

						// 以上遍历都找不到则为【过道】
						if (!ifFind) {
							Seat seat = new Seat();
							seat.setInvalid(true); // 是一个不可用的座位
							seat.setSn(seatSn);
							invalids.add(seat);
						}
					}//END for 单行
					Row row = new Row();
					row.setNo(i);
					row.setSeq(seqy);
					row.setSeats(seats);
					row.setMxy(mxy);
					row.setNullsnos(nullsnos);
					row.setStqs(stqssnos);
					row.setInvalids(invalids);
					rows.add(row);
				}//END for 多行
				// 整行为空的行不显示
				List<Row> removeRows = new ArrayList<Row>();
				for(int i=0;i<rows.size();i++){
					Row row = rows.get(i);
					String seq = row.getSeq();					
					List<Seat> nullsnos = row.getNullsnos();
					if(nullsnos != null){
						if(nullsnos.size() == seq.length()) //一整行为空
							continue;
					}
					removeRows.add(row);
				}
				
				// The adapter gets only the kept rows; the rows field still holds all of them.
				adapter = new BasicAdapter(SelectSeatActivity.this, removeRows);
				listView.setAdapter(adapter);
				
			}else
				ViewTool.showToastMsg(SelectSeatActivity.this, json.getString("errordesc"));
		}
		catch(Exception e){
			
		}
	}

	@Override
	public View defineItemView(Object paramObject, View paramView,ViewGroup paramViewGroup,String itemType) {
		// A new 50dp-high strip is inflated on every call; the recycled view argument is not
		// reused.
		LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.listview_item_seats, null);
		itemView.setLayoutParams(new  AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(this,50)));
		Row row = (Row)paramObject;
		int no = row.getNo(); //显示行号，若为-1则不显示
		String seq = row.getSeq();
		List<Seat> seatsList = row.getSeats();
		List<Seat> stqsList = row.getStqs();
		List<Seat> seatsnull = row.getNullsnos();
		List<Seat> invalids = row.getInvalids();
		
		// Splits the part of mxy before the "X" into single digits, each one the number of letters
		// in one seat group.
		String[] mxys = row.getMxy().split("X")[0].split("");
		String seqs = "";
		int begin = 0;
		int end = 1;
		int seatCount=0;
		// Cuts seq into those groups joined by "&". Example: mxy "33X30" and seq "ABCDEF" give
		// seqs "ABC&DEF" and seatCount 6. The digits must add up to no more than seq's length, or
		// substring throws.
		for(int i=0;i<mxys.length;i++){
			end = begin+Integer.parseInt(mxys[i]);
			seqs += seq.substring(begin,end)+"&";
			seatCount+=Integer.parseInt(mxys[i]);
			begin = end;
		}
		seqs = seqs.substring(0, seqs.length()-1);
		// One element per character, so each "&" separator becomes a cell of its own.
		String[] seqsArr = seqs.split("");
		
		String seatSn="";//座位
		// 座位数加上过道数
		seatCount+=mxys.length;
		for(int j=0;j<seqsArr.length;j++){
			
			View iTem = inflater.inflate(R.layout.listview_item_seat, null);  
								
			TextView descText = (TextView)iTem.findViewWithTag("desc");
			TextView snText = (TextView)iTem.findViewWithTag("sn");
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// Every cell gets the same square size: screen width in dp, minus 10dp of side margins
			// per counted cell and 40dp, divided by seatCount. Example: 360dp and seatCount 8 give
			// (360 - 80 - 40) / 8 = 30dp.
			int dpWidth = ViewTool.px2dip(this, dm.widthPixels);
			dpWidth = (dpWidth-seatCount*10-40)/seatCount;
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewTool.dip2px(this,dpWidth), ViewTool.dip2px(this,dpWidth));
			lp.setMargins(ViewTool.dip2px(this,5), 0, ViewTool.dip2px(this,5), 0);
			iTem.setLayoutParams(lp);
			
			// Built the same way as seatSn in handlePostedJsonRs, so it matches the sn values
			// stored there.
			seatSn = no + seqsArr[j];//当前座位
			String filed = seqsArr[j];//单个座位字母
			
			if(no == -1){//第一行显示座位字母
				if(!filed.equals("&")){
					descText.setText(filed);
				}
			}else{//座位行
				
				if(!filed.equals("&")){
					
					boolean ifFind = false;
					// findSeat records which list held the seat: 0 selectable, 1 taken, 2 empty, 3
					// invalid. It stays -1 when no list has the seat, and then no case below
					// styles the cell.
					int findSeat = -1;//0正常 1stqs 2null 3invalid
					Seat seat = null;
					
					// The lists are searched in the same order they were filled in, and the
					// labelled block ends the search at the first list that holds the seat.
					search: {
						//去可选列表找
						if(seatsList != null){
							for(int k=0;k<seatsList.size();k++){
								Seat seat1 = seatsList.get(k);
								String sn = seat1.getSn();
								if(sn.equals(seatSn)){ //说明是可选
									seat = seat1;
									ifFind = true;
									findSeat = 0; 
								}
							}
						}
						if(ifFind == true) break search;
						//找已选择的
						if(stqsList != null){
							for(int k=0;k<stqsList.size();k++){
								Seat seat1 = stqsList.get(k);
								String sn = seat1.getSn();
								if(sn.equals(seatSn)){ //已被选择
									seat = seat1;
									ifFind = true;
									findSeat = 1; 
								}
							}
						}
						if(ifFind == true) break search;
						//找不可用的
						if(seatsnull != null){
							for(int k=0;k<seatsnull.size();k++){
								Seat seat1 = seatsnull.get(k);
								String sn = seat1.getSn();
								if(sn.equals(seatSn)){ //不可用
									seat = seat1;
									ifFind = true;
									findSeat = 2; 
								}
							}
						}
						if(ifFind == true) break search;
						
						//找过道
						if(invalids != null){
							for(int k=0;k<invalids.size();k++){
								Seat seat1 = invalids.get(k);
								String sn = seat1.getSn();
								if(sn.equals(seatSn)){ //过道
									seat = seat1;
									ifFind = true;
									findSeat = 3; 
								}
							}
						}
					}
					//处理可选座位
					switch(findSeat){
					case 0: //可选
						String price = seat.getPrice();
						// A price of exactly "0.00" gets the free background and no label. Any
						// other price is shown as its whole part, e.g. "128.50" becomes "￥128".
						if(price.equals("0.00")){
							iTem.setBackgroundResource(R.drawable.bg_seat_free);
						}else{
							
							int dbPrice = (int)Double.parseDouble(price);
							descText.setText("￥"+dbPrice);
							descText.setTextSize(8);
							descText.setTextColor(Color.WHITE);
							iTem.setBackgroundResource(R.drawable.bg_seat_select);
						}
						if(selectedSn != null){
							if(seatSn.equals(selectedSn)){
								descText.setText("");
								iTem.setBackgroundResource(R.drawable.bg_seat_selected);
							}
						}
						// The sn text stores "seat&price", which onClick splits to return both
						// values. Only selectable seats get this text and the click listener.
						snText.setText(seat.getSn()+"&"+seat.getPrice());
						iTem.setClickable(true);
						iTem.setOnClickListener(this);
						break;
					case 1: //已选择
						String sex = seat.getSex();
						iTem.setBackgroundResource(R.drawable.bg_seat_unselect);
						break;
					case 2: //不可用
						break;
					case 3://过道
						iTem.setBackgroundResource(R.drawable.bg_seat_passage);
					}																										
				}else{//过道位置显示行号
					// In seat rows, the cells for the "&" separators show the row number.
					descText.setText(""+no);
				}
			}			
			((LinearLayout)itemView).addView(iTem);
		}
		return itemView;
	}

	@Override
	public void onClick(View v) {
		((TextView)v.findViewWithTag("desc")).setText("");
		v.setBackgroundResource(R.drawable.bg_seat_selected);
		//点击座位：回传座位号和价格
		String sn_price = ((TextView)v.findViewWithTag("sn")).getText().toString().trim();
		String[] arr = sn_price.split("&");
		String sn = arr[0];
		String price = arr[1];
		Intent intent = new Intent(this,GoSelectSeat.class);
		intent.putExtra("sn", sn);
		intent.putExtra("price", price);
		// The caller receives the seat and price as the "sn" and "price" extras of the result, and
		// this screen then closes.
		setResult(RESULT_OK, intent);
		finish();	
	}

	
}
