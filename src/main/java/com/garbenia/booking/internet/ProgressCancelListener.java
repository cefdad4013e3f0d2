/*
 * Invoked when the user cancels a cancelable ProgressDialogHandler dialog.
 */
package com.garbenia.booking.internet;

public interface ProgressCancelListener {
    void onCancelProgress();
}
