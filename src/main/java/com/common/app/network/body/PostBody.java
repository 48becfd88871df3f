/*
 * Request body for publishing a post with content, media, location, direction, tag and flags,
 * which can travel in an Android Parcel. pri defaults to the string "0" and the int fields default
 * to zero.
 */
package com.common.app.network.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.network.base.BaseBody;

public class PostBody extends BaseBody implements Parcelable {
    public String content;
    public String media;
    public String city_code;
    public String address;
    public String direction;
    public double lng;
    public double lat;
    public int is_hit;
    public String pri = "0";
    public int type;
    public String tag;


    public PostBody() {

    }

    /**
     * Reads in the same order writeToParcel writes, which differs from the field declaration
     * order: the coordinates come right after city_code, and address comes last. Moving one line
     * on either side shifts every later value.
     */
    protected PostBody(Parcel in) {
        content = in.readString();
        media = in.readString();
        city_code = in.readString();
        lng = in.readDouble();
        lat = in.readDouble();
        pri = in.readString();
        is_hit = in.readInt();
        tag = in.readString();
        type = in.readInt();
        direction = in.readString();
        address = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<PostBody> CREATOR = new Creator<PostBody>() {
        @Override
        public PostBody createFromParcel(Parcel in) {
            return new PostBody(in);
        }

        @Override
        public PostBody[] newArray(int size) {
            return new PostBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(media);
        dest.writeString(city_code);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeString(pri);
        dest.writeInt(is_hit);
        dest.writeString(tag);
        dest.writeInt(type);
        dest.writeString(direction);
        dest.writeString(address);
    }
}
