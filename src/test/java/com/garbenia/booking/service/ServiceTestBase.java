/*
 * Gives the service screen tests one way to read a screen: idle it, lay it out at a fixed size and
 * gather its visible texts in view-tree order.
 */
package com.garbenia.booking.service;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.booking.ServerTest;

/** What the tests of the service screens share: the text on a screen. */
abstract class ServiceTestBase extends ServerTest {

    /** Every visible text of the screen, joined. */
    static String text(Activity a) {
        idle();
        View root = a.getWindow().getDecorView();
        // 1080 wide exactly, up to 4000 tall: lists and recyclers only create child rows once
        // measured and laid out, which the tests rely on before getChildAt.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An INVISIBLE or GONE view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // EditText and Button extend TextView, so typed text and button labels are included;
            // each piece ends in '|', e.g. "A|B|".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
