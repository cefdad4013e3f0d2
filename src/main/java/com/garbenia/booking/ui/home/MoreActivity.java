/*
 * Shows a menu of service tiles whose click handler routes each tile id to another screen, clears
 * the login session, or starts a location request. For the ride tile, clickOnImage builds a
 * location client with a listener, shows a mask and starts scanning. On the first GPS, network or
 * offline fix, the listener stops the client, drops the mask and opens a web page whose query
 * carries the coordinates and the current time. The client, listener and mask are fields shared by
 * the click handler, the listener and onDestroy, which unregisters and stops any client still
 * present.
 */
package com.garbenia.booking.ui.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.BxListActivity;
import com.garbenia.booking.ui.ShareThroughtScan;
import com.garbenia.booking.ui.WRegisterActivity;
import com.garbenia.booking.ui.WebViewActivity;
import com.garbenia.booking.ui.login.LoginActivity;

public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		
    	ActionBarUtils.setAll(MoreActivity.this,"更多服务");
		
		slidingMenu = SlidingMenuTool.setSlidingMenu(MoreActivity.this);
	}

	@Override
	protected void onDestroy() {
		// A client exists only after the ride tile has been tapped; stopping it here keeps
		// scanning and callbacks from outliving the screen when the user leaves before a fix
		// arrives.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Receives the tile clicks; the branch is chosen by the clicked view's id, and any id not
	 * listed does nothing.
	 */
	public void clickOnImage(View v) {
		switch (v.getId()) {
		case R.id.baseifno:
			startActivity(new Intent(MoreActivity.this,WRegisterActivity.class));
			break;
		case R.id.bxinfo:
			startActivity(new Intent(MoreActivity.this,BxListActivity.class));
			break;
		case R.id.bxapply:
			startActivity(new Intent(MoreActivity.this,ShareThroughtScan.class));
			break;
		case R.id.rjinfo:
			exitToMain();
			break;
		case R.id.about9yundong:
			// The rules address and its heading travel to the shared web view screen as the
			// linkurl and title extras.
			String linkurl=ApiConfig.TRANSPORT_RULES_URL;
			      Intent qqintent = new Intent(MoreActivity.this,
			    WebViewActivity.class);
			    qqintent.putExtra("title", "运输规定");
			    qqintent.putExtra("linkurl", linkurl);
			    startActivity(qqintent);
			break;
		case R.id.mymessage:
			startActivity(new Intent(MoreActivity.this,About9Air.class));
			break;
		case R.id.dididache:
			// 定位完成后在回调中打开打车页面
			locationClient = new LocationClient(getApplicationContext());
			locationListener = new BaiduLocationListener();
			locationClient.registerLocationListener(locationListener);
			LocationClientOption option=new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// The client reports every 1000 ms until stopped; the listener stops it after the
			// first valid fix, so the ride page opens once.
			option.setScanSpan(1000);
			// Coordinates are asked for in the gcj02 system, and the address is requested along
			// with the fix, though the listener reads only latitude and longitude.
			option.setCoorType("gcj02");
			option.setIsNeedAddress(true);
			locationClient.setLocOption(option);
			// Kept in a field so the listener can dismiss it once a valid fix lands.
			progressDialog=ViewTool.showLayerMask(MoreActivity.this);
			locationClient.start();
			
			
			break;
		case R.id.registylogin:
			// Logging out empties the shared session id, then sets needlogin and removes tck in
			// the private login preferences; commit writes synchronously, so the change is stored
			// before the login screen is started.
			HttpClientUtil.sessionId="";
			SharedPreferences logininfo=getSharedPreferences("login", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor=logininfo.edit();
			editor.putBoolean("needlogin", true);
			editor.remove("tck");
			editor.commit();
			Intent regist=new Intent(MoreActivity.this, LoginActivity.class);
			startActivity(regist);
			break;

		default:
			break;
		}
	}

	private ProgressDialog progressDialog = null;
	/**
	 * Both coordinates stay zero until a location callback stores a fix.
	 */
	private double latitude=0;
	private double longitude=0;
	private LocationClient locationClient = null;
	private BaiduLocationListener locationListener = null;

	/**
	 * Null and failed results are ignored, leaving the client scanning and the mask up until a real fix
	 * arrives.
	 */
	class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation l) {
			if (l != null && (l.getLocType() == BDLocation.TypeGpsLocation
					|| l.getLocType() == BDLocation.TypeNetWorkLocation
					|| l.getLocType() == BDLocation.TypeOffLineLocation)) {
				
				// The fix is copied into the fields before the client is stopped, and the page
				// query below is built from these fields.
				latitude = l.getLatitude();
				longitude = l.getLongitude();
				locationClient.unRegisterLocationListener(locationListener);
				locationClient.stop();
				if(progressDialog != null){   
		            progressDialog.dismiss();   
		            progressDialog = null;   
		        } 
				// The query carries the fix and the current epoch milliseconds as scheduletime,
				// e.g. a fix at 31.2, 121.5 gives fromlat=31.2&fromlng=121.5.
				String requestdidiUrl="http://webapp.diditaxi.com.cn/?channel=1324&maptype=wgs84&fromlat="+latitude+"&fromlng="+longitude+"&scheduletime="+System.currentTimeMillis();
				Intent qqintent = new Intent(MoreActivity.this,
					    WebViewActivity.class);
					    qqintent.putExtra("title", "滴滴打车");
					    qqintent.putExtra("linkurl", requestdidiUrl);
					    MoreActivity.this.startActivity(qqintent);
				
			}
		}
	}
	
	public MoreActivity() {
		new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
	}
	
}
