/*
 * Shows and submits a wheelchair-service application for one passenger flight received as a
 * Serializable "info" extra. loadData prefills companion name, companion ticket number and reason
 * from that flight; when the boolean "flag" extra is true, it locks the fields and hides the
 * submit button. submitApply requires a reason and sends the form plus passenger details to
 * /applySpclSrv or /updateSpclSrv. On returncode "0" it returns the reply JSON as "update" with
 * result code 100 and finishes; TeshuSerListActivity reparses such an extra when its request code
 * is 100.
 */
package com.garbenia.booking.ui.unusual;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.model.Spclflt;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeshuSerMsgActivity extends BaseActivity {
    private RelativeLayout wheelchairTypeLayout;
    private EditText companyNameEdit;
    private EditText ticketNoEdit;
    private EditText reasonEdit;
    private Button submitButton;
    private ProgressDialog loadingDialog;
    /**
     * Filled from the "info" extra in loadData. submitApply reads the passenger name, ID and
     * passenger id from it, plus either the apply sequence number or the flight id.
     */
    private Spclflt spclFlight; // 特殊服务航班信息
    /**
     * Read from the "flag" extra, default false. It selects both the update endpoint and the
     * read-only form.
     */
    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ActionBarUtils.setAll(this, "轮椅信息");
        initViews();
        loadData();

    }

    /**
     * Companion name and ticket number may be empty; only an empty trimmed reason stops the
     * submission, with a toast and no request.
     */
    private void submitApply() {
        String companyName = companyNameEdit.getText().toString().trim();
        String ticketNo = ticketNoEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(TeshuSerMsgActivity.this, "请输入申请原因", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The mask is shown only after validation; onFinish closes it once the request completes,
        // whatever the result.
        loadingDialog = ViewTool.showLayerMask(TeshuSerMsgActivity.this);

        // isUpdate picks both the endpoint and the record key: updates send "applySeqNo", and new
        // applications send "dcsFlightId".
        String path = isUpdate ? "/updateSpclSrv" : "/applySpclSrv";
        RequestParams param = new RequestParams();

        param.put("accmpnyName", companyName);
        param.put("accmpnyTicketNo", ticketNo);
        param.put("applyReason", reason);

        // The wheelchair type is always sent as "2", whatever is tapped in the picker dialog.
        param.put("whellchairType", "2");
        param.put("psgName", spclFlight.getPsgname());
        param.put("idNo", spclFlight.getPsgidno());
        param.put("psgId", spclFlight.getPsgid());
        if (isUpdate) {
            param.put("applySeqNo", spclFlight.getApplyseqno());
        } else {
            param.put("dcsFlightId", spclFlight.getDcsflightid());
        }

        AsyncHttpUtils.get(path, param, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                          JSONObject jsonData) {
                try {
                    String return_code = jsonData.getString("returncode");
                    // On "0" the reply JSON is handed back as the "update" extra under result code
                    // 100, and this screen closes.
                    if ("0".equals(return_code)) {
                        Toast.makeText(TeshuSerMsgActivity.this, "申请成功",
                                Toast.LENGTH_LONG).show();

                        Intent in = new Intent();
                        in.putExtra("update", jsonData.toString());
                        setResult(100, in);
                        finish();

                    } else {
                        // A missing "returncode" or "errordesc" throws into the catch, which shows
                        // the raw reply instead.
                        String error_desc = jsonData.getString("errordesc");
                        Toast.makeText(TeshuSerMsgActivity.this, error_desc,
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TeshuSerMsgActivity.this,
                            jsonData.toString(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                          JSONArray jsonData) {
                // An array reply and each of the three failure forms all show the same generic
                // retry message through showFailure.
                showFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
                showFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONArray errorResponse) {
                showFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
                showFailure();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            private void showFailure() {
                Toast.makeText(TeshuSerMsgActivity.this, "申请失败，请稍后重试",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Extras are read before any prefill; when "info" is absent, the three fields keep their
     * layout defaults.
     */
    private void loadData() {
        Intent intent = getIntent();
        spclFlight = (Spclflt) intent.getSerializableExtra("info");
        isUpdate = getIntent().getBooleanExtra("flag", false);

        if (spclFlight != null) {
            companyNameEdit.setText(spclFlight.getAccmpnyname());
            ticketNoEdit.setText(spclFlight.getAccmpnyticketno());
            reasonEdit.setText(spclFlight.getApplyreason());

        }

        // In update mode the form is read-only, and the submit button is invisible but still takes
        // its space in the layout.
        if (isUpdate) {
            companyNameEdit.setEnabled(false);
            reasonEdit.setEnabled(false);
            ticketNoEdit.setEnabled(false);
            submitButton.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Binds the views and wires submit to submitApply; this must run before loadData, which writes
     * into these fields.
     */
    private void initViews() {

        companyNameEdit = (EditText) findViewById(R.id.et_company_name);
        ticketNoEdit = (EditText) findViewById(R.id.et_ticket_number);
        wheelchairTypeLayout = (RelativeLayout) findViewById(R.id.rl_wheelchair_type);
        reasonEdit = (EditText) findViewById(R.id.et_reason);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitApply();
            }
        });
        wheelchairTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker offers a single option with nothing preselected; choosing it only
                // closes the dialog.
                String[] wheelchairTypes = {"地面轮椅"};
                new AlertDialog.Builder(TeshuSerMsgActivity.this)
                        .setSingleChoiceItems(wheelchairTypes, -1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                }).create().show();
            }
        });

    }
}
