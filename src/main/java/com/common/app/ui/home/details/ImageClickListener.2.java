package com.common.app.ui.home.details;

import android.view.View;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.core.util.ActivityLauncher;

class ImageClickListener implements View.OnClickListener {
    final ImageItemHolder itemHolder;

    ImageClickListener(ImageItemHolder itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.startActivity(itemHolder.listAdapter.commentHolder.imageLayout.getContext(),
                BigImagesActivity.createGalleryIntent(itemHolder.listAdapter.commentHolder.imageLayout.getContext(), itemHolder.listAdapter.imageList, itemHolder.position));
    }
}
