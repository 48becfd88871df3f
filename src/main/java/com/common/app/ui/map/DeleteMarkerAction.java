/*
 * Holds the fragment, marker and post behind one marker's action dialog; its delete callback asks
 * for confirmation before anything is removed.
 */
package com.common.app.ui.map;

import com.amap.api.maps.model.Marker;
import com.common.app.common.widget.CustomDialog;
import com.common.app.network.response.Post;
import com.common.app.widget.MarkerActionDialog;

class DeleteMarkerAction implements MarkerActionDialog.MarkerActionListener {

    final MapFragment fragment;
    final Marker marker;
    final Post post;

    DeleteMarkerAction(MapFragment fragment, Marker marker, Post post) {
        this.fragment = fragment;
        this.marker = marker;
        this.post = post;
    }

    @Override
    public void onDelete() {
        // Deletion happens only from the confirm button, through ConfirmDeleteListener reading
        // this object's fields.
        new CustomDialog.Builder(fragment.getActivity())
                .setTitleText("确认删除该私有钓点")
                .setConfirmListener(new ConfirmDeleteListener(this))
                .build()
                .show();
    }
}
