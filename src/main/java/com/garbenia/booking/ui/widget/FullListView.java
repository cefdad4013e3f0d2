/*
 * A ListView that grows to the height of all its rows, so it does not scroll by itself inside a
 * scrolling container.
 */
package com.garbenia.booking.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FullListView extends ListView {

	public FullListView(Context context) {
		super(context);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The largest size a MeasureSpec can hold, with AT_MOST mode, effectively removes the
		// parent's height limit when measuring.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public FullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
}
