/*
 * Runs one HttpClientUtil.queryJsonRs request off the UI thread and returns the JSON result,
 * together with sflag, to the listener on the UI thread. The int flag selects the call form: 0
 * passes an optional Map, 1 passes a String second argument, and any other value makes no request.
 * The listener is also cast to Activity for the query, so it must be an Activity.
 */
package com.garbenia.booking.tools;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

/**异步处理类
 * 耗时操作代码实现 doInBackground（调用HttpClientUtil.queryJsonRs()）
 * 操作后界面ui组件传递代码实现 onPostExecute
 *
 */
public class BasicAsyncTask  extends AsyncTask<Object, Void, JSONObject>{
	//回调监听接口
	private OnPostedJsonRsListener listener = null;
	public interface OnPostedJsonRsListener{
		/**
		 * 获取服务器端返回数据，处理UI组件显示逻辑
		 * @param jrs
		 * @param sflag
		 */
		public void handlePostedJsonRs(JSONObject jrs, String sflag);
	}
	//标志变量
	private int flag=0;
	private String sflag="";
	private Activity ctx = null;
	
	public BasicAsyncTask(OnPostedJsonRsListener listener) {
		this.listener = listener;
	}
	public BasicAsyncTask(OnPostedJsonRsListener listener,String sflag){
		this.listener = listener;
		this.sflag=sflag;
	}
	public BasicAsyncTask(OnPostedJsonRsListener listener,int flag){
		this.listener = listener;
		this.flag=flag;
	}
	public BasicAsyncTask(OnPostedJsonRsListener listener,int flag,String sflag){
		this.listener = listener;
		this.flag=flag;
		this.sflag=sflag;
	}
	
	@Override
	protected JSONObject doInBackground(Object... p) {
		JSONObject jo=null;
		// p[0] is always the URL. For flag 0, p[1] is an optional Map; for flag 1, p[1] is a
		// required String.
		String url = (String)p[0];
		if(flag==0){
			jo = HttpClientUtil.queryJsonRs(url, p.length>1? (Map<String, String>)p[1]:null, (Activity)listener);
		}else if(flag==1){
			jo = HttpClientUtil.queryJsonRs(url, (String)p[1], (Activity)listener);
		}
		return jo;
	}
	protected void onPostExecute(JSONObject jrs) {
		// On a null result the listener is not called, so a failed or skipped request produces no
		// callback.
		if(jrs==null){
			return;
		}
		listener.handlePostedJsonRs(jrs, sflag);
	}
}
