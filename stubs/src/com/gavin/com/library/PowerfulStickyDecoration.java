// Stand-in for StickyDecoration's com.gavin.com.library.PowerfulStickyDecoration (not served
// here): each group's title is the view its listener gives, laid out in the title's band.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gavin.com.library.listener.PowerGroupListener;

public class PowerfulStickyDecoration extends BaseDecoration {

    private PowerfulStickyDecoration(PowerGroupListener groupListener) {
        super(groupListener);
    }

    @Override
    void drawGroup(Canvas c, int position, int left, int top, int right, int bottom) {
        View groupView = ((PowerGroupListener) mGroupListener).getGroupView(position);
        if (groupView == null) {
            return;
        }
        groupView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
        groupView.layout(0, 0, right - left, bottom - top);
        c.save();
        c.translate(left, top);
        groupView.draw(c);
        c.restore();
    }

    public static class Builder {
        private final PowerfulStickyDecoration mDecoration;

        private Builder(PowerGroupListener groupListener) {
            mDecoration = new PowerfulStickyDecoration(groupListener);
        }

        public static Builder init(PowerGroupListener groupListener) {
            return new Builder(groupListener);
        }

        public Builder resetSpan(RecyclerView recyclerView, GridLayoutManager gridLayoutManager) {
            mDecoration.resetSpan(recyclerView, gridLayoutManager);
            return this;
        }

        public PowerfulStickyDecoration build() {
            return mDecoration;
        }
    }
}
