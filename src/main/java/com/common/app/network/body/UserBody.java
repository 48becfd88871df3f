/*
 * Request body identifying a user by user_no, set in its constructor.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class UserBody extends BaseBody {

    public String user_no;
    public UserBody(String user_no){
        this.user_no =user_no;
    }

}
