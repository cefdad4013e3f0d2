/*
 * Turns image bytes into a Bitmap through one shared instance. When the bytes do not decode as a
 * picture, they are read again as Base64 text and decoded once more.
 */
package com.garbenia.booking.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片字节转换
 */
public class FormatTools {
	private static final FormatTools instance = new FormatTools();

	public static FormatTools getInstance() {
		return instance;
	}

	public Bitmap byteToBitmap(byte[] b) {
		// With null or empty input the result is null and no decoder runs.
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * Image bytes, or image bytes sent as Base64 text.
	 */
	public Bitmap byteToBitmapDecode(byte[] b) {
		Bitmap bitmap = byteToBitmap(b);
		if (bitmap == null && b != null && b.length > 0) {
			// Bytes that are neither a picture nor valid Base64 make decode throw
			// IllegalArgumentException to the caller.
			byte[] decoded = Base64.decode(b, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
		}
		return bitmap;
	}
}
