package com.garbenia.booking;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor turns it into ImageLoader, the entry point
 * the image picker uses: ImageLoader.with(context).load(path) gives a GlideRequest.
 */
@GlideModule(glideName = "ImageLoader")
public final class ImageLoaderModule extends AppGlideModule {
}
