// Stand-in for zxingscanner's com.mylhyl.zxing.scanner.ScannerView (not served here): there is no
// camera here. The view draws the scan frame, laser line and hint; between onResume and onPause a
// test can hand it a picture as a camera frame with decodeFrame, which it decodes for its listener.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mylhyl.zxing.scanner.decode.QRDecode;

public class ScannerView extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScannerCompletionListener mListener;
    private String mDrawText = "";
    private boolean mDrawTextBottom = true;
    private int mDrawTextColor = Color.WHITE;
    private int mLaserFrameBoundColor = Color.GREEN;
    private int mLaserColor = Color.GREEN;
    private boolean mPreviewing;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        mListener = listener;
    }

    public void setDrawText(String text, boolean bottom) {
        mDrawText = text;
        mDrawTextBottom = bottom;
        invalidate();
    }

    public void setDrawTextColor(int color) {
        mDrawTextColor = color;
        invalidate();
    }

    public void setLaserFrameBoundColor(int color) {
        mLaserFrameBoundColor = color;
        invalidate();
    }

    public void setLaserColor(int color) {
        mLaserColor = color;
        invalidate();
    }

    /**
     * Only marks the view as previewing; the library opens the camera and starts its preview here,
     * while in this stub frames come only through decodeFrame.
     */
    public void onResume() {
        mPreviewing = true;
    }

    public void onPause() {
        mPreviewing = false;
    }

    public void restartPreviewAfterDelay(long delayMS) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviewing = true;
            }
        }, delayMS);
    }

    /** Takes frame as the camera's picture: decodes it while previewing, then stops previewing. */
    public void decodeFrame(Bitmap frame) {
        if (mPreviewing && mListener != null) {
            mPreviewing = false;
            QRDecode.decodeQR(frame, mListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(mLaserFrameBoundColor);
        canvas.drawRect(left, top, left + size, top + size, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLaserColor);
        // The laser line is drawn fixed across the middle of the frame and never redrawn to move.
        canvas.drawRect(left, top + size / 2 - 2, left + size, top + size / 2 + 2, mPaint);
        mPaint.setColor(mDrawTextColor);
        float textY = mDrawTextBottom ? top + size + mPaint.getTextSize() * 2 : top - mPaint.getTextSize();
        canvas.drawText(mDrawText, getWidth() / 2f, textY, mPaint);
    }
}
