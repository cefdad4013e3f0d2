/*
 * Receives a scan result and logs its URI: gotoActivity starts this screen from DeCodeActivity
 * with the caller's bundle as extras, and onCreate expects that bundle to hold a serialized
 * URIResult under the key SCAN_RESULT.
 */
package com.garbenia.booking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garbenia.booking.R;
import com.mylhyl.zxing.scanner.result.URIResult;

public class UriActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uri);
        URIResult result = (URIResult) getIntent().getSerializableExtra("SCAN_RESULT");
        Log.i("chen", result.getUri());
    }

    public static void gotoActivity(DeCodeActivity activity, Bundle bundle) {
        //封装成类似的方法
        activity.startActivity(new Intent(activity, UriActivity.class)
                .putExtras(bundle));

    }
}
