/*
 * Lists special-service application records for TeshuSerListActivity in a RecyclerView. setItems
 * replaces the whole list. onBindViewHolder first resets every view of a reused row, then fills
 * the route, date, order number and a status label, and shows buttons by application status. View
 * and reapply buttons open TeshuSerMsgActivity with request code 100. The revoke text goes through
 * CancelApplyClickListener to cancelApply, which calls repealSpclSrv and, on success, hands the
 * reply to the activity's showFlights.
 */
package com.garbenia.booking.ui.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.model.Spclflt;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.unusual.TeshuSerListActivity;
import com.garbenia.booking.ui.unusual.TeshuSerMsgActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.SpclfltViewHolder> {
    /**
     * Package-private so CancelApplyClickListener can use it as the dialog context.
     */
    TeshuSerListActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Owned by the adapter; setItems copies elements into it instead of keeping the caller's list.
     */
    private ArrayList<Spclflt> spclfltList;

    public OrderListAdapter(TeshuSerListActivity activity) {
        this.activity = activity;
        spclfltList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return spclfltList.size();
    }

    @NonNull
    @Override
    public SpclfltViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.order_list_item,null);
        return new SpclfltViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpclfltViewHolder viewHolder, int i) {
        // Holders are reused, so every view is reset first; without this a row could keep buttons
        // or revoke text from a record bound earlier.
        viewHolder.applyResultText.setVisibility(View.GONE);
        viewHolder.applyResultText.setText("");
        viewHolder.revokeText.setVisibility(View.GONE);
        viewHolder.revokeText.setText("");
        viewHolder.revokeText.setClickable(false);
        viewHolder.revokeText.setTextColor(Color.parseColor("#666666"));
        viewHolder.routeText.setText("");
        viewHolder.dateText.setText("");
        viewHolder.orderIdText.setText("");
        viewHolder.statusText.setText("已出票");
        viewHolder.viewButton.setVisibility(View.GONE);
        viewHolder.reapplyButton.setVisibility(View.GONE);
        final Spclflt spclflt = spclfltList.get(i);
        viewHolder.routeText.setText(spclflt.getOriapt()+"-"+spclflt.getDestapt());
        viewHolder.dateText.setText("航班日期："+spclflt.getDatedeparture());
        viewHolder.orderIdText.setText("订单号："+spclflt.getOrderid());
        // Codes map as "1" 未支付, "2" 已支付, "3" 已出票, "4" or "5" 财务审核, "6" 已退票, "7" 退票审核, "A" 无效; any
        // other value, null included, leaves 已出票, since equals is called on the literal.
        String status = spclflt.getStatus();
        String statusMsg = "已出票";
        if("1".equals(status)) {
            statusMsg = "未支付";
        }else if("2".equals(status)) {
            statusMsg = "已支付";
        }else if("3".equals(status)) {
            statusMsg = "已出票";
        }else if("4".equals(status) || "5".equals(status)) {
            statusMsg = "财务审核";
        }else if("6".equals(status)) {
            statusMsg = "已退票";
        }else if("7".equals(status)) {
            statusMsg = "退票审核";
        }else if("A".equals(status)) {
            statusMsg = "无效";
        }

        viewHolder.statusText.setText("订单状态："+statusMsg);

        // getApplystatus must not return null, because a switch on a null String throws
        // NullPointerException; values other than "0" to "5" leave the row in its reset state.
        switch (spclflt.getApplystatus()){
            // Pending application: only the view button is shown, and it opens the message screen
            // with flag false.
            case "0":
                viewHolder.viewButton.setVisibility(View.VISIBLE);
                viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openMessageActivity(spclflt, false);
                    }
                });
                break;
            // This status opens the message screen with flag true and also shows an orange,
            // clickable revoke text.
            case "1":
                viewHolder.viewButton.setVisibility(View.VISIBLE);
                viewHolder.viewButton.setText("查看");
                viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openMessageActivity(spclflt, true);
                    }
                });
                viewHolder.revokeText.setVisibility(View.VISIBLE);
                viewHolder.revokeText.setText("撤销申请");
                viewHolder.revokeText.setTextColor(Color.parseColor("#FA7D08"));
                viewHolder.revokeText.setClickable(true);
                viewHolder.revokeText.setOnClickListener(new CancelApplyClickListener(this, spclflt));
                break;
            case "2": // 申请成功
                viewHolder.applyResultText.setVisibility(View.VISIBLE);
                viewHolder.applyResultText.setText("申请成功");
                break;
            // The revoke text only shows the failure label; it stays grey and unclickable from the
            // reset above.
            case "3": // 申请失败
                viewHolder.reapplyButton.setVisibility(View.VISIBLE);
                viewHolder.reapplyButton.setText("重新申请");
                viewHolder.reapplyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openMessageActivity(spclflt, false);
                    }
                });
                viewHolder.revokeText.setVisibility(View.VISIBLE);
                viewHolder.revokeText.setText("申请失败");
                break;
            case "4": // 已撤销
                viewHolder.reapplyButton.setVisibility(View.VISIBLE);
                viewHolder.reapplyButton.setText("重新申请");
                viewHolder.reapplyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openMessageActivity(spclflt, false);
                    }
                });
                viewHolder.revokeText.setVisibility(View.VISIBLE);
                viewHolder.revokeText.setText("已撤销");
                break;
            case "5": // 已作废
                viewHolder.applyResultText.setVisibility(View.VISIBLE);
                viewHolder.applyResultText.setText("已作废");
                break;
        }
    }

    /**
     * The record goes in as an extra, so Spclflt must be Serializable or Parcelable; the result
     * comes back to the activity under request code 100.
     */
    private void openMessageActivity(Spclflt spclflt, boolean canEdit ) {
        Intent intent = new Intent();
        intent.setClass(activity, TeshuSerMsgActivity.class);
        intent.putExtra("info", spclflt);
        intent.putExtra("flag", canEdit);
        activity.startActivityForResult(intent, 100);
    }

    class SpclfltViewHolder extends RecyclerView.ViewHolder {
        TextView routeText;
        TextView dateText;
        TextView orderIdText;
        TextView statusText;
        TextView applyResultText;
        TextView revokeText;
        Button viewButton;
        Button reapplyButton;
        public SpclfltViewHolder(View itemView) {
            super(itemView);
            routeText = (TextView) itemView.findViewById(R.id.tv_spclflt_route);
            dateText = (TextView) itemView.findViewById(R.id.tv_spclflt_date);
            orderIdText = (TextView) itemView.findViewById(R.id.tv_spclflt_order_id);
            statusText = (TextView) itemView.findViewById(R.id.tv_spclflt_status);
            applyResultText = (TextView) itemView.findViewById(R.id.tv_apply_result);
            revokeText = (TextView) itemView.findViewById(R.id.tv_revoke_text);
            viewButton = (Button) itemView.findViewById(R.id.btn_view);
            reapplyButton = (Button) itemView.findViewById(R.id.btn_reapply);
        }
    }

    /**
     * Clears and refills the owned list, then rebinds every row; a null items list would throw in
     * addAll.
     */
    public void setItems(ArrayList<Spclflt> items) {
        this.spclfltList.clear();
        this.spclfltList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Revokes one application using its sequence number, passenger name and id number. The mask
     * shown here is dismissed in onFinish, which loopj calls after every reply and failure.
     */
    void cancelApply(Spclflt spclflt) {
        progressDialog=ViewTool.showLayerMask(activity);
        RequestParams param = new RequestParams();
        // The server identifies the application by sequence number, passenger name and passenger
        // id number.
        param.put("applySeqNo", spclflt.getApplyseqno());
        param.put("psgName", spclflt.getPsgname());
        param.put("idNo", spclflt.getPsgidno());
        AsyncHttpUtils.get("/repealSpclSrv", param, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // returncode "0" means success and the reply is passed whole to showFlights; a
                    // missing returncode or errordesc throws, and the catch shows the raw reply
                    // instead.
                    String returnCode = response.getString("returncode");
                    if("0".equals(returnCode)) {
                        Toast.makeText(activity, "撤销成功", Toast.LENGTH_LONG).show();
                        activity.showFlights(response.toString());
                    } else {
                        String errorDesc = response.getString("errordesc");
                        Toast.makeText(activity, errorDesc, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            // A JSON array reply is ignored without a message; the mask is still dismissed in
            // onFinish.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }
}
