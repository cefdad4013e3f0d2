/*
 * Shows one fare option of a flight in a dialog: a header with the fare name and price, and a list
 * of that fare's products, each with a name and an icon. The caller passes the listener to the
 * constructor, then sets flight data, fare type and title before the view is built, and
 * onCreateView reads them once. BasicAdapter builds each list row through defineItemView. A row's
 * icon is read from a file cache on external storage or, when that fails, fetched over HTTP by
 * ImageLoadTask, which then writes it to that cache. Tapping the price reports the fare type to
 * the listener unless the fare is sold out.
 */
package com.garbenia.booking.ui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.HttpClientUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener arrives only through the constructor. The no-argument constructor is for the
 * system, which recreates the dialog without listener or data; such a dialog closes itself.
 */
@SuppressLint("ValidFragment")
public class NewFlightDetailDialog extends DialogFragment implements
	BasicAdapter.ListItemViewProvider {
	
	/**
	 * Raw flight record, expected to hold fare01..fare03 prices and product01..product03 arrays,
	 * picked by fareType.
	 */
	private JSONObject flightDetail;
	private FareSelectListener listener;
	/**
	 * Selects which fare is shown: 0, 1 or 2. Any other value leaves the header texts unset and
	 * the list empty. Defaults to 0.
	 */
	private int fareType;
	
	private String title;
	
	/**
	 * Icons are requested from this endpoint with the image key as a query parameter.
	 */
	private String imageUrlBase = HttpClientUtil.BASEURL+"/GetImage";
	
	public NewFlightDetailDialog() {
	}
	
	public NewFlightDetailDialog(FareSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog without a listener could not report a selection, so it closes at once.
		if(listener == null){
			dismiss();
		}
	}
	
	/**
	 * Resolves the cache file for a key and returns null when the key's canonical path falls
	 * outside saveDir. For example, with saveDir "/sd/pic/" a key of "../x" resolves to "/sd/x"
	 * and yields null. saveDir must end with a separator because the key is appended directly. An
	 * IOException also yields null.
	 */
	private static File imageCacheFile(String saveDir, String imageKey) {
		File file = new File(saveDir + imageKey);
		try {
			String base = new File(saveDir).getCanonicalPath() + File.separator;
			if(file.getCanonicalPath().startsWith(base)){
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	@Override
	public View defineItemView(Object objItemData, View convertView,
			ViewGroup parent, String type) {
		
		// Each item is expected to be a JSONObject with "name" and "imagekey".
		JSONObject jsonObj = (JSONObject) objItemData;
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// A new row is inflated on every call, and convertView is not reused.
		final View itemView = inflater.inflate(R.layout.adpt_flight_detail_list, null);
		
		ImageView iconImg = (ImageView) itemView.findViewById(R.id.iv_product_icon);
        TextView nameText = (TextView) itemView.findViewById(R.id.tv_product_name);
        
        //set product name:
        try {
			// A missing name or image key throws JSONException, caught below, so the row is
			// returned with only what was set before the failure.
			nameText.setText(jsonObj.getString("name"));
			
			String imagekey = jsonObj.getString("imagekey");
			
			String saveDir = Environment.getExternalStorageDirectory() + "/9airApp/pic/";
			File saveFile = imageCacheFile(saveDir, imagekey);
			
			Bitmap bm = null;
			// A missing file, or one that decodes to null, falls through to the network fetch
			// below.
			if(saveFile != null && saveFile.exists()){
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(saveFile);
					bm = BitmapFactory.decodeStream(fis);
				} catch (Exception e3) {
					e3.printStackTrace();
				} finally {
					if(fis != null){
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			
			if(bm != null){
				iconImg.setImageBitmap(bm);
			} else {
				 String url = imageUrlBase + "?imagekey=" + imagekey;
				 // Parameter order matters: URL, target view, cache key, matching the indexes read
				 // in doInBackground.
				 new ImageLoadTask().execute(url, iconImg, imagekey);
			}
			
		} catch (Exception e2) {
			e2.printStackTrace();
			
		}
        
        return itemView;
	}
	
	/**
	 * Loads one icon off the UI thread, then on the UI thread shows it and stores it as PNG under
	 * its key.
	 */
	private class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		
        ImageView imageView;
        String imageKey;

        @Override
        protected Bitmap doInBackground(Object... params) {
            try {
                imageView = (ImageView) params[1];
                String url = params[0].toString();
                imageKey = params[2].toString();
                Bitmap bitmap = HttpClientUtil.loadImage(url, getActivity());
                return bitmap;
            } catch (Exception e) {
                // Any failure yields a null bitmap, which onPostExecute still passes to the view.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        	
        	String saveDir = Environment.getExternalStorageDirectory() + "/9airApp/pic/";
        	File dir = new File(saveDir);
        	if(!dir.exists()){
        		// Creates the cache folder on first write so the FileOutputStream below can open.
        		dir.mkdirs();
        	}
        	
        	File file = imageCacheFile(saveDir, imageKey);
        	if(file == null){
        		// Keys that resolve outside the folder are displayed but not cached.
        		return;
        	}
        	BufferedOutputStream bos = null;
        	try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// PNG is lossless, so the quality value 85 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, bos);   
				bos.flush(); 
        	} catch(Exception e) {
        		e.printStackTrace();
        	} finally {
        		if(bos != null){
        			try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
			}
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.dialog_flight_detail, null);
		
		// Removes the dialog's title bar, leaving the layout's own title view as the only heading.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ListView lv_product = (ListView) dialogView.findViewById(R.id.lv_product);
		TextView tv_fare_type = (TextView) dialogView.findViewById(R.id.tv_fare_type);
		TextView tv_fare_price = (TextView) dialogView.findViewById(R.id.tv_fare_price);
		View ib_return = dialogView.findViewById(R.id.ib_return);
		
		TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		
		//绑定事件-----------------------
		JSONArray products = null;
		
		//选择购买
		tv_fare_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sold-out label makes the price inert. The comparison uses the same text that
				// is set below when the fare equals 0.
				if(((TextView)v).getText().toString().trim().equals("售罄")){
					return;
				}
				// fareType is read at click time, so a later setFareType changes what is reported.
				listener.onFareSelected(fareType);
			}
		});
		
		//关闭对话框
		ib_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewFlightDetailDialog.this.getDialog().dismiss();
			}
		});
		
		try{
			if(flightDetail != null){
				Log.e("-----------------JSON=>", flightDetail.toString());
				//绑定数据
				tv_dialog_title.setText(this.title);
				// Each case maps the type to its label, price key and product key. For example,
				// type 1 uses fare02 and product02.
				switch(fareType){
				case 0:
					tv_fare_type.setText("无行李特惠");
					tv_fare_price.setText("￥" + flightDetail.getString("fare01"));
					// A price of 0 replaces the price text with the sold-out label and greys it
					// out. getInt throws if the value is not numeric, which skips the product
					// list.
					if(flightDetail.getInt("fare01") == 0){
						tv_fare_price.setText("售罄");
						tv_fare_price.setBackgroundColor(getResources().getColor(R.color.light_grey));
					}
					Object object01 = flightDetail.get("product01");
					// A product value that is not an array, such as JSON null or a string, leaves
					// the list empty. A missing key makes get throw, with the same result.
					if(object01 instanceof JSONArray){
						products = (JSONArray) object01;
					}
					break;
				case 1:
					tv_fare_type.setText("标准经济舱");
					tv_fare_price.setText("￥" + flightDetail.getString("fare02"));
					if(flightDetail.getInt("fare02") == 0){
						tv_fare_price.setText("售罄");
						tv_fare_price.setBackgroundColor(getResources().getColor(R.color.light_grey));
					}
					Object object02 = flightDetail.get("product02");
					if(object02 instanceof JSONArray){
						products = (JSONArray) object02;
					}
					break;
				case 2:
					tv_fare_type.setText("高端经济舱");
					tv_fare_price.setText("￥" + flightDetail.getString("fare03"));
					if(flightDetail.getInt("fare03") == 0){
						tv_fare_price.setText("售罄");
						tv_fare_price.setBackgroundColor(getResources().getColor(R.color.light_grey));
					}
					Object object03 = flightDetail.get("product03");
					if(object03 instanceof JSONArray){
						products = (JSONArray) object03;
					}
					break;
				}
			}
			
			if(products != null){
				
				// The dialog itself supplies the row views, so the adapter calls back into
				// defineItemView for each product.
				BasicAdapter ba = new BasicAdapter(NewFlightDetailDialog.this, products);
				lv_product.setAdapter(ba);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return dialogView;
	}
	
	public interface FareSelectListener{
		//选择某个票价时的回调
		public void onFareSelected(int fareType);
	}
	
	/**
	 * The setters must run before the view is created, because later calls do not refresh a dialog
	 * already shown.
	 */
	public void setFlightDetail(JSONObject flightDetail){
		this.flightDetail = flightDetail;
	}
	
	public void setFareType(int fareType){
		this.fareType = fareType;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
}
