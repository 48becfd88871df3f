/*
 * Starts BigImagesActivity when a grid thumbnail is tapped, passing the post's full image list
 * from the grid adapter and the tapped holder's position.
 */
package com.common.app.ui.base;

import android.view.View;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.core.util.ActivityLauncher;

class ImageClickListener implements View.OnClickListener {

	final ImageViewHolder holder;

	ImageClickListener(ImageViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		ActivityLauncher.startActivity(holder.adapter.postHolder.itemView.getContext(),
				BigImagesActivity.createIntent(holder.adapter.postHolder.itemView.getContext(),
						holder.adapter.images, holder.position));
	}
}
