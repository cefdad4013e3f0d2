/*
 * Shows the login form and keeps the user name and remember flag in the private "login"
 * preferences. The login button posts uid, pwd and op=lg through LoginTask. On success the
 * returned "tck" is stored, needlogin is cleared, and the activity finishes with RESULT_OK. On
 * failure tck is removed, needlogin is set, and the server's errordesc is shown. The
 * forgot-password link opens ModifyPwdFragment, whose submit comes back through onPasswordSubmit
 * and handlePostedJsonRs under the "findPwd" marker, and the register link starts an activity
 * whose returned name and password trigger an automatic login.
 */
package com.garbenia.booking.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.ModifyPwdFragment;
import com.garbenia.booking.ui.WRegisterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: 登录
 * 
 */
public class LoginActivity extends BaseActivity implements
		ModifyPwdFragment.OnPasswordSubmitListener,
		BasicAsyncTask.OnPostedJsonRsListener {

	private EditText userNameEdit;
	private EditText passwordEdit;
	private CheckBox rememberCheckBox;
	private Button loginButton;
	private TextView messageView;
	private TextView registerLink;
	private TextView forgotPwdLink;
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;
	private ModifyPwdFragment pwdFragment;
	/**
	 * Built once per instance from HttpClientUtil.BASEURL, so every login request goes to the same
	 * endpoint.
	 */
	private final String loginUrl = HttpClientUtil.BASEURL + "/Login";

	private static Long currentTime = 0L;

	@Override
	public void handlePostedJsonRs(JSONObject rs, String marker) {

		// Only a "findPwd" reply with a null errorcode counts as success and closes the dialog.
		// Any reply with an errorcode shows its errordesc, and a reply with neither does nothing.
		if (marker.equals("findPwd") && rs.isNull("errorcode")) {
			Toast.makeText(this, "密码修改成功,请牢记!", Toast.LENGTH_SHORT).show();
			pwdFragment.dismiss();
		} else if (!rs.isNull("errorcode")) {
			Toast.makeText(this, rs.optString("errordesc"),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent backIntent) {

		// requestCode is not checked, so any result with RESULT_OK is read this way; the only
		// request this class starts is registration, with code 250.
		if (resultCode == RESULT_OK) {
			String name = backIntent.getStringExtra("name");
			String pwd = backIntent.getStringExtra("pwd");
			userNameEdit.setText(name);
			passwordEdit.setText(pwd);

			// log in automatically a few seconds after registration
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The runnable sends message 100 after the delay, and this click replays the
					// login button's listener with the name and password just filled in.
					if (msg.what == 100) {
						loginButton.performClick();
					}
				}
			};
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				}
			};
			// 3 * 1000 = 3000 ms, which matches the three-second notice the registration screen
			// shows.
			handler.postDelayed(runnable, 3 * 1000);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarUtils.setAll(this, "欢迎登录");
		setContentView(R.layout.login);
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		userNameEdit = (EditText) findViewById(R.id.loginUserEdit);
		passwordEdit = (EditText) findViewById(R.id.loginPassEdit);
		rememberCheckBox = (CheckBox) findViewById(R.id.loginRemember);
		loginButton = (Button) findViewById(R.id.loginButton);
		messageView = (TextView) findViewById(R.id.loginMessageView);
		registerLink = (TextView) findViewById(R.id.loginRegisterLink);
		forgotPwdLink = (TextView) findViewById(R.id.forgotPwdLink);

		forgotPwdLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new fragment is made on each tap and kept in pwdFragment so that
				// handlePostedJsonRs can dismiss it after a successful reset.
				pwdFragment = new ModifyPwdFragment();
				pwdFragment.show(getSupportFragmentManager(), "findPwdFragment");

			}
		});

		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Both the IME "Go" action and a hardware Enter key trigger login; returning true
				// consumes the event so nothing else handles it.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginButton.performClick();
					return true;
				} else {
					return false;
				}
			}
		});

		prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
		// The default is true, so on the first launch no name is stored, the field is filled with
		// "" and the checkbox keeps its layout state.
		if (prefs.getBoolean("rememberMe", true)) {

			userNameEdit.setText(prefs.getString("uname", ""));

		} else {
			rememberCheckBox.setChecked(false);
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uname = userNameEdit.getText().toString().trim();
				String pwd = passwordEdit.getText().toString().trim();
				SharedPreferences.Editor editor = prefs.edit();
				// The preference is written on every tap, before the empty check, so even a
				// rejected attempt updates the remember flag and the stored name.
				if (rememberCheckBox.isChecked()) {
					editor.putBoolean("rememberMe", true);
					editor.putString("uname", uname);
					editor.commit();
				} else {
					editor.putBoolean("rememberMe", false);
					editor.commit();
				}
				// The values were trimmed, so input made only of spaces also counts as empty.
				if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(LoginActivity.this, "用户名或密码不能为空", 0).show();
					return;
				}

				Map<String, String> fields = new HashMap<String, String>();
				fields.put("uid", uname);
				fields.put("pwd", pwd);
				fields.put("op", "lg");
				new LoginTask().execute(loginUrl, fields);
				// The mask is shown right after the task starts; LoginTask.onPostExecute dismisses
				// it whatever the outcome.
				progressDialog = ViewTool.showLayerMask(LoginActivity.this);
			}
		});

		registerLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						WRegisterActivity.class);
				LoginActivity.this.startActivityForResult(intent, 250);
			}
		});
	}

	class LoginTask extends AsyncTask<Object, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			// Runs on the background thread; the JSON result is handed to onPostExecute on the
			// main thread.
			JSONObject rs = HttpClientUtil.queryJsonRs((String) params[0],
					(Map<String, String>) params[1], LoginActivity.this);
			return rs;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			// Dismissed before any branch so that the timeout, error and success paths all remove
			// the mask.
			progressDialog.dismiss();

			// A non-null "timeout" key marks a network failure and stops processing before the
			// error and ticket keys are read.
			if (!jsonObj.isNull("timeout")) {
				ViewTool.buildAlertDialog(LoginActivity.this, "网络异常");
				return;
			}

			try {
				// The presence of errordesc means the login failed: the stored ticket is dropped
				// and needlogin is set, so the saved state no longer claims a session.
				if (jsonObj.isNull("errordesc") == false) {
					try {
						String errorMsg = jsonObj.getString("errordesc");
						SharedPreferences.Editor editor = prefs.edit();
						editor.remove("tck");
						editor.putBoolean("needlogin", true);
						editor.commit();
						messageView.setText(errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// getString throws if "tck" is missing; that JSONException lands in the outer
					// catch, which shows "登录失败" and leaves the activity open.
					editor.putString("tck", jsonObj.getString("tck"));
					editor.putBoolean("needlogin", false);
					editor.commit();

					// Reports a successful login to whatever started this activity for a result
					// before closing.
					setResult(Activity.RESULT_OK);
					finish();
				}
			} catch (Exception ex) {
				if (ex instanceof JSONException) {

				}
				ex.printStackTrace();
				messageView.setText("登录失败");

			}

		}
	}

	@Override
	public void onPasswordSubmit(Map<String, String> params) {
		String resetPwdUrl = HttpClientUtil.BASEURL + "/PwdReset";
		// The "findPwd" marker routes the reply to the first branch of handlePostedJsonRs, which
		// closes pwdFragment on success.
		new BasicAsyncTask(this, "findPwd").execute(resetPwdUrl, params);

	}

}
