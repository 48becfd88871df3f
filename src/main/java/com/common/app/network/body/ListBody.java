/*
 * Paging body that turns a page index into an offset: page 2 with the default limit 20 gives
 * offset 40.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class ListBody extends BaseBody {
    public int limit = 20;
    public int offset;

    public ListBody(int page) {
        this.offset = page * this.limit;
    }

    public ListBody(int page, int limit) {
        this.limit = limit;
        this.offset = page * this.limit;
    }

}
