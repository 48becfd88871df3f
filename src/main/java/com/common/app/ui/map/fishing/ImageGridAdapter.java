/*
 * Builds the post's image grid from a list of URLs, making each cell from item_image_details
 * through ImageItemViewHolder. It keeps the activity and the full list so each cell can open the
 * image viewer. bindImages sets the columns, divider and width before adding items.
 */
package com.common.app.ui.map.fishing;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.sckj.woailure.R;

import java.util.ArrayList;

class ImageGridAdapter extends ItemGridLayout<String> {

    final ArrayList list;
    final BusinessDetailsActivity activity;

    ImageGridAdapter(
            BusinessDetailsActivity activity,
            LinearLayout layout,
            ArrayList<String> list) {
        super(layout);
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ItemHolder<String> createItemHolder(ViewGroup parent) {
        return new ImageItemViewHolder(this, parent, R.layout.item_image_details);
    }
}
