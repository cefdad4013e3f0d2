/*
 * Fills PreviewImageActivity's pager and counter fields by looking up their ids in the given root
 * view.
 */
package com.garbenia.booking.ui;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbenia.booking.R;

public class PreviewImageActivity_ViewBinding implements Unbinder {
  @UiThread
  public PreviewImageActivity_ViewBinding(PreviewImageActivity target, View source) {
    // The lookup throws if the id is absent or the view has another type, and the quoted field
    // name appears in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
