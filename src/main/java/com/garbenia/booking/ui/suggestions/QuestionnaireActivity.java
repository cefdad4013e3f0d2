/*
 * Shows a screen with a form layout and a button. Pressing the button hides the form and shows a
 * WebView, which loads a questionnaire page with JavaScript turned on when the activity first
 * resumes.
 */
package com.garbenia.booking.ui.suggestions;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;

public class QuestionnaireActivity extends BaseActivity {
    WebView webView;
    private Button toggleButton;
    private LinearLayout formLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        ActionBarUtils.setAll(this, "选择问卷");
        initViews();
        setListeners();
    }

    private void setListeners() {
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches which view is visible; the page load is started by onResume.
                formLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

            }
        });
    }


    private void initViews() {
        toggleButton = (Button) findViewById(R.id.questionnaire_btn);
        webView = (WebView) findViewById(R.id.web_view);
        // The WebViewClient keeps followed links inside this WebView, and the WebChromeClient
        // handles the page's browser UI calls such as JavaScript dialogs.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        formLayout = (LinearLayout) findViewById(R.id.questionnaire_layout);
    }

    @Override
    protected void onResume() {
        // Loads the page only on the first resume, so returning to the screen keeps any
        // unsent answers.
        super.onResume();
        if (webView.getUrl() == null) {
            webView.loadUrl("https://www.wjx.cn/jq/17314394.aspx");
        }
    }
}
