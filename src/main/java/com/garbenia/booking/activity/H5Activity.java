/*
 * Opens BrowserActivity on a URL typed into a text field, or on a built-in test page when the
 * field is empty.
 */
package com.garbenia.booking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;

public class H5Activity extends AppCompatActivity {
    Button entryH5;
    EditText inputUrl;
    Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        inputUrl = (EditText) findViewById(R.id.edit_url);
        entryH5 = (Button) findViewById(R.id.entry_h5_btn);
        entryH5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field falls back to the default page. Any other text,
                // including spaces alone, is passed unchanged as the url extra.
                if (TextUtils.isEmpty(inputUrl.getText().toString())){
                    mIntent = new Intent();
                    mIntent.setClass(H5Activity.this,BrowserActivity.class);
                    mIntent.putExtra("url",ApiConfig.url("http://203.0.113.10:28080/#/test?ak=YOUR_AK"));
                    startActivity(mIntent);
                }else{
                    mIntent = new Intent();
                    mIntent.setClass(H5Activity.this,BrowserActivity.class);
                    mIntent.putExtra("url",inputUrl.getText().toString());
                    startActivity(mIntent);
                }
            }
        });
    }
}
