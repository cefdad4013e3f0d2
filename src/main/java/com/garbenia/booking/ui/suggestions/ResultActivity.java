/*
 * Shows a title and a message, both passed in as intent extras under "title" and "text", with a
 * button that opens the suggestion menu.
 */
package com.garbenia.booking.ui.suggestions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;

public class ResultActivity extends BaseActivity {
    private TextView titleView2;
    private TextView bodyView;
    private Button backButton;

    private void initViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        titleView2 = (TextView) findViewById(R.id.title2);
        bodyView = (TextView) findViewById(R.id.body);
        backButton = (Button) findViewById(R.id.back_button);
        // A missing extra gives null, and the TextView then shows nothing.
        titleView2.setText(title);
        bodyView.setText(text);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new SuggestionInputActivity on top of the stack instead of finishing
                // this screen.
                Intent intent = new Intent(ResultActivity.this, SuggestionInputActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ActionBarUtils.setAll(this, "提交结果");
        initViews();
    }
}
