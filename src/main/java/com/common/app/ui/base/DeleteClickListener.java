/*
 * Opens a confirmation dialog when a post's delete control is tapped; confirming hands off to
 * DeleteConfirmListener, which reads this listener's post and holder fields to run the deletion.
 */
package com.common.app.ui.base;

import android.view.View;

import com.common.app.common.widget.CustomDialog;
import com.common.app.network.response.Post;

class DeleteClickListener implements View.OnClickListener {

	final Post post;
	final PostAdapter.PostViewHolder postHolder;

	DeleteClickListener(PostAdapter.PostViewHolder postHolder, Post post) {
		this.postHolder = postHolder;
		this.post = post;
	}

	@Override
	public void onClick(View view) {
		new CustomDialog.Builder(postHolder.itemView.getContext())
				.setTitleText("确认删除该帖子")
				.setConfirmListener(new DeleteConfirmListener(this))
				.build()
				.show();
	}
}
