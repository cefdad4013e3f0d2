// Stand-in for StickyDecoration's com.gavin.com.library.listener.PowerGroupListener (not served
// here): a group listener that also gives the view drawn as a group's title.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener extends GroupListener {

    View getGroupView(int position);
}
