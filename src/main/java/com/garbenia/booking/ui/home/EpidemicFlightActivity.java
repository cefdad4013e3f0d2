/*
 * Lists the flight segments passed in by the previous screen and lets the user pick one to
 * declare. onCreate reads four intent extras and parses dataString into FlightItem objects. A
 * BasicAdapter calls back into defineItemView for each row, and any declare URLs are shown as
 * links in a WebView. Tapping a row whose status is 0 posts the saved id number, flight number and
 * date, plus that row's destination airport, to the query URL. handlePostedJsonRs then opens
 * EpidemicDeclareActivity with the returned data and closes this screen.
 */
package com.garbenia.booking.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EpidemicFlightActivity extends BaseActivity implements
		BasicAdapter.ListItemViewProvider, AdapterView.OnItemClickListener, BasicAsyncTask.OnPostedJsonRsListener {
	private ListView listView;
	private TextView timeView;
	/**
	 * Filled once in onCreate and read by the adapter, by showDeclareLinks and, through
	 * adapter.getItem, by onItemClick.
	 */
	private List<FlightItem> flights;
	private Adapter adapter;
	/**
	 * Intent extras from EpidemicInfoActivity; timeString is shown in the header and, with
	 * creditCardString and fltNumString, is resent unchanged in the row-click request.
	 */
	private String dataString,timeString,creditCardString,fltNumString;
	private String queryUrl=ApiConfig.url("http://203.0.113.26:8001/pss-dcs-adapter-consumer-dev/thirdpart/epidemic/healthcard/ncov/query");
	/**
	 * Target type for fastjson, which fills these public fields from the JSON keys of the same
	 * names; status holds a numeric string.
	 */
	public static class FlightItem {
		public String departDate;
		public String arriveDate;
		public String departTime;
		public String arriveTime;
		public String destApt;
		public String flightNo;
		public String title;
		public String declareUrl;
		public String status;
	}
	public EpidemicFlightActivity() {
		String pricesUrl = HttpClientUtil.BASEURL + "/GetPrices";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_epidemic_flight);
		/* 初始化actionBar */
		ActionBarUtils.setAll(this, "疫情防控");
		Intent intent=getIntent();
		dataString=intent.getStringExtra("dataString");
		timeString=intent.getStringExtra("timeString");
		creditCardString=intent.getStringExtra("creditCardString");
		fltNumString=intent.getStringExtra("fltNumString");
		listView = (ListView) findViewById(R.id.epidemic_flight_listview);
		listView.setOnItemClickListener(this);
		timeView= (TextView) findViewById(R.id.epidemic_flight_time);
		timeView.setText(timeString);
		flights = new ArrayList<FlightItem>();
		// dataString must hold a JSON array; it is parsed, re-serialised and parsed again into
		// FlightItem, replacing the empty list created just above.
		flights=com.alibaba.fastjson.JSON.parseArray(com.alibaba.fastjson.JSON.parseArray(dataString).toJSONString(),FlightItem.class
       );
		adapter = new BasicAdapter(this, flights);
		listView.setAdapter((ListAdapter) adapter);
		showDeclareLinks();
	}
	@Override
	public View defineItemView(Object o, View convertView, ViewGroup parent,
			String type) {
		FlightItem fic = (FlightItem) o;
		// A new row view is inflated on every call, so convertView is never reused.
		convertView = getLayoutInflater().inflate(
				R.layout.item_epidemic_flight, null);
		TextView departDate=(TextView) convertView.findViewById(R.id.epidemic_epidemic_flight_detail_depart_date);
		TextView departTime=(TextView) convertView.findViewById(R.id.epidemic_epidemic_flight_detail_depart_time);
		TextView flightNo=(TextView) convertView.findViewById(R.id.epidemic_epidemic_flight_detail_flightNo);
		TextView arriveDate=(TextView) convertView.findViewById(R.id.epidemic_epidemic_flight_detail_arrive_date);
		TextView arriveTime=(TextView) convertView.findViewById(R.id.epidemic_epidemic_flight_detail_arrive_time);
		TextView title=(TextView) convertView.findViewById(R.id.epidemic_epidemic_flight_detail_title);
		TextView status=(TextView) convertView.findViewById(R.id.epidemic_flight_status);
		// Each field is split on spaces, with the date taken from before the first space and the
		// time from after it, so a value with no space leaves index 1 missing and throws
		// ArrayIndexOutOfBoundsException.
		String[] departDateString=fic.departDate.split(" ");
		String[] departTimeString=fic.departTime.split(" ");
		String[] arriveDateString=fic.arriveDate.split(" ");
		String[] arriveTimeString=fic.arriveTime.split(" ");
		
		departDate.setText(departDateString[0]);
		departTime.setText(departTimeString[1]);
		flightNo.setText(fic.flightNo);
		arriveDate.setText(arriveDateString[0]);
		arriveTime.setText(arriveTimeString[1]);
		title.setText(fic.title);
		Log.e("EF", "*******************"+fic.status);
		// status must parse as an integer; any value other than 0, 1 or 2 keeps the layout's
		// default text and colour.
		switch (Integer.parseInt(fic.status)) {
		case 0:
			status.setTextColor(Color.parseColor("#FF8C00"));
			status.setText("待申报");
			break;
		case 1:
			status.setTextColor(Color.parseColor("#FF0000"));
			status.setText("已申报");
			break;
		case 2:
			status.setTextColor(Color.parseColor("#FF0000"));
			status.setText("航班已关闭");
			break;
		default:
			break;
		}
		return convertView;
	}
	private void showDeclareLinks() {
		//申报链接
		String hrefString="";
		// Each flight with a non-empty declareUrl is prepended, so the last flight's link ends up
		// first; with none, the WebView loads an empty page.
		for (int i = 0; i < flights.size(); i++) {
			FlightItem fi=flights.get(i);
			if (fi.declareUrl.length()!=0) {
				hrefString=""+"\"<span>\""+fi.title+"申报链接：\"</span>\n<a href='\""+fi.declareUrl+"\"'>\""+fi.declareUrl+"\"</a>\""+"\n"
						+hrefString;
			}
		}
		Log.e("EF", ">>>>>>>>>>>>>>>>>>"+hrefString);
		WebView webView = (WebView) this.findViewById(R.id.epidemic_web);
		// Every navigation, including a tap on a generated link, goes to an ACTION_VIEW intent;
		// returning true stops the WebView loading the page itself.
		webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                Uri uri = Uri.parse(url);   
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                EpidemicFlightActivity.this.startActivity(intent);        
                return true;  
            }  
			
		});
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
		webView.setVerticalScrollBarEnabled(true); //垂直显示滚动条
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setSupportZoom(true);//让webview可以缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);//可用JS
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.loadDataWithBaseURL(null, hrefString, "text/html", "utf-8", null);

	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Only status 0 sends a request; rows with status 1 or 2 ignore the tap.
		FlightItem fi = (FlightItem) adapter.getItem(position);
		switch (Integer.parseInt(fi.status)) {
		case 0:
			Map<String, Object> params=ViewTool.getParamsCon();
			params.put("creditCard",creditCardString);
			params.put("fltNum",fltNumString);
			params.put("deptDate",timeString);
			// destApt is the only value taken from the tapped row; the rest come from the previous
			// screen's extras.
			params.put("destApt", fi.destApt);
			Log.e("EF", "+++++++++++++++++++"+params);
			new BasicAsyncTask(this, "add").execute(queryUrl, params);
			break;
		case 1:
			
			break;
		case 2:
			
			break;

		default:
			break;
		}
	}
	@Override
	public void handlePostedJsonRs(JSONObject json, String op) {
		try {
		// A non-null timeout key marks a failed request and stops processing before status is
		// read.
		if(!json.isNull("timeout")){
			ViewTool.buildAlertDialog(this,
					"网络异常");
			return;
		}
		// status arrives as a string; a missing or non-numeric value throws and falls to the
		// catch, which shows a generic toast.
		int status=Integer.parseInt(json.getString("status"));
		if(status==200){
		    	Log.e("EF", "================"+json.getString("data"));
				Intent intent=new Intent(this,EpidemicDeclareActivity.class);
				intent.putExtra("postString", json.getString("data"));
				startActivity(intent);
				// Finishing here means Back from the declare screen skips this list.
				finish();
			}else{
				ViewTool.showToastMsg(this, json.getString("msg"));
			}
		}catch (Exception e) {
			Log.e("EF", "handlePostedJsonRs", e);
			ViewTool.showToastMsg(this, "数据异常");
		}
	}
	
}
