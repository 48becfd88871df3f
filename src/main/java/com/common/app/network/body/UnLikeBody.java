/*
 * Request body carrying a type, a target id and a reason.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class UnLikeBody extends BaseBody {
    public int type;
    public String id;
    public String reason;
}
