// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockFragmentActivity (its
// resources can't be merged with appcompat 28): a FragmentActivity, which gives the
// getSupportFragmentManager() and lifecycle its subclass uses.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

public class SherlockFragmentActivity extends FragmentActivity {
}
