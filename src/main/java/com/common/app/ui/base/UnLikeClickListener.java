/*
 * Opens an UnLikeDynamicView popup anchored at the tapped view when a row's close button is
 * tapped. It keeps the row holder and post for UnLikeChooseListener, which reads them once a label
 * is chosen.
 */
package com.common.app.ui.base;

import android.view.View;

import com.common.app.core.util.PopupManager;
import com.common.app.network.response.Post;
import com.common.app.pop.widget.UnLikeDynamicView;

class UnLikeClickListener implements View.OnClickListener {

	final Post post;
	final PostAdapter.PostViewHolder postHolder;

	UnLikeClickListener(PostAdapter.PostViewHolder postHolder, Post post) {
		this.postHolder = postHolder;
		this.post = post;
	}

	@Override
	public void onClick(final View anchor) {
		UnLikeDynamicView content = new UnLikeDynamicView(postHolder.itemView.getContext());
		content.setOnClickChooseListener(new UnLikeChooseListener(this));
		PopupManager.showPopup(anchor, content);
	}
}
