/*
 * Callback for a reply's reply button, receiving the tapped Comment and the position stored on
 * CommentReplyAdapter.
 */
package com.common.app.ui.home.details;

import com.common.app.network.response.Comment;

public interface OnReplyClickListener {
    void onReplyClick(Comment comment, int position);
}
