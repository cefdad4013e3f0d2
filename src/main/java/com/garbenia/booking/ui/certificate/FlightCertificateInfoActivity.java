/*
 * Shows the flight certificates passed in as JSON in the launching intent's "certificate" extra,
 * one list row per Fltcer, and lets the user fetch the PDF for a row's ticket number. The inner
 * adapter sends download-button clicks back to the activity through OnItemClickListener. The row
 * position is stored as the button tag and is used to look up the same fltcerList the adapter
 * renders. On Lollipop and later the ticket number is handed to WatchPDFActivity. On older
 * versions, downloadPdf fetches the bytes and openPdf writes them to external storage and asks
 * another app to display them.
 */
package com.garbenia.booking.ui.certificate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.CertificateInfo;
import com.garbenia.booking.model.Fltcer;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.OnItemClickListener;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.http.Header;

public class FlightCertificateInfoActivity extends BaseActivity implements OnItemClickListener {

	private ListView listView;
	/**
	 * The same list object the adapter renders; itemClick indexes it by row position, so both must
	 * keep referring to one list.
	 */
	private List<Fltcer> fltcerList;
	private CertificateAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.flight_certificate_info);
		ActionBarUtils.setAll(this,"乘机证明");
		// slidingMenu is inherited from BaseActivity; it is not declared in this class.
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// initViews must run before loadCertificate, because loadCertificate sets the adapter on
		// listView, which is null until it is found.
		initViews();
		loadCertificate();
	}
	
	/**
	 * 加载乘机证明
	 */
	private void loadCertificate() {
		String certificate = getIntent().getStringExtra("certificate");
		// The intent must carry the "certificate" JSON extra; Gson yields null for a null string,
		// and getFltcer on the next line would then throw.
		CertificateInfo information = new Gson().fromJson(certificate, CertificateInfo.class);
		fltcerList = information.getFltcer();
		// won is one value for the whole response, not per row; the adapter uses it to decide how
		// every row's download button behaves.
		String won = information.getWon();
		adapter = new CertificateAdapter(this, fltcerList, won);
		// With the activity as the callback target, a download-button click in any row ends up in
		// itemClick.
		adapter.setOnInnerItemOnClickListener(this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化views
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.certificate_list);
	}

	@Override
	public void itemClick(View view) {
		// The tag is the row position set in getView; getView sets it only when won is "0", which
		// is also the only case where it attaches this click path.
		int position = (Integer) view.getTag();
		Fltcer fltcer = fltcerList.get(position);
		String etno = fltcer.getTicketno();
		switch (view.getId()) {
		case R.id.download_certificate:
			if(etno!=null){
				// WatchPDFActivity renders with PdfRenderer, which exists only from API 21; older
				// devices download here and hand the file to an external viewer instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					Intent intent=new Intent(FlightCertificateInfoActivity.this,WatchPDFActivity.class);
					intent.putExtra("etno", etno);
					startActivity(intent);
				}else{
					downloadPdf(etno);
				}
			}else{
				// A row without a ticket number has nothing to request, so only a short toast is
				// shown.
				Toast.makeText(this, "没有", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Binds each Fltcer to an item_certificate row and forwards download-button clicks to the
	 * listener from setOnInnerItemOnClickListener; that listener must be set before any click, or
	 * onClick throws a NullPointerException.
	 */
	private class CertificateAdapter extends BaseAdapter implements View.OnClickListener {

		private LayoutInflater inflater;
		private String won;
		private List<Fltcer> fltcerList;
		private OnItemClickListener onItemClickListener;
		
		private void setOnInnerItemOnClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		private CertificateAdapter(Context context, List<Fltcer> fltcerList, String won) {
			this.fltcerList = fltcerList;
			this.inflater = LayoutInflater.from(context);
			this.won = won;
		}
		
		@Override
		public int getCount() {
			return fltcerList.size();
		}

		@Override
		public Object getItem(int position) {
			return fltcerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows carry no other key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 定义一个变量，用来缓存一些控件
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and its child views are cached in a ViewHolder
			// tag once, and later calls reuse them through getTag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_certificate, null);
				viewHolder = new ViewHolder();
				viewHolder.routeText = (TextView) convertView.findViewById(R.id.route_certificate);
				viewHolder.flightNoText = (TextView) convertView.findViewById(R.id.flight_no_certificate);
				viewHolder.ticketNoText = (TextView) convertView.findViewById(R.id.ticket_certificate);
				viewHolder.departDateText = (TextView) convertView.findViewById(R.id.depart_date_certificate);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_certificate);
				viewHolder.airportText = (TextView) convertView.findViewById(R.id.airport_certificate);
				viewHolder.passengerNameText = (TextView) convertView.findViewById(R.id.passenger_name_certificate);
				viewHolder.passengerIdText = (TextView) convertView.findViewById(R.id.passenger_id_certificate);
				viewHolder.statusText = (TextView) convertView.findViewById(R.id.status_certificate);
				viewHolder.downloadButton = (Button) convertView.findViewById(R.id.download_certificate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Fltcer fltcer = fltcerList.get(position);
			// Origin and destination cities are joined with a hyphen, e.g. "A" and "B" show as
			// "A-B".
			viewHolder.routeText.setText(fltcer.getOricity() + "-" + fltcer.getDestcity());
			viewHolder.flightNoText.setText(fltcer.getFlightno());
			viewHolder.ticketNoText.setText(fltcer.getTicketno());
			viewHolder.departDateText.setText(fltcer.getOridate());
			// Departure and arrival times each go through DateUtils.formatHourAndMinute and are
			// joined with a hyphen.
			viewHolder.timeText.setText(DateUtils.formatHourAndMinute(fltcer.getOritime()) + "-" 
					+ DateUtils.formatHourAndMinute(fltcer.getDesttime()));
			viewHolder.airportText.setText(fltcer.getOriapt() + "/" + fltcer.getDestapt());
			viewHolder.passengerNameText.setText(fltcer.getPsgname());
			viewHolder.passengerIdText.setText(fltcer.getPsgidno());
			viewHolder.statusText.setText(getStatusText(fltcer.getOetst()));
			// won decides the button: "0" attaches this listener and stores the position as the
			// tag, "1" hides the button, and "2" replaces its text with a notice that returned or
			// diverted flights get no certificate. Any other value gets no listener or tag from
			// this call.
			if("0".equals(won)) {
				viewHolder.downloadButton.setOnClickListener(this);
				viewHolder.downloadButton.setTag(position);
			}
			if("1".equals(won)) {
				viewHolder.downloadButton.setVisibility(View.GONE);
			}
			if("2".equals(won)) {
				viewHolder.downloadButton.setText("返航、备降无法开具乘机证明");
			}
			return convertView;
		}
		
		/**
		 * Maps ticket status codes O, C, F and L to not checked in, checked in, boarded and
		 * locked; null or any other code gives an empty string.
		 */
		private String getStatusText(String oetst) {
			if("O".equals(oetst)) {
				return "未值机";
			}
			if("C".equals(oetst)) {
				return "已值机";
			}
			if("F".equals(oetst)) {
				return "已登机";
			}
			if("L".equals(oetst)) {
				return "已锁定";
			}
			return "";
		}

		private class ViewHolder {
			private TextView routeText;
			private TextView flightNoText;
			private TextView ticketNoText;
			private TextView departDateText;
			private TextView timeText;
			private TextView airportText;
			private TextView passengerNameText;
			private TextView passengerIdText;
			private TextView statusText;
			private Button downloadButton;
		}

		/**
		 * The clicked view is the download button carrying its position tag, which itemClick reads
		 * back.
		 */
		@Override
		public void onClick(View v) {
			onItemClickListener.itemClick(v);
		}
	}
	
	/**
	 * 下载pdf文件到本地
	 */
	private void downloadPdf(String etNo){
		// Declared final so both response callbacks can dismiss the same mask.
		final ProgressDialog progressDialog;
		RequestParams params = new RequestParams();
		params.put("etNo", etNo);
		// The mask is shown before the request and dismissed in both onSuccess and onFailure.
		progressDialog = ViewTool.showLayerMask(this);
		AsyncHttpUtils.get("/downloadFltCertificate", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				progressDialog.dismiss();
				// The whole response body is treated as the PDF file content.
				openPdf(bytes);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				progressDialog.dismiss();
				throwable.printStackTrace();
				Toast.makeText(FlightCertificateInfoActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onRetry(int progress) { }
			
			@Override
			public void onStart() {
				Log.e("WJ", "开始获取pdf》》");
			}
		});
	}
	
	/**
	 * 以pdf形式打开
	 */
	private void openPdf(byte[] bytes){
		// Both streams start null so that the finally block closes only what was actually opened.
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try { 
            String storageState = Environment.getExternalStorageState(); 
            // If external storage is not mounted, nothing is written or opened and no message is
            // shown.
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                // Every download overwrites the same certificate.pdf in a garbenia folder at the
                // storage root.
                String fileName = Environment.getExternalStorageDirectory()+"/garbenia/certificate.pdf"; 
                File file = new File(fileName); 
                // The result of mkdirs is not checked; if the folder cannot be created,
                // FileOutputStream throws and the catch shows the failure toast.
                if(!file.getParentFile().exists()){ 
                    file.getParentFile().mkdirs(); 
                } 
				fos = new FileOutputStream(file); 
                bos = new BufferedOutputStream(fos); 
                bos.write(bytes);
                // Asks any installed app that handles application/pdf to show the file through a
                // file Uri; if none exists, startActivity throws and the catch shows the toast.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                startActivity(intent);
            }
        } catch (Exception e) { 
        	e.printStackTrace();
			Toast.makeText(FlightCertificateInfoActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
        } finally{ 
            // bos is closed before fos, because closing bos flushes its buffer into fos.
            try { 
                if(bos != null){ 
                    bos.close(); 
                } 
                if( fos != null){ 
                    fos.close(); 
                } 
            } catch (Exception e) { 
                System.out.println(e.getMessage()); 
                e.printStackTrace(); 
            } 
        }
	}
	
	
}
