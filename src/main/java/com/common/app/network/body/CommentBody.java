/*
 * Request body for a comment: text, media, a target id, a comment id and a type.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class CommentBody extends BaseBody {
    public String content;
    public String media;
    public String id;
    public String commit_id; // 评论ID
    public int type;
}
