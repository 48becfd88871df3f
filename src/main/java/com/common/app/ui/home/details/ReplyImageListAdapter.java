/*
 * Lays out a reply's image URLs inside the given LinearLayout, using item_image_details for each
 * item. It keeps the reply holder and the images list so the ReplyImageHolder items it creates can
 * reach them.
 */
package com.common.app.ui.home.details;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.sckj.woailure.R;

import java.util.ArrayList;

class ReplyImageListAdapter extends ItemGridLayout<String> {
    final CommentReplyAdapter.CommentReplyHolder holder;
    final ArrayList images;

    ReplyImageListAdapter(CommentReplyAdapter.CommentReplyHolder holder, LinearLayout linearLayout, ArrayList images) {
        super(linearLayout);
        this.holder = holder;
        this.images = images;
    }

    @Override
    public ItemHolder<String> createItemHolder(ViewGroup parent) {
        return new ReplyImageHolder(this, parent, R.layout.item_image_details);
    }
}
