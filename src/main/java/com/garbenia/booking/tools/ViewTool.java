/*
 * Holds shared UI helpers for the booking screens: a static table that turns server codes into
 * display labels, density conversions, dialog and toast shortcuts, and a way to size a ListView to
 * its full content. The Gson instance and the request-parameter map are single static objects
 * created on first use and handed to every caller. A map obtained from getParamsCon therefore
 * stays valid only until the next call clears it.
 */
package com.garbenia.booking.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;

import java.util.HashMap;
import java.util.Map;

public class ViewTool {
	/**
	 * Keys are server codes (document types, passenger types, sex, cabin products, order states)
	 * mapped to display labels. The exception is the cancellation-reason group, where the label is
	 * the key and an Integer is the value. An unknown key yields null, so callers that call
	 * toString on the result need a matching entry.
	 */
	public static Map<String, Object> constants = new HashMap<String, Object>();
	static {
		constants.put("NI", "身份证");
		constants.put("PP", "护照");
		constants.put("MI", "军官证");
		constants.put("HK", "港澳通行证");
		constants.put("OR", "回乡证");
		constants.put("TW", "台胞证");
		constants.put("JG", "警官证");
		constants.put("SE", "国际海员证");
		constants.put("SX", "港澳台居民居住证");
		constants.put("RP", "外国人永久居留身份证");
		// The empty code and OT share the same label, so a blank document type still gets a label.
		constants.put("", "其他");
		constants.put("OT", "其他");
		constants.put("TT", "往来台湾通行证");
		constants.put("LX", "部队离退休证");
		constants.put("SH", "士兵证");
		constants.put("KF", "空服员证件");
		constants.put("WQ", "外侨证");
		constants.put("WC", "外国人出入证");

		constants.put("ADT", "成人");
		constants.put("CHD", "儿童");
		constants.put("INF", "婴儿");

		constants.put("M", "男");
		constants.put("F", "女");

		constants.put("航班取消", 0x1);
		constants.put("航班延误", 0x02);
		constants.put("航班改期", 0x3);
		constants.put("因病取消", 0x4);
		constants.put("其它原因", 0x5);

		constants.put("01", "无行李特惠");
		constants.put("02", "标准经济舱");
		constants.put("03", "高端经济舱");
		
		constants.put("1", "未支付");
		constants.put("2", "已支付");
		constants.put("3", "已出票");
		// Codes 4 and 5 show the same label.
		constants.put("4", "财务审核");
		constants.put("5", "财务审核");
		constants.put("6", "已退票");
		constants.put("A", "无效");
		constants.put("7", "退票审核");
		constants.put("U", "已锁定");
	}

	private static Gson gson;
	private static Map<String, Object>map;
	
	public static void buildAlertDialog(Activity activity,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Divides by display density and adds 0.5 before truncating, which rounds to the nearest whole
	 * unit for non-negative input; at density 2.0, 75 px gives 37.5 + 0.5 = 38.
	 */
	public static int px2dip(Context context,float pxValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(pxValue/scale+0.5f);
	}
	
	/**
	 * Same rounding in the other direction: 10 dip at density 1.5 gives 15.0 + 0.5, truncated to
	 * 15.
	 */
	public static int dip2px(Context context,float dipValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale+0.5f);
	}
	
	/**
	 * Created on the first call and reused afterwards by every caller.
	 */
	public static Gson getGsonInstance(){
		if(gson == null){
			gson = new Gson();
		}
		return gson;
	}
	
	/**
	 * Returns the one shared map, emptied on each call. Anything a previous caller put in it is
	 * lost, so a caller must finish using its contents before anyone calls this again.
	 */
	public static Map<String, Object> getParamsCon(){
		if(map == null){
			map = new HashMap<String, Object>();
		}
		map.clear();
		return map;
	}
	
	/**
	 * Returns true when the flag was never saved, so a fresh install counts as needing login.
	 */
	public static boolean needLogined(Activity activity){
		SharedPreferences sp = activity.getSharedPreferences("login",Context.MODE_PRIVATE);
		return sp.getBoolean("needlogin", true);
	}
	
	/**
	 * Sets the list's height to the sum of every row's measured height plus one divider between
	 * each pair of rows, so all rows fit without the list scrolling. For example, three 40 px rows
	 * with a 1 px divider give 120 + 2 = 122. Does nothing if no adapter is set.
	 */
	public static void setListViewHeight(ListView listView){
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null){
			return ;
		}
		int totalHeight = 0;
		for(int i=0;i<listAdapter.getCount();i++){
			// Each row is built fresh, with no recycled view, just to be measured.
			View view = listAdapter.getView(i, null, listView);
			view.measure(0, 0);
			totalHeight+=view.getMeasuredHeight();
		}
		LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * Shows a modal progress dialog with the app's progress layout; the caller keeps the returned
	 * dialog and must dismiss it.
	 */
	public static ProgressDialog showLayerMask(Activity activity){
		ProgressDialog dialog = new ProgressDialog(activity, 2);
		dialog.show();
		// Set after show() so that it replaces the content the dialog installs when it is first
		// shown.
		dialog.setContentView(R.layout.progress);
		return dialog;
	}
	public static void showToastMsg(Activity activity,String msgObj) {
		Toast.makeText(activity, msgObj, 0).show();
	}
	/**
	 * Shows the fixed data-parsing-error message.
	 */
	public static void showToastMsg(Activity activity) {
		String msgObj = "解析数据出错";
		Toast.makeText(activity, msgObj, 0).show();
	}

}
