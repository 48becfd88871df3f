/*
 * Request body carrying feedback text, set once through its constructor.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class FeedbackBody extends BaseBody {
    public String content;

    public FeedbackBody(String content) {
        this.content = content;
    }
}
