/*
 * Binds each ImageFolder to a row showing its name, its image count followed by 张, and a cover
 * loaded from the folder's album path. The row layout comes from the layoutId given to the
 * constructor.
 */
package com.garbenia.booking.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garbenia.booking.ImageLoader;
import com.garbenia.booking.R;
import com.garbenia.booking.model.ImageFolder;
import com.garbenia.booking.ui.widget.CommonRecycleAdapter;
import com.garbenia.booking.ui.widget.CommonViewHolder;

import java.util.List;

/**
 * Description: 文件夹浏览数据适配器
 */
public class ImageFolderAdapter extends CommonRecycleAdapter<ImageFolder> {
    private Context context;

    public ImageFolderAdapter(Context context, List<ImageFolder> data, int layoutId) {
        super(context, data, layoutId);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, ImageFolder item, int position) {
        holder.setText2(R.id.image_folder_name_tv, item.getName())
                .setText2(R.id.image_count_tv, item.getImages().size() + "张");
        ImageView ivCover = (ImageView) holder.findView(R.id.image_folder_iv);
        ImageLoader.with(context).load(item.getAlbumPath()).into(ivCover);
    }
}
