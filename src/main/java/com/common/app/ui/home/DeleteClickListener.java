/*
 * Opens a confirm dialog for deleting one post. The DeleteConfirmListener it attaches later reads
 * this listener's holder and post to send the delete request.
 */
package com.common.app.ui.home;

import android.view.View;

import com.common.app.common.widget.CustomDialog;
import com.common.app.network.response.Post;

class DeleteClickListener implements View.OnClickListener{
    final FeedAdapter.PostViewHolder holder;
    final Post post;

    DeleteClickListener(FeedAdapter.PostViewHolder holder, Post post) {
        this.holder = holder;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        new CustomDialog.Builder(holder.itemView.getContext())
                .setTitleText("确认删除该帖子")
                .setConfirmListener(new DeleteConfirmListener(this))
                .build()
                .show();
    }
}
