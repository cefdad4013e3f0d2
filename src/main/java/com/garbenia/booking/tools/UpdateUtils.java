/*
 * Checks for and installs a newer version of the app. A caller fetches UpdateInfo with
 * getUpdateInfo off the main thread, compares its version with getVersionName, and passes it to
 * showUpdateDialog on the main thread. Confirming the dialog starts download, which copies the APK
 * on a worker thread and returns to the UI thread to install it or to ask for the install right.
 * The static file field carries the downloaded APK from download to the later installApk call that
 * the screen makes when result 555 comes back.
 */
package com.garbenia.booking.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Xml;
import android.widget.Toast;

import com.garbenia.booking.model.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 版本更新: reads the update XML (version, domain, url, description), offers the new version,
 * downloads the APK to file and installs it. On Android 8+ without the right to install packages
 * it first opens that setting for result 555; the screen then calls installApk(file, ...).
 */
public class UpdateUtils {
	/**
	 * Private, so the screen's onActivityResult has to compare against the value 555 itself before
	 * it calls installApk(file, ...).
	 */
	private static final int REQUEST_INSTALL_PERMISSION = 555;
	/**
	 * Stays null until a download has been fully written and closed; installApk returns without
	 * doing anything for null, so an early call is harmless.
	 */
	public static File file;

	/**
	 * Blocks on the network, so it must run off the main thread; both timeouts are 10 seconds.
	 * Tags are matched by name at any depth, so a repeated tag overwrites the earlier value, and a
	 * missing tag leaves its field unset.
	 */
	public static UpdateInfo getUpdateInfo(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		InputStream in = conn.getInputStream();
		UpdateInfo info = new UpdateInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("version".equals(name)) {
						// nextText reads the element's text and leaves the parser on its end tag;
						// trim removes the whitespace and line breaks around the value.
						info.setVersion(parser.nextText().trim());
					} else if ("domain".equals(name)) {
						info.setDomain(parser.nextText().trim());
					} else if ("url".equals(name)) {
						info.setUrl(parser.nextText().trim());
					} else if ("description".equals(name)) {
						info.setDescription(parser.nextText().trim());
					}
				}
				type = parser.next();
			}
		} finally {
			// The stream is closed and the connection released even when parsing throws; the
			// exception still reaches the caller.
			in.close();
			conn.disconnect();
		}
		return info;
	}

	/**
	 * Returns "" when the package cannot be found, so a comparison with the server version then
	 * sees them as different.
	 */
	public static String getVersionName(Activity context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void showUpdateDialog(final Activity context, final UpdateInfo info) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本" + info.getVersion())
				.setMessage(info.getDescription())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the download starts; the APK URL comes
						// from the url tag of the update XML.
						download(context, info.getUrl());
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static void download(final Activity context, final String apkUrl) {
		Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				try {
					// A fixed name in the app's own external files directory, so each download
					// overwrites the previous APK.
					File apk = new File(context.getExternalFilesDir(null), "garbenia.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(10 * 1000);
					try (InputStream in = conn.getInputStream();
							FileOutputStream out = new FileOutputStream(apk)) {
						byte[] buffer = new byte[8192];
						int len;
						// Copies in 8 KB chunks until read returns -1 at the end of the stream.
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						conn.disconnect();
					}
					// Assigned only after try-with-resources has closed the output, so file never
					// points at a partly written APK.
					file = apk;
					// The install intent, the settings screen and the Toast all need the UI
					// thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// From Android 8 an app needs the user's consent to install packages;
							// without it the settings page opens, and installation resumes only
							// when the screen handles result 555.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
									&& !context.getPackageManager().canRequestPackageInstalls()) {
								Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
										Uri.parse("package:" + context.getPackageName()));
								context.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
							} else {
								installApk(file, context);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	public static void installApk(File apk, Activity context) {
		if (apk == null || !apk.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, "com.garbenia.booking.fileProvider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
