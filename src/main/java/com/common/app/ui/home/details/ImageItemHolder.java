/*
 * Binds one image URL into a grid cell: it loads the image with the default loading options and
 * attaches a listener that opens the viewer at this holder's position. The adapter reference gives
 * that listener the shared image list and the host activity.
 */
package com.common.app.ui.home.details;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;

import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

class ImageItemHolder extends ItemHolder<String> {

    final ImageListAdapter adapter;

    ImageItemHolder(ImageListAdapter adapter, ViewGroup parent, @LayoutRes int layoutId) {
        super(parent, layoutId);
        this.adapter = adapter;
    }

    @Override
    public void bind(String data) {
        super.bind(data);

        final ImageView imageView = findView(R.id.iv_image);
        ImageLoader.getInstance().display(context, data, imageView, ImageOptions.defaultLoadingOptions());
        imageView.setOnClickListener(new ImageClickListener(this));
    }

}
