/*
 * Carries one post media entry between Android components as a Parcelable. The four strings are
 * written and read back in one fixed order, and Android rebuilds instances through CREATOR.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video of a post; direction is the video's rotation.
 */
public class Media implements Parcelable {
    public String image;
    public String cover;
    public String video;
    public String direction;

    /**
     * The read order must match writeToParcel exactly. Swapping any two reads would shift the
     * values into the wrong fields, for example putting the cover string into image.
     */
    protected Media(Parcel in) {
        image = in.readString();
        cover = in.readString();
        video = in.readString();
        direction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(cover);
        dest.writeString(video);
        dest.writeString(direction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
