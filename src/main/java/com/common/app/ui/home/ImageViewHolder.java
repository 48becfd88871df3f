/*
 * One image cell of the grid. Each bind loads the url into iv_image using the row's context and
 * attaches a new ImageClickListener, which reads the post and the image list through the adapter.
 */
package com.common.app.ui.home;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

class ImageViewHolder extends ItemHolder<String> {
    final ImageListAdapter adapter;

    ImageViewHolder(ImageListAdapter adapter, ViewGroup viewGroup, int resId) {
        super(viewGroup, resId);
        this.adapter = adapter;
    }

    @Override
    public void bind(String data) {
        super.bind(data);
        ImageView imageView = findView(R.id.iv_image);
        ImageLoader.getInstance().display(adapter.holder.itemView.getContext(), data, imageView, ImageOptions.defaultLoadingOptions());
        imageView.setOnClickListener(new ImageClickListener(this));
    }

}
