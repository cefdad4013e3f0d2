package com.garbenia.booking.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space between the cells of a grid: half of it on each side of every cell, so two
 * neighbouring cells are one space apart.
 */
public class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceGridItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
        // Without a grid manager the cells are one column and only get the vertical space.
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
