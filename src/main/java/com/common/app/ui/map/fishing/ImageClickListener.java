/*
 * Opens the full-screen image viewer when a grid cell is tapped, passing the adapter's whole image
 * list and this holder's position so the viewer starts at the tapped image.
 */
package com.common.app.ui.map.fishing;

import android.view.View;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.core.util.ActivityLauncher;

class ImageClickListener implements View.OnClickListener {
    final ImageItemViewHolder itemHolder;

    ImageClickListener(ImageItemViewHolder itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, not when the listener is made.
        ActivityLauncher.startActivity(itemHolder.adapter.activity.self(), BigImagesActivity.createIntent(itemHolder.adapter.activity.self(), itemHolder.adapter.list, itemHolder.position));
    }
}
