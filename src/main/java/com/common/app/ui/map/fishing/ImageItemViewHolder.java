/*
 * Binds one image URL into a grid cell: it loads the image into iv_image with the default loading
 * options and attaches a listener that opens the viewer at this cell.
 */
package com.common.app.ui.map.fishing;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

class ImageItemViewHolder extends ItemHolder<String> {
    final ImageGridAdapter adapter;

    ImageItemViewHolder(ImageGridAdapter adapter,ViewGroup parent, int layout) {
        super(parent, layout);
        this.adapter = adapter;
    }

    @Override
    public void bind(String value) {
        super.bind(value);
        ImageView imageView = findView(R.id.iv_image);
        ImageLoader.getInstance().display(this.context,value, imageView, ImageOptions.defaultLoadingOptions());
        // A new listener is set on each bind, so the cell always opens the viewer with its current
        // position.
        imageView.setOnClickListener(new ImageClickListener(this));
    }
}
