/*
 * Handles a tap on a row's revoke text by asking for confirmation. 确定 passes this listener to
 * ConfirmCancelDialogListener, which reads adapter and spclflt from it and calls cancelApply; 取消
 * only dismisses the dialog.
 */
package com.garbenia.booking.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garbenia.booking.model.Spclflt;

class CancelApplyClickListener implements View.OnClickListener {
    /**
     * Its activity field gives the dialog its context.
     */
    final OrderListAdapter adapter;
    final Spclflt spclflt;

    CancelApplyClickListener(OrderListAdapter orderListAdapter, Spclflt spclflt) {
        this.adapter = orderListAdapter;
        this.spclflt = spclflt;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(adapter.activity).setMessage("是否确定撤销申请？")
                .setPositiveButton("确定", new ConfirmCancelDialogListener(this))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
