/*
 * Grid adapter over a post's image URLs that creates one ImageItemHolder per cell from the
 * image-details layout. It keeps the header and the raw list so that a tapped cell can open the
 * viewer with every image and launch from the header's host activity.
 */
package com.common.app.ui.home.details;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.sckj.woailure.R;

import java.util.List;

class ImageListAdapter extends ItemGridLayout<String> {
    final PostImageDetailsActivity.PostHeaderHolder header;
    final List images;

    ImageListAdapter(PostImageDetailsActivity.PostHeaderHolder header, LinearLayout container, List images) {
        super(container);
        this.header = header;
        this.images = images;
    }

    @Override
    public ItemHolder<String> createItemHolder(ViewGroup view) {
        return new ImageItemHolder(this, view, R.layout.item_image_details);
    }
}
