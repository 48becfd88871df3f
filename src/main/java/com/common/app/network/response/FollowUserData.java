/*
 * A list item with an int type and a name. The second constructor also attaches a LureUser, while
 * the first leaves it null.
 */
package com.common.app.network.response;

public class FollowUserData {
    public int type;
    public LureUser lureUser;
    public String name;

    public FollowUserData(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public FollowUserData(int type, LureUser lureUser, String name) {
        this.type = type;
        this.lureUser = lureUser;
        this.name = name;
    }
}
