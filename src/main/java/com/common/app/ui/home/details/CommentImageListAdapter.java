/*
 * Lays out a comment's image URLs as a grid inside the given LinearLayout, using
 * item_image_details for each item holder. It keeps the comment row and the image list so that
 * item clicks can open the viewer.
 */
package com.common.app.ui.home.details;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.sckj.woailure.R;

import java.util.List;

class CommentImageListAdapter extends ItemGridLayout<String> {
    final CommentAdapter.CommentViewHolder commentHolder;
    /**
     * The click listener passes this list to BigImagesActivity.createIntent, with the tapped
     * position as the start index.
     */
    final List imageList;

    CommentImageListAdapter(CommentAdapter.CommentViewHolder commentHolder, LinearLayout container, List imageList) {
        super(container);
        this.commentHolder = commentHolder;
        this.imageList = imageList;
    }


    @Override
    public ItemHolder<String> createItemHolder(ViewGroup parent) {
        return new CommentImageItemHolder(this, parent, R.layout.item_image_details);
    }
}
