/*
 * Binds image grid cells and keeps the caller's list of selected images, capped at five. A cell
 * whose Image has a path loads the picture and toggles selection on its checkbox, then reports the
 * new count and list to the selection listener. A cell with an empty path acts as an add button
 * routed to the add-click listener. The selected list passed in is changed in place, so the caller
 * sees every change.
 */
package com.garbenia.booking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garbenia.booking.ImageLoader;
import com.garbenia.booking.R;
import com.garbenia.booking.model.suggesstion.Image;
import com.garbenia.booking.ui.widget.CommonRecycleAdapter;
import com.garbenia.booking.ui.widget.CommonViewHolder;
import com.garbenia.booking.ui.widget.OnItemClickListener2;

import java.util.List;

public class ImageAdapter extends CommonRecycleAdapter<Image> {
    private Context context;
    /**
     * Must stay in step with each Image's select flag; the click handler updates both together.
     */
    private List<Image> selectedImages;
    private OnSelectionChangeListener selectionListener;
    private OnAddImageClickListener emptyClickListener;

    public ImageAdapter(Context context, List<Image> data, List<Image> selectedImages, OnItemClickListener2 itemClickListener) {
        super(context, data, itemClickListener);
        this.context = context;
        this.selectedImages = selectedImages;
    }

    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setEmptyClickListener(OnAddImageClickListener emptyClickListener) {
        this.emptyClickListener = emptyClickListener;
    }

    @Override
    protected void convert(CommonViewHolder holder, final Image image, final int position) {
        if (!TextUtils.isEmpty(image.getPath())) {
            final ImageView selectBtn = (ImageView) holder.findView(R.id.image_checkbox);
            final View maskView = holder.findView(R.id.image_mask);
            final ImageView imageIv = (ImageView) holder.findView(R.id.image_iv);

            ImageLoader.with(context).load(image.getPath()).into(imageIv);

            //图片选择，最多选 5 张
            selectBtn.setOnClickListener(v -> {
                if (image.isSelect()) {
                    image.setSelect(false);
                    selectedImages.remove(image);
                    selectBtn.setSelected(false);
                    maskView.setVisibility(View.GONE);
                } else if (selectedImages.size() < 5) {
                    image.setSelect(true);
                    selectedImages.add(image);
                    selectBtn.setSelected(true);
                    maskView.setVisibility(image.isSelect() ? View.VISIBLE : View.GONE);
                }
                if (selectionListener != null) {
                    selectionListener.onCountChanged(selectedImages.size());
                    selectionListener.onImagesChanged(selectedImages);
                }
            });

            // Restored from the Image's flag on every bind, because holders are reused for other
            // positions.
            selectBtn.setSelected(image.isSelect());
            maskView.setVisibility(image.isSelect() ? View.VISIBLE : View.GONE);
        } else {
            // Only the whole container is clickable here, and nothing happens while no add
            // listener is set.
            holder.findView(R.id.item_container).setOnClickListener(v -> {
                if (emptyClickListener != null) {
                    emptyClickListener.onAddClick();
                }
            });
        }
    }

    public interface OnSelectionChangeListener {
        void onCountChanged(int count);
        void onImagesChanged(List<Image> images);
    }

    public interface OnAddImageClickListener {
        void onAddClick();
    }
}
