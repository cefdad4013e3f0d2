/*
 * Runs a password-recovery dialog: it shows an image captcha, asks the server to text a check code
 * to a phone number, then validates the new password and passes it to the host activity.
 * onCreateView builds the view, wires three click handlers and starts the first captcha load with
 * PicCodeTask. The code button posts the phone number and captcha text through QueryJsonTask,
 * which only shows a toast or alert with the result. The modify button submits nothing itself; it
 * checks the form and hands the parameters to the activity through OnPasswordSubmitListener.
 */
package com.garbenia.booking.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.tools.BasicAsyncTask;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  修改密码界面
 */

public class ModifyPwdFragment extends DialogFragment implements BasicAsyncTask.OnPostedJsonRsListener {

    /**
     * Each load appends a timestamp query to this address, so no two captcha requests use the same
     * URL.
     */
    private String validateCodeUrl=HttpClientUtil.BASEURL+"/ValidateCode";
    /**
     * Assigned in onCreateView; the code button's handler reads the typed captcha text from it.
     */
    private EditText captchaInput;
    /**
     * Assigned in onCreateView and updated by PicCodeTask, so that task must not run before the
     * view is built.
     */
    private ImageView captchaView;

    // 要求主Activity实现此接口
    public interface OnPasswordSubmitListener {
        /**
         * The modify button casts getActivity() to this interface, so a host that does not
         * implement it fails with a ClassCastException on submit.
         */
        void onPasswordSubmit(Map<String, String> params);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects params[0] to be the URL and params[1] a String map; the code button passes them in
     * that order, and the unchecked cast depends on it.
     */
    class QueryJsonTask extends AsyncTask<Object, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            Map<String, String> arg1 = (Map<String, String>) params[1];
            return HttpClientUtil.queryJsonRs(params[0].toString(), arg1,
                    getActivity());
        }

        @Override
        protected void onPostExecute(JSONObject rs) {
            // A "timeout" key means the request itself failed, so it is checked before any server
            // message is read.
            if (!rs.isNull("timeout")) {
                ViewTool.buildAlertDialog(getActivity(),"网络异常");
                return;
            }
            try {
                // Any "errordesc" is shown as sent by the server; its absence is treated as
                // success.
                if (!rs.isNull("errordesc")) {
                    String errorMsg = rs.getString("errordesc");
                    Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getActivity(), "验证码已发往手机，请稍等", Toast.LENGTH_LONG)
                            .show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PicCodeTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return HttpClientUtil.loadPicCode(params[0], getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled while loading so taps on the image cannot start overlapping captcha loads.
            captchaView.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            captchaView.setEnabled(true);
            // A null bitmap leaves the view enabled, so a tap can request a new one.
            if (result != null) {
                captchaView.setImageBitmap(result);
            }
        }
    }
 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 选择界面的布局装载
        View view = inflater.inflate(R.layout.modpwd_layout, null);
        // 界面项的初始化
        final EditText mpEt = (EditText) view.findViewById(R.id.mpEt);
        final EditText pwdEt = (EditText) view.findViewById(R.id.pwdEt);
        final EditText repwdEt = (EditText) view.findViewById(R.id.repwdEt);
        final EditText ckcodeEt = (EditText) view.findViewById(R.id.ckcodeEt);


        Button codeBtn = (Button) view.findViewById(R.id.codeBtn);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mp = mpEt.getText().toString().trim();
                // Accepts exactly 11 digits starting with 1: "13812345678" passes, while
                // "1381234567" (10 digits) or "23812345678" fails.
                if (!TextUtils.isEmpty(mp) && mp.matches("^1[0-9]{10}$"))
                {
                    // 1.获取手机验证码
                    String captcha=captchaInput.getText().toString().trim();
                    // The server call needs the captcha answer as well, so an empty one stops here
                    // before any request.
                    if(TextUtils.isEmpty(captcha)){
                        Toast.makeText(getActivity(), "请输入图片验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, String> arg1 = new HashMap<String, String>();
                    // The server reads the phone number under "mono" and the captcha answer under
                    // "code".
                    arg1.put("mono", mp);
                    arg1.put("code",captcha);
                    QueryJsonTask mqjt = new QueryJsonTask();
                    mqjt.execute(ApiConfig.sendCheckCodeUrl, arg1);


                } else {
                    Toast.makeText(getActivity(), "请输入正确的手机号码",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 2.进行修改密码
        Button modBtn = (Button) view.findViewById(R.id.modBtn);
        modBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mp = mpEt.getText().toString().trim();
                // Same 11-digit check as the code button, repeated because either button can be
                // pressed first.
                if (TextUtils.isEmpty(mp) || !mp.matches("^1[0-9]{10}$")) {
                    Toast.makeText(getActivity(), "请输入正确的手机号码",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String pwd = pwdEt.getText().toString().trim();
                String repwd = repwdEt.getText().toString().trim();
                // Emptiness and equality are checked before format, so a mismatch gives a toast
                // and not a field error.
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)
                        || !TextUtils.equals(pwd, repwd)) {
                    Toast.makeText(getActivity(), "请输入新密码并确认密码一致!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 8 to 20 letters, digits or underscores: "abc_1234" passes, while "abc-1234" or
                // "abc123" fails, with the error shown on the password field.
                if (!pwd.matches("^[A-Za-z_0-9]{8,20}$")) {
                    pwdEt.setError("密码至少8位 只能由字母数字或下划线组成");
                    return;
                }
                String ckcode = ckcodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(ckcode)) {
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 修改密码
                OnPasswordSubmitListener act = ((OnPasswordSubmitListener) getActivity());
                Map<String, String> arg1 = new HashMap<String, String>();
                arg1.put("mp", mp);
                arg1.put("ckcode", ckcode);
                arg1.put("pwd", pwd);
                arg1.put("repwd", repwd);
                // Keys are "mp", "ckcode", "pwd" and "repwd"; the host activity performs the
                // actual request.
                act.onPasswordSubmit(arg1);
            }
        });
        view.setBackgroundResource(R.color.white);
        getDialog().setTitle("找回密码");
     // Looked up before any click can fire, so the handlers above always see these fields set.
     captchaInput=(EditText)view.findViewById(R.id.captachaET);
      captchaView=(ImageView)view.findViewById(R.id.captchaView);
        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the view stays as it is, so the user can tap again later.
                if(!Utils.isNetWorkAvailable(getActivity())){
                    Toast.makeText(getActivity(),Utils.NETWORKERROR,1).show();
                    return;
                }
                String absUrl=validateCodeUrl+"?timestamp="+System.currentTimeMillis();
                new PicCodeTask().execute(absUrl);
            }
        });
        // Loads the first captcha as soon as the dialog view is created.
        if(!Utils.isNetWorkAvailable(getActivity())){
            Toast.makeText(getActivity(),Utils.NETWORKERROR,1).show();
        }
        else{
            String absUrl=validateCodeUrl+"?timestamp="+System.currentTimeMillis();
            new PicCodeTask().execute(absUrl);
        }
        return view;
    }
    @Override
    public void handlePostedJsonRs(JSONObject rs, String ctag) {}
}
