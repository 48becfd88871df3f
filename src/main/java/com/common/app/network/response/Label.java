/*
 * Carries a label's id, name, value and select flag between Android components as a Parcelable.
 * The constructor reads the fields in exactly the order writeToParcel writes them, and Android
 * rebuilds instances through CREATOR.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag or reason from the label lists; select is local only.
 */
public class Label implements Parcelable {
    public String id;
    public String name;
    public String value;
    public boolean select;

    protected Label(Parcel in) {
        id = in.readString();
        name = in.readString();
        value = in.readString();
        // The flag travels as an int: 1 means true, and any other value means false.
        select = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(select ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
