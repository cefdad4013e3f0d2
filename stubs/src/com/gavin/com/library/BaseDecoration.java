// Stand-in for StickyDecoration's com.gavin.com.library.BaseDecoration (not served here): leaves
// room above the first row of each group, draws each group's title there, and keeps the title of
// the group at the top pinned to the top of the list until the next group pushes it away.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gavin.com.library.listener.GroupListener;

public abstract class BaseDecoration extends RecyclerView.ItemDecoration {
    final GroupListener mGroupListener;
    int mGroupHeight = 120;

    BaseDecoration(GroupListener groupListener) {
        mGroupListener = groupListener;
    }

    /** Draws the title of the group at position into left, top, right, bottom. */
    abstract void drawGroup(Canvas c, int position, int left, int top, int right, int bottom);

    /**
     * Makes the last item of each group fill the rest of its grid row, so that each group starts
     * on a row of its own.
     */
    public void resetSpan(final RecyclerView recyclerView, final GridLayoutManager gridLayoutManager) {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = gridLayoutManager.getSpanCount();
                if (isLastInGroup(position, recyclerView.getAdapter().getItemCount())) {
                    return spanCount - (position - firstInGroup(position)) % spanCount;
                }
                return 1;
            }
        });
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || mGroupListener.getGroupName(position) == null) {
            return;
        }
        if (position - firstInGroup(position) < spanCount(parent)) {
            outRect.top = mGroupHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        String previous = null;
        boolean top = true;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = mGroupListener.getGroupName(position);
            if (name == null || name.equals(previous)) {
                continue;
            }
            previous = name;
            int bottom;
            if (top) {
                top = false;
                bottom = Math.max(parent.getPaddingTop() + mGroupHeight, child.getTop());
                int groupBottom = child.getBottom();
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION
                            && name.equals(mGroupListener.getGroupName(nextPosition))) {
                        groupBottom = Math.max(groupBottom, next.getBottom());
                    }
                }
                bottom = Math.min(bottom, groupBottom);
            } else {
                bottom = child.getTop();
            }
            drawGroup(c, position, left, bottom - mGroupHeight, right, bottom);
        }
    }

    int firstInGroup(int position) {
        String name = mGroupListener.getGroupName(position);
        while (position > 0 && name != null && name.equals(mGroupListener.getGroupName(position - 1))) {
            position--;
        }
        return position;
    }

    boolean isLastInGroup(int position, int itemCount) {
        if (position + 1 >= itemCount) {
            return true;
        }
        String name = mGroupListener.getGroupName(position);
        return name == null || !name.equals(mGroupListener.getGroupName(position + 1));
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }
}
