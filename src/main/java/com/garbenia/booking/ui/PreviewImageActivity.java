/*
 * Shows the images passed in the "preview_images" intent extra as a swipeable pager, one
 * PreViewImageView per page, with a counter text giving the current page out of the total.
 * onCreate binds the views through Butter Knife, then initViews loads the list, attaches the
 * adapter and sets the first count; onPageSelected keeps the counter current.
 */
package com.garbenia.booking.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garbenia.booking.ImageLoader;
import com.garbenia.booking.GlideRequest;
import com.garbenia.booking.R;
import com.garbenia.booking.model.suggesstion.Image;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.widget.PreViewImageView;

import java.util.List;

public class PreviewImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  ViewPager mViewPager;
  TextView mCount;
  private List<Image> images;

  /**
   * Each page's item object is the view itself, so isViewFromObject is an identity check and
   * destroyItem removes that same view.
   */
  private PagerAdapter pagerAdapter = new PagerAdapter() {
    @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      return view == object;
    }

    @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
      PreViewImageView imageView = new PreViewImageView(container.getContext());
      // Every page built starts its own image load by path, center-cropped into the new view.
      GlideRequest<Drawable> request =
        ImageLoader.with(imageView.getContext()).load(images.get(position).getPath());
      request.centerCrop();
      request.into(imageView);
      container.addView(imageView);
      return imageView;
    }

    @Override public int getCount() {
      return images.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);
    // Must run before initViews, because it fills mViewPager and mCount.
    ButterKnife.bind(this);
    ActionBarUtils.setAll(this, "预览图片");
    initViews();
  }

  private void initViews() {
    // Set before setAdapter, since the adapter's getCount reads this list.
    this.images = getIntent().getParcelableArrayListExtra("preview_images");
    mViewPager.setAdapter(pagerAdapter);
    mViewPager.addOnPageChangeListener(this);
    // The pager opens on the first page, so the count starts at 1, e.g. "1/4" for four images.
    mCount.setText(String.format("%s/%s", 1, images.size()));
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {
    // position is zero-based, so selecting index 2 of 4 shows "3/4".
    mCount.setText(String.format("%s/%s", position + 1, images.size()));
  }

  @Override public void onPageScrollStateChanged(int state) {

  }
}
