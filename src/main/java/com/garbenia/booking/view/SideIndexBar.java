/*
 * Draws a vertical column of index labels and maps touches onto them. onMeasure splits the usable
 * height evenly into one slot per label, onDraw centres each label in its slot, and onTouchEvent
 * turns the touch's y into a slot index. mCurrentIndex is shared by drawing and touch handling,
 * with -1 meaning nothing is highlighted. Labels set through setDEFAULT_INDEX_ITEMS take effect
 * only after init runs again.
 */
package com.garbenia.booking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * The letter index beside the city list. Touching or sliding over a letter shows it in the
 * overlay text view and reports it with its index; lifting the finger hides the overlay. The
 * letters are laid out over the screen height less the navigation bar.
 */
public class SideIndexBar extends View {
    /**
     * Not final: setDEFAULT_INDEX_ITEMS replaces this array, and init wraps it as mIndexItems.
     */
    private String[] DEFAULT_INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private List<String> mIndexItems;
    private int mCurrentIndex = -1;
    private float mItemHeight;
    /**
     * Must be set before the view is measured; its default of zero lets the bar use the whole
     * screen height.
     */
    private int mNavigationBarHeight;
    private int mTextColor = Color.parseColor("#333333");
    private int mTextTouchedColor = Color.parseColor("#FF4600");
    private Paint mPaint;
    private Paint mTouchedPaint;
    private int mWidth;
    private int mHeight;
    private TextView mOverlayTextView;
    private OnIndexTouchedChangedListener mOnIndexChangedListener;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDEFAULT_INDEX_ITEMS(String[] items) {
        this.DEFAULT_INDEX_ITEMS = items;
    }

    /**
     * Takes the current letters and sets up the paints again; called after setDEFAULT_INDEX_ITEMS.
     */
    public void init(Context context) {
        // Arrays.asList returns a fixed-size list backed by the array that was set when init ran.
        mIndexItems = Arrays.asList(DEFAULT_INDEX_ITEMS);
        // 12 sp in pixels, so the labels follow the user's font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(textSize);
        mPaint.setColor(mTextColor);
        mTouchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTouchedPaint.setTextSize(textSize);
        mTouchedPaint.setColor(mTextTouchedColor);
        mCurrentIndex = -1;
        // requestLayout runs onMeasure again, which recomputes mItemHeight for the new number of
        // items.
        requestLayout();
        invalidate();
    }

    public void setNavigationBarHeight(int height) {
        this.mNavigationBarHeight = height;
    }

    public SideIndexBar setOverlayTextView(TextView overlay) {
        this.mOverlayTextView = overlay;
        return this;
    }

    public void setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        this.mOnIndexChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mWidth = getMeasuredWidth();
        // The bar never reaches under the navigation bar.
        mHeight = Math.min(getMeasuredHeight(), metrics.heightPixels - mNavigationBarHeight);
        // For example, 1920 px of height and 27 items give slots of about 71.1 px; an empty list
        // gives 0, and onTouchEvent then ignores touches.
        mItemHeight = mIndexItems.isEmpty() ? 0 : mHeight / (float) mIndexItems.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mIndexItems.size(); i++) {
            String index = mIndexItems.get(i);
            Paint paint = i == mCurrentIndex ? mTouchedPaint : mPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The baseline is the middle of the slot plus half the font box height, minus its
            // bottom; x centres the label by its measured width.
            float baseline = mItemHeight * i + mItemHeight / 2
                    + (fm.bottom - fm.top) / 2 - fm.bottom;
            canvas.drawText(index, (mWidth - paint.measureText(index)) / 2, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Guards the division below when the view has not been measured yet or has no
                // items.
                if (mItemHeight <= 0) {
                    return true;
                }
                // With 71.1 px slots, y = 150 gives index 2; the clamp makes touches above or
                // below the bar pick the first or last label.
                int index = (int) (event.getY() / mItemHeight);
                index = Math.max(0, Math.min(mIndexItems.size() - 1, index));
                if (index != mCurrentIndex) {
                    mCurrentIndex = index;
                    String letter = mIndexItems.get(index);
                    if (mOverlayTextView != null) {
                        mOverlayTextView.setVisibility(VISIBLE);
                        mOverlayTextView.setText(letter);
                    }
                    if (mOnIndexChangedListener != null) {
                        mOnIndexChangedListener.onIndexChanged(letter, index);
                    }
                    invalidate();
                }
                break;
            // Clears the highlight and hides the overlay, so the next touch reports even the same
            // letter again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentIndex = -1;
                if (mOverlayTextView != null) {
                    mOverlayTextView.setVisibility(GONE);
                }
                invalidate();
                break;
        }
        // Consumes every event so the view keeps receiving the MOVE and UP events of the gesture.
        return true;
    }

    public interface OnIndexTouchedChangedListener {
        void onIndexChanged(String index, int position);
    }
}
