/*
 * Screen where the user enters a phone number, passenger name, ID number and codes to find trips
 * already bought, then opens AddChild_SelectTripActivity with the server reply. onCreate finds the
 * views, fetches a picture code from /ValidateCode and wires three click handlers. Tapping the
 * picture fetches a new one. The send button asks /SendCheckCode for an SMS code, and the query
 * button calls /adoptQuery. The loading dialog field is set just before the query request goes out
 * and is dismissed in that request's onFinish, so it belongs to one query at a time.
 */
package com.garbenia.booking.ui.additional;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.Utils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChild_CheckTripActivity extends BaseActivity {

    private EditText phoneEdit;// 手机号
    private Button sendCodeButton;//发送验证码
    /**
     * Its text goes out as "code" with /SendCheckCode, and it is cleared each time a new picture
     * is fetched.
     */
    private EditText smsCodeEdit;// 验证码
    private EditText lastNameEdit;// 乘机人姓
    private EditText firstNameEdit;// 乘机人名
    private EditText idNumberEdit;//  证件号码
    /**
     * Its text goes out as "telcode" with /adoptQuery.
     */
    private EditText captchaEdit;// 短信验证码
    private ImageView captchaImage;// 图形验证码图片
    private Button queryButton;// 查询完成订单
    /**
     * Assigned only when a query passes validation, and closed by that request's onFinish.
     */
    private ProgressDialog loadingDialog;// 进度条

    /**
     * 初始化UI控件
     */
    private void initViews() {
        lastNameEdit = (EditText) findViewById(R.id.xing);
        firstNameEdit = (EditText) findViewById(R.id.ming);
        idNumberEdit = (EditText) findViewById(R.id.idNumber);
        phoneEdit = (EditText) findViewById(R.id.phone);
        smsCodeEdit = (EditText) findViewById(R.id.sms_code);
        captchaEdit = (EditText) findViewById(R.id.captcha);
        captchaImage = (ImageView) findViewById(R.id.image);
        sendCodeButton = (Button) findViewById(R.id.send_code_button);
        queryButton = (Button) findViewById(R.id.query_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child_check_trip);
        ActionBarUtils.setAll(this, "绑定已购票乘机人");
        super.slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        // Must run before initData and setListeners, because both use these fields and loadCaptcha
        // touches smsCodeEdit and captchaImage at once.
        initViews();
        initData();
        setListeners();
    }

    /**
     * 加载图形验证码
     */
    private void loadCaptcha() {
        // With no network an alert is shown and nothing changes: the old picture and typed text
        // stay.
        if (!Utils.isNetWorkAvailable(this)) {
            ViewTool.buildAlertDialog(this, Utils.NETWORKERROR);
            return;
        }
        // The code typed for the previous picture would not match the new one, so it is cleared.
        smsCodeEdit.setText("");
        // Disabled while the fetch runs so taps on the picture cannot start overlapping requests;
        // both onSuccess and onFailure enable it again.
        captchaImage.setEnabled(false);
        RequestParams mRequestPrams = new RequestParams();
        // The current time in milliseconds makes each request's query differ, so two fetches never
        // send the same parameters.
        mRequestPrams.put("timestamp", System.currentTimeMillis());
        AsyncHttpUtils.get("/ValidateCode", mRequestPrams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    Log.e("WJ","获取验证码SUCCESS》》"+bytes.length);
                    // If the bytes do not decode, the old picture stays shown, but the view is
                    // still enabled so a tap can retry.
                    Bitmap bm = decodeBitmap(bytes);
                    if (bm != null) {
                        captchaImage.setImageBitmap(bm);
                    }
                    captchaImage.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("WJ","获取验证码失败》》"+throwable.getMessage());
                // Re-enabled so the user can tap the picture to try again.
                captchaImage.setEnabled(true);
            }

            @Override
            public void onStart() {
                Log.e("WJ","开始获取验证码》》");
            }

            @Override
            public void onRetry(int i) {
                Log.e("WJ","获取验证码失败》》onRetry");
            }
        });
    }
    /**
     * 初始化数据
     */
    private void initData() {
        loadCaptcha();
    }

    /**
     * 设置点击监听
     */
    private void setListeners() {
        // 点击图片刷新验证码
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha();
            }
        });

        // 点击发送验证码按钮
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetWorkAvailable(AddChild_CheckTripActivity.this)) {// 判断网络
                    // 判断是否为空
                    if (EditTextVerifyUtils.hasNull(phoneEdit, smsCodeEdit)) {
                        return;
                    }
                    // 判断手机号格式
                    if (EditTextVerifyUtils.notPhone(phoneEdit)) {
                        return;
                    }
                    // 初始化请求对象
                    RequestParams mRequestPrams = new RequestParams();
                    // "mono" carries the trimmed phone number, and "code" the trimmed text of
                    // smsCodeEdit.
                    mRequestPrams.put("mono", phoneEdit.getText().toString().trim());
                    mRequestPrams.put("code", smsCodeEdit.getText().toString().trim());

                    // 请求
                    AsyncHttpUtils.get("/SendCheckCode", mRequestPrams, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Only a status of "OK" gives the sent notice. Any other value
                                // shows the raw reply.
                                if (response.getString("status").equals("OK")) {// 发送成功
                                    ViewTool.buildAlertDialog(AddChild_CheckTripActivity.this, "短信验证码已发，请稍等");
                                } else {
                                    ViewTool.buildAlertDialog(AddChild_CheckTripActivity.this, response.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ViewTool.buildAlertDialog(AddChild_CheckTripActivity.this, response.toString());
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        }
                    });
                }else {
                    ViewTool.buildAlertDialog(AddChild_CheckTripActivity.this, Utils.NETWORKERROR);
                }

            }
        });

        // 点击查询已完成订单按钮
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Utils.isNetWorkAvailable(AddChild_CheckTripActivity.this)) {// 判断网络
                        // 判断是否为空
                        if (EditTextVerifyUtils.hasNull(phoneEdit, lastNameEdit, firstNameEdit, idNumberEdit, captchaEdit)) {
                            return;
                        }
                        // 显示加载遮罩
                        loadingDialog = ViewTool.showLayerMask(AddChild_CheckTripActivity.this);

                        // 初始化请求对象
                        RequestParams mRequestPrams = new RequestParams();
                        mRequestPrams.put("tel", phoneEdit.getText().toString().trim());
                        String xing = lastNameEdit.getText().toString().trim().toUpperCase();
                        String ming = firstNameEdit.getText().toString().trim().toUpperCase();
                        // 中文名判断
                        if (xing.matches(".*[a-zA-Z]+.*") || ming.matches(".*[a-zA-Z]+.*")) {
                            mRequestPrams.put("psgname", xing + "/" + ming);
                        } else {
                            mRequestPrams.put("psgname", xing + ming);
                        }
                        // The ID number and the typed code are sent trimmed but otherwise
                        // unchanged.
                        mRequestPrams.put("idno", idNumberEdit.getText().toString().trim());
                        mRequestPrams.put("telcode", captchaEdit.getText().toString().trim());

                        // 请求
                        AsyncHttpUtils.get("/adoptQuery", mRequestPrams, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    // The value is discarded. This only checks that the reply has
                                    // an "id", because a reply without one throws and goes to the
                                    // catch.
                                    response.getString("id");
                                    Intent intent = new Intent(AddChild_CheckTripActivity.this,AddChild_SelectTripActivity.class);
                                    // The whole reply is passed on as one JSON string, for the
                                    // next screen to parse.
                                    intent.putExtra("trips", response.toString());
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // On a reply without "id", the raw reply is shown, and a fresh
                                    // picture is fetched, which also clears smsCodeEdit.
                                    Toast.makeText(AddChild_CheckTripActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                                    // 刷新图形验证码
                                    loadCaptcha();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                            }

                            @Override
                            public void onFinish() {
                                // onFinish follows both success and failure, so the mask closes
                                // whichever way the request ends.
                                loadingDialog.dismiss();
                            }

                        });
                    }else {
                        // With no network only the alert is shown; no mask is opened and no
                        // request is sent.
                        ViewTool.buildAlertDialog(AddChild_CheckTripActivity.this, Utils.NETWORKERROR);
                    }

                } catch (Exception e) {
                    // Exceptions thrown while building or sending the request are only printed,
                    // and no message reaches the user.
                    e.printStackTrace();

                }


            }
        });
    }

    /**
     * 把服务器返回的图片byte数组转化成位图
     *
     * @param content 字节流
     * @return 位图对象
     */
    public Bitmap decodeBitmap(byte[] content) {
        // Returns null or a decoded Bitmap; loadCaptcha keeps the old picture when it gets null.
        Bitmap bm;
        try {
            // The body is the picture's own bytes, as the other /ValidateCode screens show it.
            bm = BitmapFactory.decodeByteArray(content, 0, content.length);
        } catch (Exception e) {
            // Undecodable image bytes give null, so callers must check for null.
            bm = null;
            e.printStackTrace();
        }
        // A null array fails on content.length inside the try, so it also returns null instead of
        // throwing.
        return bm;
    }
}
