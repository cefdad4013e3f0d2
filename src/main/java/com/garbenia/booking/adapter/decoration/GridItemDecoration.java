package com.garbenia.booking.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of a grid so that every gap between columns and rows is mSpace wide.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpace;

    /**
     * @param spanCount number of columns in the grid
     * @param space     spacing between items
     */
    public GridItemDecoration(int spanCount, int space) {
        mSpanCount = spanCount;
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // This assumes every item fills exactly one column.
        int columnSpace = itemPosition % mSpanCount;
        // split the spacing evenly between the columns
        outRect.left = columnSpace * mSpace / mSpanCount;
        // With 3 columns and space 30, the columns get (0,20), (10,10) and (20,0), so each gap is
        // 30 and every cell gives up 20.
        outRect.right = mSpace - (columnSpace + 1) * mSpace / mSpanCount;
        // every row except the first gets a top gap
        if (itemPosition >= mSpanCount) {
            outRect.top = mSpace;
        }
    }
}
