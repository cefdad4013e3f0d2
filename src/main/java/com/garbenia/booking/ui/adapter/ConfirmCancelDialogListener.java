/*
 * Confirm button of the revoke dialog: it dismisses the dialog, then calls cancelApply on the
 * adapter with the row record held by the originating CancelApplyClickListener.
 */
package com.garbenia.booking.ui.adapter;

import android.content.DialogInterface;

class ConfirmCancelDialogListener implements DialogInterface.OnClickListener {
    final CancelApplyClickListener listener;

    ConfirmCancelDialogListener(CancelApplyClickListener cancelApplyClickListener) {
        this.listener = cancelApplyClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.adapter.cancelApply(listener.spclflt);
    }
}
