/*
 * Opens the unlike popup, anchored at the tapped close button, when the user dismisses a post. A
 * choice in the popup reaches UnLikeChooseListener, which sends the reason for this post through
 * the holder's unlikePost.
 */
package com.common.app.ui.home;

import android.view.View;

import com.common.app.core.util.PopupManager;
import com.common.app.network.response.Post;
import com.common.app.pop.widget.UnLikeDynamicView;

class MoreClickListener implements View.OnClickListener {
    final FeedAdapter.PostViewHolder holder;
    final Post post;

    MoreClickListener(FeedAdapter.PostViewHolder holder, Post post) {
        this.holder = holder;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        UnLikeDynamicView popUnLike = new UnLikeDynamicView(holder.itemView.getContext());
        popUnLike.setOnClickChooseListener(new UnLikeChooseListener(this));
        PopupManager.showPopup(v, popUnLike);
    }
}
