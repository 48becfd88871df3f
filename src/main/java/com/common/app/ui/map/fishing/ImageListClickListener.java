package com.common.app.ui.map.fishing;

import android.view.View;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.common.activity.BigImagesActivity;

/**
 * Opens the full-screen viewer on every image of the post, starting at the tapped one.
 */
class ImageListClickListener implements View.OnClickListener{
    final ImageViewHolder holder;

    ImageListClickListener(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Assumes the owning activity is a BaseActivity; any other activity type fails this cast.
        ActivityLauncher.startActivity(((BaseActivity) holder.adapter.views.activity).self(),
                BigImagesActivity.createIntent(
                        ((BaseActivity)holder.adapter.views.activity).self(),
                        holder.adapter.images,
                        holder.position));
    }
}
