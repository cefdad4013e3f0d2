/*
 * Shows each selected Image in a list row by loading its path through ImageLoader into the row's
 * svToCamera view. The base adapter calls convert once for each row it binds, passing that row's
 * Image and position, and convert reuses the context given to the constructor.
 */
package com.garbenia.booking.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.garbenia.booking.ImageLoader;
import com.garbenia.booking.GlideRequest;
import com.garbenia.booking.R;
import com.garbenia.booking.model.suggesstion.Image;
import com.garbenia.booking.ui.widget.CommonRecycleAdapter;
import com.garbenia.booking.ui.widget.CommonViewHolder;

import java.util.ArrayList;

/**
 * 已选图片列表适配器
 */
public class SelectedImageAdapter extends CommonRecycleAdapter<Image> {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 构造
     *
     * @param context  上下文对象
     * @param listData 数据源
     * @param layoutId item布局id
     */
    public SelectedImageAdapter(Context context, ArrayList<Image> listData, int layoutId) {
        super(context, listData, layoutId);
        // Kept here because convert needs a context to start an image request for every bound row.
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, Image selectedImage, int position) {
        // Rows can be recycled, so each bind points the same view at this row's path and the new
        // load replaces what the view showed.
        ImageView mIvContent = (ImageView) viewHolder.findView(R.id.svToCamera);
        GlideRequest<Drawable> imageRequest = ImageLoader.with(context).load(selectedImage.getPath());
        imageRequest.applyOptions();
        imageRequest.into(mIvContent);

    }

}
