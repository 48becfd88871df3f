/*
 * Grid adapter that turns each image URL of a fishing spot into an ImageViewHolder, inflated from
 * item_image_details inside the given LinearLayout.
 */
package com.common.app.ui.map.fishing;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.sckj.woailure.R;

import java.util.List;

class ImageListAdapter extends ItemGridLayout<String>{
    /**
     * Each holder keeps a reference to this adapter, and through it can reach the detail views and
     * the full URL list.
     */
    final FishSpotDetailsActivity.FishSpotDetailsViews views;
    final List images;

    ImageListAdapter(FishSpotDetailsActivity.FishSpotDetailsViews views , LinearLayout parent , List images) {
        super(parent);
        this.views = views;
        this.images = images;
    }

    @Override
    public ItemHolder<String> createItemHolder(ViewGroup parent) {
        return new ImageViewHolder(this, parent, R.layout.item_image_details);
    }
}
