/*
 * Request body naming a share target by type and id, both set in the constructor.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class ShareBody extends BaseBody {
    public int type;
    public String id;

    public ShareBody(int type, String id) {
        this.type = type;
        this.id = id;
    }
}
