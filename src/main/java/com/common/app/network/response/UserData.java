/*
 * A compact user record with id, name, avatar, gender, VIP level, type, follow flag, times and
 * region, passed between Android components as a Parcelable. The Parcel constructor mirrors
 * writeToParcel field for field; that order puts province and city before active_at, unlike the
 * declarations. isVip derives VIP status from vip_level.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserData implements Parcelable {

    public String user_no;
    public String username;
    public String avatar;
    public String gender;
    public String vip_level;
    public int type;
    public int followed;
    public String created_at;
    public String active_at;
    public String province;
    public String city;

    /**
     * Must keep writeToParcel's order; reading active_at before province, for example, would put
     * the province text into active_at.
     */
    protected UserData(Parcel in) {
        user_no = in.readString();
        username = in.readString();
        avatar = in.readString();
        gender = in.readString();
        vip_level = in.readString();
        type = in.readInt();
        followed = in.readInt();
        created_at = in.readString();
        province = in.readString();
        city = in.readString();
        active_at = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_no);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(vip_level);
        dest.writeInt(type);
        dest.writeInt(followed);
        dest.writeString(created_at);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(active_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * True whenever vip_level is neither null nor empty; no expiry field exists here to check.
     */
    public boolean isVip() {
        return !TextUtils.isEmpty(vip_level);
    }
}
