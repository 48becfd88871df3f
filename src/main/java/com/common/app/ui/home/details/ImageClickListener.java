/*
 * On tap, opens BigImagesActivity with the adapter's full image list and this holder's position,
 * launched from the host activity reached through the adapter's header.
 */
package com.common.app.ui.home.details;

import android.view.View;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.core.util.ActivityLauncher;

class ImageClickListener implements View.OnClickListener {

    final ImageItemHolder holder;

    ImageClickListener(ImageItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.startActivity(holder.adapter.header.host().self(),
                BigImagesActivity.createIntent(holder.adapter.header.host().self(), holder.adapter.images, holder.position));
    }
}
