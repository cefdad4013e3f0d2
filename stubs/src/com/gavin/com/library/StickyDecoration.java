// Stand-in for StickyDecoration's com.gavin.com.library.StickyDecoration (not served here): each
// group's title is its name, drawn as text on a coloured band.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.gavin.com.library.listener.GroupListener;

public class StickyDecoration extends BaseDecoration {
    private final Paint mGroupPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSideMargin = 10;

    private StickyDecoration(GroupListener groupListener) {
        super(groupListener);
        mGroupPaint.setColor(0xFFF0F0F0);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(50);
    }

    @Override
    void drawGroup(Canvas c, int position, int left, int top, int right, int bottom) {
        c.drawRect(left, top, right, bottom, mGroupPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseline = (top + bottom - metrics.ascent - metrics.descent) / 2;
        c.drawText(mGroupListener.getGroupName(position), left + mSideMargin, baseline, mTextPaint);
    }

    public static class Builder {
        private final StickyDecoration mDecoration;

        private Builder(GroupListener groupListener) {
            mDecoration = new StickyDecoration(groupListener);
        }

        public static Builder init(GroupListener groupListener) {
            return new Builder(groupListener);
        }

        public Builder setGroupBackground(int background) {
            mDecoration.mGroupPaint.setColor(background);
            return this;
        }

        public Builder setGroupTextColor(int color) {
            mDecoration.mTextPaint.setColor(color);
            return this;
        }

        public Builder setGroupHeight(int groupHeight) {
            mDecoration.mGroupHeight = groupHeight;
            return this;
        }

        public Builder setGroupTextSize(int textSize) {
            mDecoration.mTextPaint.setTextSize(textSize);
            return this;
        }

        public Builder setTextSideMargin(int sideMargin) {
            mDecoration.mSideMargin = sideMargin;
            return this;
        }

        public StickyDecoration build() {
            return mDecoration;
        }
    }
}
