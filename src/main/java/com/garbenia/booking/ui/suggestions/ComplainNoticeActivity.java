/*
 * Shows the complaint notice screen, and moves on to the suggestion input screen only when the
 * agreement switch is on; otherwise it shows a short toast asking the user to read the notice.
 */
package com.garbenia.booking.ui.suggestions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;

/**
 * 投诉须知
 */
public class ComplainNoticeActivity  extends BaseActivity {


    /**
     * The switch is read when the button is tapped, not when the listener is attached, so toggling
     * it afterwards still takes effect.
     */
    private void setupConfirmClick () {
        TextView confirm = (TextView) findViewById (R.id.complaint_notice_confrim);
        final Switch agreeSwitch = (Switch) findViewById (R.id.swi_agree);

        confirm.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(final View v) {
                if (agreeSwitch.isChecked ()) {
                    Intent toInputActivity = new Intent(ComplainNoticeActivity.this, SuggestionInputActivity.class);
                    startActivity (toInputActivity);
                } else {
                    Toast.makeText(ComplainNoticeActivity.this, "请阅读并遵守投诉须知", Toast.LENGTH_SHORT).show ();
                }
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The layout must be set before setupConfirmClick, because that method's view lookups
        // search this layout.
        setContentView (R.layout.activity_complain);
        ActionBarUtils.setAll (this, "投诉须知");
        setupConfirmClick ();
    }
}
