/*
 * Verifies a ticket. It loads a captcha image on start and on each tap of the image, checks the
 * ticket number, names and captcha typed in, posts them to the check service, and opens
 * CheckTicketInfo with the raw reply. The progressDialog field is shared by the captcha load and
 * the ticket request; each callback dismisses it and sets it to null.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

import java.util.Map;

import org.json.JSONObject;

public class TicketCheckActivity extends BaseActivity implements View.OnClickListener,BasicAsyncTask.OnPostedJsonRsListener{

	private ImageView captchaImage;
	
	private EditText checkCodeInput,surnameInput,nameInput,ticketNoInput;
	private Button submitButton;
	
	/**
	 * Mask for whichever request is running; starting a new request replaces it.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticketcheck);

		ActionBarUtils.setAll(this, "机票验真");
		
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		
		ticketNoInput = (EditText)findViewById(R.id.ticketNoInput);
		surnameInput = (EditText)findViewById(R.id.surnameInput);
		nameInput = (EditText)findViewById(R.id.nameInput);
		checkCodeInput = (EditText) findViewById(R.id.checkCodeInput);
		captchaImage = (ImageView) findViewById(R.id.captchaImage);
		submitButton = (Button)findViewById(R.id.submitButton);
		
		captchaImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		
		String checkPicURL = HttpClientUtil.BASEURL+"/GetRandomImage";
		progressDialog = ViewTool.showLayerMask(this);
		// Only the URL is needed, since CaptchaLoader reads nothing but params[0].
		new CaptchaLoader().execute(checkPicURL);
	}
	
	@Override
	public void handlePostedJsonRs(JSONObject json, String tag) {
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		try {
			// A "timeout" key in the reply, or any failure while reading it, shows the error
			// alert.
			if (!json.isNull("timeout")) {
				ViewTool.buildAlertDialog(this, "获取机票信息出错");
				return;
			}
		
			if (json.isNull("errorcode")) {

				Intent intent = new Intent(TicketCheckActivity.this,CheckTicketInfo.class);
				// The whole reply is passed on as a JSON string under "data".
				intent.putExtra("data", json.toString());
				startActivity(intent);
			} else {
				ViewTool.showToastMsg(this, json.getString("errordesc"));
			}
		} catch (Exception e) {
			ViewTool.buildAlertDialog(this, "获取机票信息出错");
		}
	}
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.submitButton) {
			String ticketNo = ticketNoInput.getText().toString().trim();
			// Three digits, a hyphen and ten digits, as in the hint.
			if (ticketNo.matches("^[0-9]{3}-[0-9]{10}$") == false) {
				ViewTool.showToastMsg(this, "请输入正确的电子票号，如902-0123456789");
				return;
			}
			
			String surname = surnameInput.getText().toString().trim().toUpperCase();
			String name = nameInput.getText().toString().trim().toUpperCase();
			if (TextUtils.isEmpty(surname)
					|| TextUtils.isEmpty(name)) {
				ViewTool.showToastMsg(this, "旅客姓名不能为空");
				return;
			}
			
			String checkCode = checkCodeInput.getText().toString().trim();
			if (TextUtils.isEmpty(checkCode)) {
				ViewTool.showToastMsg(this, "验证码不能为空");
				return;
			}
			
			String url = HttpClientUtil.BASEURL+"/CheckTicket";
			Map<String, Object> paramsCon = ViewTool.getParamsCon();
			paramsCon.put("ticketno", ticketNo);
			paramsCon.put("checknum", checkCode);//验证码
			
			// If either name holds a Latin letter, the two are joined with "/", so "ZHANG" and
			// "SAN" give "ZHANG/SAN". Names with no Latin letter are joined directly, so "张" and
			// "三" give "张三". Both names were upper-cased above.
			if (surname.matches(".*[a-zA-Z]+.*") ||
					name.matches(".*[a-zA-Z]+.*")) { //英文姓名
				paramsCon.put("travelno", surname+"/"+name);
			}else{
				paramsCon.put("travelno", surname+name);
			}
			progressDialog = ViewTool.showLayerMask(this);
			new BasicAsyncTask(TicketCheckActivity.this).execute(url,paramsCon);
		}
			
		// Tapping the image loads a new captcha; CaptchaLoader does not read the image view passed
		// along with the URL.
		if (id == R.id.captchaImage) {
			String checkPicURL = HttpClientUtil.BASEURL+"/GetRandomImage";
			progressDialog = ViewTool.showLayerMask(this);
			new CaptchaLoader().execute(checkPicURL,captchaImage);
		}
	}
	
	private class CaptchaLoader extends AsyncTask<Object, Void, Bitmap> {
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			// After a failed load the result is null, which clears the image.
			captchaImage.setImageBitmap(result);
		}
		
		@Override 
		protected Bitmap doInBackground(Object... params) {
			
			// Any exception while loading yields null instead of a bitmap.
			try {
				return HttpClientUtil.loadImage(params[0].toString(),TicketCheckActivity.this);
			} catch (Exception e) { // 服务器异常
				return null;
			}
		}
		
	}
	
}
