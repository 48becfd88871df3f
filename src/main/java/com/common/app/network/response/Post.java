/*
 * A post with text, counters, location, author, media, visitors and ad fields, passed between
 * Android components as a Parcelable. Helpers derive a LatLng, a list of media images, a share
 * image and an ad flag. writeToParcel and the Parcel constructor share one fixed field sequence
 * that differs from declaration order, so a new field must be added at the same position in both.
 * Nested user, media and visits are rebuilt through the CREATORs of UserData and Media.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Post implements Parcelable {
    //2：高德生活直播
    public int type;
    public double lng;
    public String last_time;
    public String pri;
    public String created_at;
    public String description;
    public int is_ad;
    public String button;
    public int visits_count;
    public int share_count;
    public int star_count;
    public int reply_count;
    public String state;
    public String url;
    public String title;
    public String address;
    public String content;
    public int star;
    public String id;
    public double lat;
    public String tag;
    public int followed;
    public int ptype;
    public int trans_state;
    public UserData user;
    public ArrayList<Media> media;
    public List<UserData> visits;
    public String name;
    //地图图片canvas图片路径，不需要服务器给我的数据
    public String mapImagePath;
    //点击数
    public String point_count;
    public String point_type;

    /**
     * Leaves every field at its default (null, 0 or 0.0); PostMessage.createPost fills in only a
     * few fields on such an instance.
     */
    public Post() {

    }

    /**
     * Collects each Media's image in list order into a fresh list; an empty media list gives an
     * empty result.
     */
    public ArrayList<String> getImages() {
        ArrayList<String> images = new ArrayList<>();
        for (Media data : media) {
            images.add(data.image);
        }
        return images;
    }

    /**
     * Builds a new LatLng on each call from the current lat and lng, so later changes to those
     * fields show up in later results.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    /**
     * When type is 2, returns the cover of the first media entry. Otherwise it returns the first
     * image, or "" when there are none; for example, images [a, b] with type 1 give "a". getImages
     * is called twice here, building two lists.
     */
    public String getShareImage() {
        if (type == 2) {
            return media.get(0).cover;
        }
        if (getImages().isEmpty()) {
            return "";
        }
        return getImages().get(0);
    }

    /**
     * Only the value 1 counts as an ad; 0 and any other value give false.
     */
    public boolean isAd() {
        return is_ad == 1;
    }

    /**
     * This sequence is the wire format; the Parcel constructor below reads it back value by value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeInt(star);
        dest.writeInt(star_count);
        dest.writeInt(reply_count);
        dest.writeInt(share_count);
        dest.writeString(tag);
        dest.writeInt(type);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeString(last_time);
        dest.writeParcelable(user, flags);
        // Written as a typed list so the constructor can restore it with Media.CREATOR.
        dest.writeTypedList(media);
        dest.writeInt(followed);
        dest.writeInt(ptype);
        dest.writeString(state);
        dest.writeInt(trans_state);
        dest.writeInt(is_ad);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(button);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(pri);
        dest.writeString(created_at);
        dest.writeTypedList(visits);
        dest.writeInt(visits_count);
        dest.writeString(address);
        dest.writeString(point_type);
        dest.writeString(point_count);
        // mapImagePath is kept when parcelled, so a locally generated map image path survives the
        // transfer.
        dest.writeString(mapImagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes; mismatched types or positions corrupt every
     * later field.
     */
    protected Post(Parcel in) {
        id = in.readString();
        content = in.readString();
        star = in.readInt();
        star_count = in.readInt();
        reply_count = in.readInt();
        share_count = in.readInt();
        tag = in.readString();
        type = in.readInt();
        lng = in.readDouble();
        lat = in.readDouble();
        last_time = in.readString();
        user = in.readParcelable(UserData.class.getClassLoader());
        media = in.createTypedArrayList(Media.CREATOR);
        followed = in.readInt();
        ptype = in.readInt();
        state = in.readString();
        trans_state = in.readInt();
        is_ad = in.readInt();
        title = in.readString();
        url = in.readString();
        button = in.readString();
        name = in.readString();
        description = in.readString();
        pri = in.readString();
        created_at = in.readString();
        // Visitors come back as UserData through its CREATOR, matching writeTypedList(visits).
        visits = in.createTypedArrayList(UserData.CREATOR);
        visits_count = in.readInt();
        address = in.readString();
        point_type = in.readString();
        point_count = in.readString();
        mapImagePath = in.readString();

    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
