/*
 * Request body carrying a target id and text content.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class PutFishSpotBody extends BaseBody {
    public String id;
    public String content;
}
