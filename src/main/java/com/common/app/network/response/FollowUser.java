/*
 * A string key together with a list of LureUser rows.
 */
package com.common.app.network.response;

import java.util.List;

public class FollowUser {
    public String key;
    public List<LureUser> rows;
}
