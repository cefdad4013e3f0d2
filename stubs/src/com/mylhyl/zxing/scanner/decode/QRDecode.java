// Stand-in for zxingscanner's com.mylhyl.zxing.scanner.decode.QRDecode (not served here): decodes
// the QR code in a picture with zxing core and reports to the listener on the main thread.
package com.mylhyl.zxing.scanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

public class QRDecode {

    public static void decodeQR(String picturePath, OnScannerCompletionListener listener) {
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap == null) {
            report(listener, null, null, null);
        } else {
            decodeQR(bitmap, listener);
        }
    }

    public static void decodeQR(Bitmap bitmap, OnScannerCompletionListener listener) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new QRCodeReader().decode(binaryBitmap);
            report(listener, result, ResultParser.parseResult(result), bitmap);
        } catch (ReaderException e) {
            report(listener, null, null, null);
        }
    }

    private static void report(final OnScannerCompletionListener listener, final Result result,
                               final ParsedResult parsedResult, final Bitmap barcode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onScannerCompletion(result, parsedResult, barcode);
            }
        });
    }
}
