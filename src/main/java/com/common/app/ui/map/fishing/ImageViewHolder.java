/*
 * Binds one image URL into a grid cell's iv_image view and gives that image a click listener built
 * from this holder and its adapter.
 */
package com.common.app.ui.map.fishing;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

class ImageViewHolder extends ItemHolder<String>{
    final ImageListAdapter adapter;

    ImageViewHolder(ImageListAdapter adapter , ViewGroup parent, int res) {
        super(parent, res);
        this.adapter = adapter;
    }

    @Override
    public void bind(String url) {
        super.bind(url);
        ImageView imageView = findView(R.id.iv_image);
        ImageLoader.getInstance().display(context, url, imageView, ImageOptions.defaultLoadingOptions());
        // A new listener is set on every bind, replacing any earlier one on the same view.
        imageView.setOnClickListener(new ImageListClickListener(this));
    }
}
