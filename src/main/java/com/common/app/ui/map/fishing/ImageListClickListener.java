/*
 * Opens the full-screen image viewer on the adapter's images, starting at the tapped holder's
 * position. The activity reached through the holder's adapter views serves as both the context and
 * the launcher.
 */
package com.common.app.ui.map.fishing;

import android.view.View;

import com.common.app.core.util.ActivityLauncher;
import com.common.app.common.activity.BigImagesActivity;

class ImageListClickListener implements View.OnClickListener{
    final ImageViewHolder holder;

    ImageListClickListener(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.startActivity(holder.adapter.views.activity,
                BigImagesActivity.createIntent(
                        holder.adapter.views.activity,
                        holder.adapter.images,
                        holder.position));
    }
}
