/*
 * Request body describing a named place with description, city code, address, coordinates and
 * media. It can also be passed through an Android Parcel.
 */
package com.common.app.network.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.network.base.BaseBody;

public class LureBaseBody extends BaseBody implements Parcelable {
    public String name;
    public String description;
    public String city_code;
    public String address;
    public double lng;
    public double lat;
    public String media;


    public LureBaseBody() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, since Parcel values carry no
     * names; lng is written before lat on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.city_code);
        dest.writeString(this.address);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeString(this.media);
    }

    protected LureBaseBody(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.city_code = in.readString();
        this.address = in.readString();
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.media = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel via the protected constructor.
     */
    public static final Creator<LureBaseBody> CREATOR = new Creator<LureBaseBody>() {
        @Override
        public LureBaseBody createFromParcel(Parcel source) {
            return new LureBaseBody(source);
        }

        @Override
        public LureBaseBody[] newArray(int size) {
            return new LureBaseBody[size];
        }
    };
}
