package com.garbenia.booking.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.result.URIResult;

import java.io.ByteArrayOutputStream;

/**
 * Base of the scanner screens. It receives the decoder's result, puts what the result screens read
 * into a bundle (a URI result as "SCAN_RESULT", the barcode picture as "SCAN_THUMBNAIL" when
 * showThumbnail is set) and hands it to onResultActivity. When the starting intent asks for
 * "return_scanner_result", the bundle goes back to the caller as the activity result instead.
 */
public abstract class BasicScannerActivity extends Activity implements OnScannerCompletionListener {
    public static final String EXTRA_RETURN_SCANNER_RESULT = "return_scanner_result";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_THUMBNAIL = "SCAN_THUMBNAIL";

    boolean showThumbnail;
    private ProgressDialog progressDialog;

    abstract void onResultActivity(Result rawResult, ParsedResultType type, Bundle bundle);

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        if (rawResult == null) {
            Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        ParsedResultType type = parsedResult.getType();
        if (type == ParsedResultType.URI) {
            bundle.putSerializable(SCAN_RESULT, new URIResult((URIParsedResult) parsedResult));
        } else {
            bundle.putString(SCAN_RESULT, rawResult.getText());
        }
        if (showThumbnail && barcode != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            barcode.compress(Bitmap.CompressFormat.JPEG, 50, out);
            bundle.putByteArray(SCAN_THUMBNAIL, out.toByteArray());
        }
        if (getIntent().getBooleanExtra(EXTRA_RETURN_SCANNER_RESULT, false)) {
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            dismissProgressDialog();
            finish();
            return;
        }
        onResultActivity(rawResult, type, bundle);
    }

    void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在识别...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
