/*
 * Record of a user, a target given by id and type, media, description and time.
 */
package com.common.app.network.response;

public class Like {
    public int type;
    public String target_id;
    public int target_type;
    public String desc;
    public Media media;
    public String created_at;
    public UserData user;
}
