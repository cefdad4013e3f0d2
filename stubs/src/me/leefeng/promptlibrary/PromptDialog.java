// Stand-in for me.leefeng.promptlibrary.PromptDialog (not served here): a loading prompt laid
// over the activity's content, with a spinner and the message, until dismiss().
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the overlay once on the first showLoading and reuses it after that. Later calls only
 * change the text, and they re-attach the overlay if dismiss detached it. Because the overlay is
 * clickable, it takes touches meant for the views beneath it.
 */
public class PromptDialog {
    private final Activity mActivity;
    private FrameLayout mLayer;
    private TextView mMessage;

    public PromptDialog(Activity activity) {
        mActivity = activity;
    }

    public void showLoading(String msg) {
        if (mLayer == null) {
            mLayer = new FrameLayout(mActivity);
            mLayer.setClickable(true);
            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
            box.setPadding(padding, padding, padding, padding);
            box.setBackgroundColor(0xCC000000);
            box.addView(new ProgressBar(mActivity));
            mMessage = new TextView(mActivity);
            mMessage.setTextColor(Color.WHITE);
            box.addView(mMessage);
            mLayer.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mMessage.setText(msg);
        if (mLayer.getParent() == null) {
            ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
            content.addView(mLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
    }
}
