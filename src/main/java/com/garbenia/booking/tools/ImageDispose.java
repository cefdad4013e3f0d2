/*
 * Reads a whole file into a byte array in 4 KB chunks. A missing or unreadable file throws to the
 * caller.
 */
package com.garbenia.booking.tools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 读取图片文件
 */
public class ImageDispose {

	public static byte[] readStream(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
