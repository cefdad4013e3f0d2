/*
 * Lets a logged-in user change their password. On submit, the old, new and confirm fields each
 * must match the same pattern, and the new and confirm values must be equal. Then opwd and npwd
 * are posted through a BasicAsyncTask. On success the user sees a toast, and three seconds later a
 * Handler message opens LoginActivity and closes this screen. A field that fails the check gets a
 * hint written into its own text, and focusing the field clears it again. The focus listener and
 * checkPassword undo each other's changes to text, color and input type.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.login.LoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements View.OnFocusChangeListener, BasicAsyncTask.OnPostedJsonRsListener
{
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private Button submitButton;
	
	/**
	 * Target of the single request this screen sends.
	 */
	private String pwdModifyUrl = HttpClientUtil.BASEURL+"/pwdModify";
	
	/**
	 * The task is created without a method name, so the method argument is never checked. An
	 * errorcode reply shows errordesc and leaves the user on this screen. Any exception shows a
	 * failure toast.
	 */
	@Override
	public void handlePostedJsonRs(JSONObject result, String method) {
		try {
			if (!result.isNull("timeout"))
			{
				ViewTool.buildAlertDialog(this, "网络异常");
				return ;
			}else if (!result.isNull("errorcode"))
			{
				ViewTool.showToastMsg(this, result.getString("errordesc"));
			} else
			{
				ViewTool.showToastMsg(this, "密码修改成功， 请重新登录");
				//toast信息显示一段时间后跳转到登录页
				final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what == 100){
							Intent intent = new Intent(ModifyPwdActivity.this,LoginActivity.class);
							startActivity(intent);
							// finish() removes this screen, so Back from the login screen does not
							// return here.
							finish();
						}
					}
				};
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 100;
						handler.sendMessage(msg);
					}
				}, 3000);
			}
		} catch (Exception e) {
			ViewTool.showToastMsg(this, "密码修改失败");
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBarUtils.setAll(this, "修改密码");
		setContentView(R.layout.activity_modify_pwd);
		slidingMenu =  SlidingMenuTool.setSlidingMenu(this);
		
		oldPwdInput = (EditText) findViewById(R.id.modify_et_oldpwd);
		newPwdInput = (EditText) findViewById(R.id.modify_et_newpwd);
		confirmPwdInput = (EditText) findViewById(R.id.modify_et_newpwdagain);
		submitButton = (Button) findViewById(R.id.modify_btn_confirm);
		
		// The same listener serves all three fields; it resets whichever field gains focus.
		oldPwdInput.setOnFocusChangeListener(this);
		newPwdInput.setOnFocusChangeListener(this);
		confirmPwdInput.setOnFocusChangeListener(this);
		
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
						String oldPwd = oldPwdInput.getText().toString().trim();
						String newPwd = newPwdInput.getText().toString().trim();
						String confirmPwd = confirmPwdInput.getText().toString().trim();
						// Allows 8 to 20 letters, digits or underscores: "abc_1234" passes,
						// "abc1234" (7 characters) fails, and "abc-12345" fails because of the
						// hyphen.
						String reg = "^[A-Za-z_0-9]{8,20}$";
						// Fields are checked in order and the first failure stops the rest, so
						// only one field shows its hint at a time.
						if (!checkPassword(oldPwd, reg, oldPwdInput))
						{
							return;
						}
						if (!checkPassword(newPwd, reg, newPwdInput))
						{
							return;
						}
						if (!checkPassword(confirmPwd, reg, confirmPwdInput))
						{
							return;
						}
						// Equality is checked only after all three values are well formed.
						if(!newPwd.equals(confirmPwd))
						{
							ViewTool.showToastMsg(ModifyPwdActivity.this, "两次密码不一致");
							return;
						}
						Map<String, Object> paramsCon = ViewTool.getParamsCon();
						paramsCon.put("opwd",oldPwd);
						paramsCon.put("npwd",newPwd);
						BasicAsyncTask myAsyncTask = new BasicAsyncTask(ModifyPwdActivity.this);
						myAsyncTask.execute(pwdModifyUrl,paramsCon);
			}
		});
	}
	/**
	 * Runs only when a field gains focus; losing focus changes nothing. It wipes the field, which
	 * also removes any hint checkPassword wrote, sets black text, shows the keyboard and sets the
	 * input type.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		EditText et = (EditText) view;
		if (hasFocus)
		{
			et.setText("");
			et.setTextColor(Color.BLACK);
			InputMethodManager m = (InputMethodManager) getSystemService(ModifyPwdActivity.this.INPUT_METHOD_SERVICE);
			m.showSoftInput(et, 0);
			et.setTextSize(ViewTool.dip2px(this,ViewTool.dip2px(this,5)));
			et.setInputType(129);
		}
		
	}
	/**
	 * Empty input fails without running the regex. On failure the hint replaces the user's input
	 * and the field switches to plain text so the hint can be read. The hint itself does not match
	 * the pattern, so submitting again without refocusing the field fails again.
	 */
	private boolean checkPassword(String pwd, String reg, EditText et) {
		//判断密码是否符合格式
		boolean pass = false;
		if(TextUtils.isEmpty(pwd)){
			pass = false;
		}else{
			pass = pwd.matches(reg);
		}
		if (!pass)
		{
			et.setTextSize(ViewTool.dip2px(this,ViewTool.dip2px(this,3)));
			et.setText("密码至少8位,只能由字母数字或下划线组成");
			et.setTextColor(getResources().getColor(R.color.font_c_2));
			et.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		return pass;
	}
}
