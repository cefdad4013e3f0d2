package com.garbenia.booking.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.QRCodeUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;

/**
 * Shares the app face to face: shows a QR code of the airline's site, where the app is offered,
 * for another phone to scan.
 */
public class ShareThroughtScan extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_through_scan);
		ActionBarUtils.setAll(this, "扫码分享");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		int size = ViewTool.dip2px(this, 220);
		Bitmap qrCode = QRCodeUtils.createQRCodeBitmap(HttpClientUtil.BASEURL_NO_APP, size, size,
				"UTF-8", "H", "1", Color.BLACK, Color.WHITE);
		((ImageView) findViewById(R.id.share_qrcode)).setImageBitmap(qrCode);
	}
}
