/*
 * Binds one thumbnail cell: loads the image URL into iv_image using the row's context and attaches
 * a tap listener that opens the image viewer at this cell.
 */
package com.common.app.ui.base;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

class ImageViewHolder extends ItemHolder<String> {

	final ImageGridAdapter adapter;

	ImageViewHolder(ImageGridAdapter adapter, ViewGroup parent, int layoutID) {
		super(parent, layoutID);
		this.adapter = adapter;
	}

	@Override
	public void bind(String item) {
		super.bind(item);
		ImageView imageView = findView(R.id.iv_image);
		ImageLoader.getInstance().display(adapter.postHolder.itemView.getContext(), item, imageView,
				ImageOptions.defaultLoadingOptions());
		// Set again on every bind, replacing the earlier listener; it reads this holder when
		// tapped, so it uses the holder's current position.
		imageView.setOnClickListener(new ImageClickListener(this));
	}
}
