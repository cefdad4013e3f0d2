/*
 * Draws a thin themed line under each item of a RecyclerView list. The constructor fixes the paint
 * colour and a 0.5dp thickness, getItemOffsets reserves that space below every item, and onDraw
 * fills it for every attached child except the last.
 */
package com.garbenia.booking.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.garbenia.booking.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private float dividerHeight;

    public DividerItemDecoration(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedValue typedValue = new TypedValue();
        // Resolves the cpSectionBackground theme attribute to a resource id, which the next line
        // reads as a colour.
        context.getTheme().resolveAttribute(R.attr.cpSectionBackground, typedValue, true);
        mPaint.setColor(context.getResources().getColor(typedValue.resourceId));
        dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Truncated to int: at density 1.0 the 0.5px height gives 0, so no gap is reserved though
        // onDraw still paints; at density 3.0, 1.5px becomes 1.
        outRect.bottom = (int) dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            c.drawRect(left, view.getBottom(), right, view.getBottom() + dividerHeight, mPaint);
        }
    }
}
