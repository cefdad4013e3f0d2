/*
 * Runs a camera QR scanner and also lets the user pick a photo to decode. onCreate reads the
 * launch extras, binds the views and styles the scanner overlay, and onResume and onPause start
 * and stop the scanner view in step with the activity. Pressing back while mLastResult is set
 * restarts the preview instead of leaving. A photo chosen in PhotoActivity comes back as a file
 * path, which QRDecode decodes with this activity as its callback.
 */
package com.garbenia.booking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.Result;
import com.garbenia.booking.R;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.decode.QRDecode;

/**
 * Registered as the scanner's completion listener in initView, so scan results go to the listener
 * implementation inherited from DeCodeActivity.
 */
public class ScanActivity extends DeCodeActivity implements View.OnClickListener {
    /**
     * Extra keys shared by gotoActivity and onCreate. Both sides must use the same constants, or
     * getInt and getBoolean fall back to 0 and false.
     */
    public static final String EXTRA_SCAN_MODE = "extra_scan_mode";
    public static final String EXTRA_LASER_LINE_MODE = "extra_laser_line_mode";
    public static final String EXTRA_SHOW_THUMBNAIL = "EXTRA_SHOW_THUMBNAIL";
    public static final String EXTRA_SCAN_FULL_SCREEN = "EXTRA_SCAN_FULL_SCREEN";
    public static final String EXTRA_HIDE_LASER_FRAME = "EXTRA_HIDE_LASER_FRAME";
    private ScannerView mScannerView;
    private TextView tv_photo;
    private ImageButton ib_back;
    /**
     * Cleared by resetStatusView on every resume and restart; while it is non-null, back restarts
     * the preview instead of closing the screen.
     */
    private Result mLastResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // getExtras returns null when the intent carries no extras, so this screen relies on being
        // launched through gotoActivity, which always sets them.
        Bundle extras = getIntent().getExtras();
        final int laserLineMode = extras.getInt(EXTRA_LASER_LINE_MODE);
        final int scanMode = extras.getInt(EXTRA_SCAN_MODE);
        // showThumbnail is not declared here, so it is a field inherited from DeCodeActivity.
        showThumbnail = extras.getBoolean(EXTRA_SHOW_THUMBNAIL);
        initView();
        mScannerView.setDrawText("将二维码置于框内,即可自动扫描", true);
        // -1 has every bit set, which as an ARGB color is opaque white.
        mScannerView.setDrawTextColor(-1);
        mScannerView.setLaserFrameBoundColor(0xFFFC4C02);
        mScannerView.setLaserColor(0xFFFC4C02);
    }

    private void initView() {
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_photo.setOnClickListener(this);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        mScannerView = (ScannerView) findViewById(R.id.scanner_view);
        mScannerView.setOnScannerCompletionListener(this);
    }

    @Override
    protected void onResume() {
        // The scanner view is resumed before super.onResume, and the stored result is cleared so
        // that back behaves normally again.
        mScannerView.onResume();
        resetStatusView();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A delay of 0 restarts the preview at once, and returning true consumes the key so
            // the activity stays open.
            if (mLastResult != null) {
                restartPreviewAfterDelay(0L);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void restartPreviewAfterDelay(long delayMS) {
        mScannerView.restartPreviewAfterDelay(delayMS);
        resetStatusView();
    }

    private void resetStatusView() {
        mLastResult = null;
    }


    public static void gotoActivity(Activity activity, boolean returnScannerResult, int laserLineMode,
                                    int scanMode, boolean showThumbnail, boolean scanFullScreen, boolean hideLaserFrame) {
        // Launched by an implicit action rather than by class, so whichever activity declares that
        // action receives the extras; returnScannerResult travels under its own key.
        activity.startActivity(new Intent("com.mylhyl.zxing.scanner.client.android.SCAN")
            .putExtra("return_scanner_result", returnScannerResult)
            .putExtra(EXTRA_LASER_LINE_MODE, laserLineMode)
            .putExtra(EXTRA_SCAN_MODE, scanMode)
            .putExtra(EXTRA_SHOW_THUMBNAIL, showThumbnail)
            .putExtra(EXTRA_SCAN_FULL_SCREEN, scanFullScreen)
            .putExtra(EXTRA_HIDE_LASER_FRAME, hideLaserFrame));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_photo://打开手机中的相册
                Intent innerIntent = new Intent(this, PhotoActivity.class);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(innerIntent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // PhotoActivity signals a picked image with result code 100 and puts the file path in
            // the "path" extra.
            if (resultCode == 100) {
                String PhotoPath = data.getStringExtra("path");
                QRDecode.decodeQR(PhotoPath, this);
            }
        }
    }
}
