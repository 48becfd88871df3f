/*
 * Request body for a like, naming a target id, a comment id and a type.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class LikeBody extends BaseBody {
    public String id;
    public String commit_id;
    public int type;
}
