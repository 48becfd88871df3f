/*
 * Binds one image URL of a comment's image grid. It loads the URL into iv_image with the default
 * loading options and attaches a click listener that opens the viewer.
 */
package com.common.app.ui.home.details;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

class CommentImageItemHolder extends ItemHolder<String> {
    final CommentImageListAdapter listAdapter;

    CommentImageItemHolder(CommentImageListAdapter listAdapter, ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        this.listAdapter = listAdapter;
    }


    @Override
    public void bind(String url) {
        super.bind(url);

        ImageView imageView = findView(R.id.iv_image);
        ImageLoader.getInstance().display(context, url, imageView, ImageOptions.defaultLoadingOptions());
        // The listener reads this holder's position only when a click happens. The viewer
        // therefore starts at whatever position the holder holds at that moment.
        imageView.setOnClickListener(new CommentImageClickListener(this));
    }
}
