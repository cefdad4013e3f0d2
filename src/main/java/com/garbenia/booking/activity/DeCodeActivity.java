/*
 * Decodes a QR code from image bytes passed in the intent and routes by the parsed result type.
 * onCreate turns the bytes into a bitmap, blocks touches on the window, shows the progress dialog
 * and hands the bitmap to QRDecode with this activity. onResultActivity, overridden from
 * BasicScannerActivity, opens UriActivity for URI results; every branch dismisses the progress
 * dialog and finishes.
 */
package com.garbenia.booking.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.decode.QRDecode;

/**
 * 功能描述:解析
 */

public class DeCodeActivity extends BasicScannerActivity {


    /**
     * Passes the raw image bytes under the bytes key that onCreate reads back.
     */
    public static void gotoActivity(Activity activity, byte[] bytes) {
        activity.startActivity(new Intent(activity, DeCodeActivity.class)
                .putExtra("bytes", bytes));
    }

    @Override
    void onResultActivity(Result rawResult, ParsedResultType parsedResultType, Bundle bundle) {
        switch (parsedResultType) {
            case ADDRESSBOOK:
                Log.i("chen", "1");
                dismissProgressDialog();
                finish();

                break;
            case PRODUCT:
                Log.i("chen", "2");
                dismissProgressDialog();
                finish();
                break;
            case ISBN:
                Log.i("chen", "3");
                dismissProgressDialog();
                finish();
                break;
            case URI:
                Log.i("chen", "4");

                // Only URI results open another screen, passing the bundle on to UriActivity.
                UriActivity.gotoActivity(this, bundle);

                dismissProgressDialog();
                finish();
                break;
            case TEXT:
                Log.i("chen", "5");
                dismissProgressDialog();
                finish();
                break;
            default:
                dismissProgressDialog();
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            byte[] bytes = bundle.getByteArray("bytes");
            // Missing, empty or undecodable bytes start no decoding, leaving the activity open
            // without the progress dialog or the touch block.
            if (bytes != null && bytes.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    // Touches are blocked while decoding runs; the finish call in onResultActivity
                    // ends the activity afterwards.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    showProgressDialog();
                    QRDecode.decodeQR(bitmap, DeCodeActivity.this);
                }
            }
        }
    }
}
