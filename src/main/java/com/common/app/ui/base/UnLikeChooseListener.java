/*
 * Receives the label picked in the UnLikeDynamicView popup, closes the popup, then asks the row
 * holder to submit an unlike for that post with the chosen label.
 */
package com.common.app.ui.base;

import com.common.app.core.util.PopupManager;
import com.common.app.network.response.Label;
import com.common.app.pop.widget.UnLikeDynamicView;

class UnLikeChooseListener implements UnLikeDynamicView.OnChooseListener {

	final UnLikeClickListener parent;

	UnLikeChooseListener(UnLikeClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onChoose(Label label) {
		PopupManager.dismissPopup();
		parent.postHolder.unlikePost(parent.post, label);
	}
}
