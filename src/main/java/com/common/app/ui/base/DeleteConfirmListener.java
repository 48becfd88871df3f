/*
 * Handles the delete dialog's confirm button by asking the row holder captured in the parent click
 * listener to delete that listener's post.
 */
package com.common.app.ui.base;

import android.view.View;

import com.common.app.common.widget.CustomDialog;

class DeleteConfirmListener implements CustomDialog.ButtonListener {

	final DeleteClickListener parent;

	DeleteConfirmListener(DeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(CustomDialog dialog, View view) {
		parent.postHolder.deletePost(parent.post);
	}
}
