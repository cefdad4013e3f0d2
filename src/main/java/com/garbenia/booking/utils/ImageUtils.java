/*
 * Shrinks bitmaps by re-encoding them as JPEG, or turns them into Base64 text of their PNG bytes.
 */
package com.garbenia.booking.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩与Base64
 */
public class ImageUtils {

    /**
     * Re-encodes the picture as JPEG, lowering the quality until it fits in maxSizeKb.
     */
    public static Bitmap compBitmap(Bitmap bitmap, int maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls in steps of ten and stops at 10 even if the result is still too big; sizes
        // are compared in whole kB, so 1500 bytes counts as 1 kB.
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; the DEFAULT flags put line breaks into
        // the text, unlike utils.Base64.encode.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.DEFAULT);
    }
}
