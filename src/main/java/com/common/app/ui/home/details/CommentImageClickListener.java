/*
 * Opens the full-screen image viewer on a comment's whole image list, starting at the tapped
 * image. The listener reaches that list and a context through the item holder's adapter and the
 * adapter's comment row.
 */
package com.common.app.ui.home.details;

import android.view.View;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.core.util.ActivityLauncher;

class CommentImageClickListener implements View.OnClickListener {
    final CommentImageItemHolder itemHolder;

    CommentImageClickListener(CommentImageItemHolder itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.startActivity(itemHolder.listAdapter.commentHolder.imageLayout.getContext(),
                BigImagesActivity.createIntent(itemHolder.listAdapter.commentHolder.imageLayout.getContext(), itemHolder.listAdapter.imageList, itemHolder.position));
    }
}
