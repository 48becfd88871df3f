/*
 * Grid of post images inside the row's image LinearLayout, where every cell is an ImageViewHolder
 * inflated from item_image. It keeps the post, the row holder and the full image list, so cell
 * clicks can open either the web view or the image viewer.
 */
package com.common.app.ui.home;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.common.app.network.response.Post;
import com.sckj.woailure.R;

import java.util.List;

class ImageListAdapter extends ItemGridLayout<String> {
    final Post post;
    final FeedAdapter.PostViewHolder holder;
    final List images;

    ImageListAdapter(FeedAdapter.PostViewHolder holder,
                     LinearLayout containerLayout, Post post, List images) {
        super(containerLayout);
        this.holder = holder;
        this.post = post;
        this.images = images;
    }

    @Override
    public ItemHolder<String> createItemHolder(ViewGroup viewGroup) {
        return new ImageViewHolder(this, viewGroup, R.layout.item_image);
    }

}
