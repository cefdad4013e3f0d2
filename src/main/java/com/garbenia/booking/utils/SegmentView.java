/*
 * Two-segment toggle built in code: the constructor creates two equal-width TextViews, and each
 * one's click handler restyles all segments through select, then passes the tapped position to the
 * listener. The selection lives only in each view's selected flag and colours; no field holds the
 * current index, so tapping the already selected segment reports it again.
 */
package com.garbenia.booking.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;

/**
 * 分段选择控件: two segments side by side, the first one selected at the start. A tap selects
 * a segment and reports its position (0 or 1).
 */
public class SegmentView extends LinearLayout {
    private static final int SELECTED_COLOR = Color.parseColor("#1E88E5");

    private TextView[] segments;
    private onSegmentViewClickListener listener;

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View v, int position);
    }

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The array must be assigned before select runs, because select reads it; newSegment also
        // adds each view to this layout in order.
        segments = new TextView[]{
                newSegment(context.getString(R.string.segment_view_first), 0),
                newSegment(context.getString(R.string.segment_view_second), 1)};
        select(0);
    }

    private TextView newSegment(String text, final int position) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // 8 dp converted to pixels; the vertical padding is half of it.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding / 2, padding, padding / 2);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                if (listener != null) {
                    listener.onSegmentViewClick(v, position);
                }
            }
        });
        // A width of 0 with weight 1 makes the two segments share the width equally.
        addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tv;
    }

    private void select(int position) {
        for (int i = 0; i < segments.length; i++) {
            boolean selected = i == position;
            segments[i].setSelected(selected);
            segments[i].setBackgroundColor(selected ? SELECTED_COLOR : Color.WHITE);
            segments[i].setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
        }
    }

    /**
     * position must be 0 or 1, or the array access throws.
     */
    public void setSegmentText(String text, int position) {
        segments[position].setText(text);
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }
}
