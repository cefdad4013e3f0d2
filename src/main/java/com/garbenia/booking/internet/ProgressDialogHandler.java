/*
 * Shows and dismisses one ProgressDialog in response to SHOW_PROGRESS_DIALOG and
 * DISMISS_PROGRESS_DIALOG messages. These are handled on the thread of the Looper this Handler is
 * bound to. The dialog is built lazily on show and dropped on dismiss.
 */
package com.garbenia.booking.internet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private ProgressDialog pd;

    private Context context;

    private ProgressCancelListener mProgressCancelListener;

    private boolean cancelable;
    private boolean show;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable
        , boolean show) {
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
        this.show = show;
    }

    private void initProgressDialog() {
        // A show request while a dialog exists does nothing, so repeated shows never stack
        // dialogs.
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setTitle("提示");
            pd.setMessage("正在努力加载中...");
            pd.setCancelable(cancelable);
            if (cancelable) {
                // Requires a non-null listener whenever cancelable is true.
                pd.setOnCancelListener(di -> mProgressCancelListener.onCancelProgress());
            }

            // With show false, the dialog is built and kept but never displayed until a dismiss
            // clears it.
            if (!pd.isShowing() && show) {
                pd.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            // Clearing the field lets the next show request build a fresh dialog.
            pd = null;
        }
    }

    @Override public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
