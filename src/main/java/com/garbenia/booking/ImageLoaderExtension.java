package com.garbenia.booking;

import android.support.annotation.NonNull;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Options added to the generated GlideRequest.
 */
@GlideExtension
public final class ImageLoaderExtension {

    private ImageLoaderExtension() {
    }

    /**
     * The options of a picked-image thumbnail: the picture fills its square cell.
     */
    @NonNull
    @GlideOption
    public static BaseRequestOptions<?> applyOptions(BaseRequestOptions<?> options) {
        return options.centerCrop();
    }
}
