/*
 * Request body carrying a video title and a file name.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class OssVideoBody extends BaseBody {
    public String title;
    public String filename;
}
