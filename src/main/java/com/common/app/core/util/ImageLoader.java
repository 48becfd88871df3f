package com.common.app.core.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image url or path into a view with the given options.
 */
public class ImageLoader {

    /**
     * The loader holds no state, so one shared instance serves every screen.
     */
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void display(Context context, String url, ImageView view, RequestOptions options) {
        // The load is tied to the given context, so it stops with that screen.
        Glide.with(context).load(url).apply(options).into(view);
    }
}
