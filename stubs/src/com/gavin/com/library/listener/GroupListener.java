// Stand-in for StickyDecoration's com.gavin.com.library.listener.GroupListener (not served here):
// names the group of each adapter position; neighbouring items with the same name form a group.
package com.gavin.com.library.listener;

public interface GroupListener {

    String getGroupName(int position);
}
