/*
 * Receives the reason label chosen in the unlike popup, closes the popup, then reports the post
 * through the row holder's unlikePost with that label.
 */
package com.common.app.ui.home;

import com.common.app.core.util.PopupManager;
import com.common.app.network.response.Label;
import com.common.app.pop.widget.UnLikeDynamicView;

class UnLikeChooseListener implements UnLikeDynamicView.OnChooseListener {
    final MoreClickListener moreListener;

    UnLikeChooseListener(MoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public void onChoose(Label label) {
        PopupManager.dismissPopup();
        moreListener.holder.unlikePost(moreListener.post, label);
    }
}
