/*
 * A map update message that describes a user, a target, its location and visit count, and can be
 * turned into a minimal Post.
 */
package com.common.app.network.response;

/**
 * 更新地图信息
 * Map update event that can be turned into a minimal Post.
 */
public class PostMessage {

    public UserData user;
    public String ptype;
    public double lng;
    public double lat;
    public int trashed;
    public String content;
    public int target_type;
    public int type;
    public String created_at;
    public String desc;
    public int visit_count;
    public String target_id;
    public int followed;
    public Media media;

    /**
     * Copies only target_id into id, plus lat, lng and visit_count. Every other Post field keeps
     * its default, so user and media stay null.
     */
    public Post createPost() {
        Post post = new Post();
        post.id = target_id;
        post.lat = lat;
        post.lng = lng;
        post.visits_count = visit_count;
        return post;
    }
}
