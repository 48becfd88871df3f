/*
 * Handles a tap on one grid image. Ad posts with a url open the web view. Everything else opens
 * the full-size image viewer with the whole image list the grid was built from, not just the three
 * or fewer cells shown, starting at this holder's position.
 */
package com.common.app.ui.home;

import android.text.TextUtils;
import android.view.View;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.core.util.ActivityLauncher;

class ImageClickListener implements View.OnClickListener {
    final ImageViewHolder holder;

    ImageClickListener(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.adapter.post.isAd() && !TextUtils.isEmpty(holder.adapter.post.url)){
            ActivityLauncher.startActivity(holder.adapter.holder.itemView.getContext(), WebViewActivity.createIntent(holder.adapter.holder.itemView.getContext(), new WebViewActivity.WebData(holder.adapter.post.title, holder.adapter.post.url)));
        } else {
            ActivityLauncher.startActivity(holder.adapter.holder.itemView.getContext(), BigImagesActivity.createIntent(holder.adapter.holder.itemView.getContext(), holder.adapter.images, holder.position));
        }
    }
}
