/*
 * Shows the suggestion menu with four entries: complaint, praise, opinion and questionnaire. The
 * activity is the click listener for all four layouts, and onClick uses the view id to choose
 * which screen to start.
 */
package com.garbenia.booking.ui.suggestions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;

public class SuggestionInputActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout complaintLayout;
    private LinearLayout praiseLayout;
    private LinearLayout opinionLayout;
    private LinearLayout questionnaireLayout;

    private void initViews() {
        complaintLayout = (LinearLayout) findViewById(R.id.complaint_layout);
        praiseLayout = (LinearLayout) findViewById(R.id.praise_layout);
        opinionLayout = (LinearLayout) findViewById(R.id.opinion_layout);
        questionnaireLayout = (LinearLayout) findViewById(R.id.questionnaire_layout);
        // All four layouts share this activity as their listener, so onClick must handle each of
        // their ids.
        complaintLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        opinionLayout.setOnClickListener(this);
        questionnaireLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_input);
        ActionBarUtils.setAll(this, "投诉建议");
        initViews();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case starts its screen on top of this one, and the menu stays on the back stack.
        // Clicks from any other view fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.complaint_layout:
                intent = new Intent(SuggestionInputActivity.this, NewComplaintActivity.class);
                startActivity(intent);
                break;
            case R.id.praise_layout:
                intent = new Intent(SuggestionInputActivity.this, PraiseActivity.class);
                startActivity(intent);
                break;
            case R.id.opinion_layout:
                intent = new Intent(SuggestionInputActivity.this, OpinionActivity.class);
                startActivity(intent);
                break;
            case R.id.questionnaire_layout:
                intent = new Intent(SuggestionInputActivity.this, QuestionnaireActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }
}
