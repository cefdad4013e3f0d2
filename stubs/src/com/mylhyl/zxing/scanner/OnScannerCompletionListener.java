// Stand-in for zxingscanner's com.mylhyl.zxing.scanner.OnScannerCompletionListener (not served
// here): takes a decode's result; all three are null when nothing could be decoded.
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {

    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
