/*
 * Supplies the cells of a post's thumbnail grid, built on ItemGridLayout inside the given
 * LinearLayout; each ImageViewHolder it creates reads back this adapter's row holder and full
 * image list.
 */
package com.common.app.ui.base;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.sckj.woailure.R;

import java.util.List;

class ImageGridAdapter extends ItemGridLayout<String> {

	final PostAdapter.PostViewHolder postHolder;
	final List images;

	ImageGridAdapter(PostAdapter.PostViewHolder postHolder, LinearLayout parent, List images) {
		super(parent);
		this.postHolder = postHolder;
		this.images = images;
	}

	@Override
	public ItemHolder<String> createItemHolder(final ViewGroup parent) {
		return new ImageViewHolder(this, parent, R.layout.item_image);
	}
}
