/*
 * Runs the delete once the user confirms in the dialog. It reaches the row holder and the post
 * through the DeleteClickListener that opened the dialog.
 */
package com.common.app.ui.home;

import android.view.View;

import com.common.app.common.widget.CustomDialog;

class DeleteConfirmListener implements CustomDialog.ButtonListener {
    final DeleteClickListener deleteClick;

    DeleteConfirmListener(DeleteClickListener deleteClick) {
        this.deleteClick = deleteClick;
    }

    @Override
    public void onClick(CustomDialog dialog, View v) {
        deleteClick.holder.deletePost(deleteClick.post);
    }
}
