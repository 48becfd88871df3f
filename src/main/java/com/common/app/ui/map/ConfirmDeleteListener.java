/*
 * Handles the confirm button of the delete dialog: when pressed, it asks the map fragment to
 * delete the marker and post id held by its DeleteMarkerAction.
 */
package com.common.app.ui.map;

import android.view.View;

import com.common.app.common.widget.CustomDialog;

class ConfirmDeleteListener implements CustomDialog.ButtonListener {

    final DeleteMarkerAction action;

    ConfirmDeleteListener(DeleteMarkerAction action) {
        this.action = action;
    }

    @Override
    public void onClick(CustomDialog dialog, View v) {
        action.fragment.deleteMarker(action.marker, action.post.id);
    }
}
