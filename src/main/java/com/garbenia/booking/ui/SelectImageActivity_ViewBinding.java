/*
 * Binds SelectImageActivity's views to its fields in the ButterKnife style. The constructor looks
 * up each required view in source, casts it, and assigns it to the target. The selected-count and
 * preview views have their clicks routed to target.onViewClicked, and the image grid and folder
 * view are bound without handlers.
 */
package com.garbenia.booking.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.widget.ImageFolderView;

public class SelectImageActivity_ViewBinding implements Unbinder {
	@UiThread
	public SelectImageActivity_ViewBinding(final SelectImageActivity target, View source) {
		View view;
		// The description string is used in the error that findRequiredView raises when the id is
		// absent from source.
		view = Utils.findRequiredView(source, R.id.selected_count, "field 'mTvSelectCount' and method 'onViewClicked'");
		target.mTvSelectCount = Utils.castView(view, R.id.selected_count, "field 'mTvSelectCount'", TextView.class);
		// DebouncingOnClickListener drops clicks that arrive in quick succession. Both bound
		// clicks reach the same target method, which receives the clicked view.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		// The grid is only assigned and gets no click wiring here.
		target.mRvImage = Utils.findRequiredViewAsType(source, R.id.multi_picker_image_selector_image_grid, "field 'mRvImage'", RecyclerView.class);
		view = Utils.findRequiredView(source, R.id.multi_picker_image_selector_preview, "field 'mTvPreview' and method 'onViewClicked'");
		target.mTvPreview = Utils.castView(view, R.id.multi_picker_image_selector_preview, "field 'mTvPreview'", TextView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.mImageFolderView = Utils.findRequiredViewAsType(source, R.id.folder_view, "field 'mImageFolderView'", ImageFolderView.class);
	}

	@Override
	public void unbind() {
	}
}
