/*
 * A user profile with counters, a follow flag, a type and an optional nested Post stored in
 * merchant, passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel walk the same sequence: seven strings, then eight ints, then the Post. Changing
 * the order in only one of them would shift every later value. isVip derives VIP status from
 * vip_level alone.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LureUser implements Parcelable {
    public String user_no;
    public String username;
    public String avatar;
    public String gender;
    public String intro;
    public String vip_level;
    public String vip_expire;
    public int follow_count;
    public int flower_count;
    public int star_count;
    public int post_count;
    public int hit_count;
    public int point_count;
    public int followed;
    public int type;
    //是否口红吧
    public Post merchant;

    /**
     * Must read in exactly the order writeToParcel writes; for example, swapping two int reads
     * would silently swap follow_count and flower_count.
     */
    protected LureUser(Parcel in) {
        user_no = in.readString();
        username = in.readString();
        avatar = in.readString();
        gender = in.readString();
        intro = in.readString();
        vip_level = in.readString();
        vip_expire = in.readString();
        follow_count = in.readInt();
        flower_count = in.readInt();
        star_count = in.readInt();
        post_count = in.readInt();
        hit_count = in.readInt();
        point_count = in.readInt();
        followed = in.readInt();
        type = in.readInt();
        // merchant is a nested Post, rebuilt with Post's class loader; a null written by
        // writeParcelable reads back as null.
        merchant = in.readParcelable(Post.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_no);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(intro);
        dest.writeString(vip_level);
        dest.writeString(vip_expire);
        dest.writeInt(follow_count);
        dest.writeInt(flower_count);
        dest.writeInt(star_count);
        dest.writeInt(post_count);
        dest.writeInt(hit_count);
        dest.writeInt(point_count);
        dest.writeInt(followed);
        dest.writeInt(type);
        dest.writeParcelable(merchant, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LureUser> CREATOR = new Creator<LureUser>() {
        @Override
        public LureUser createFromParcel(Parcel in) {
            return new LureUser(in);
        }

        @Override
        public LureUser[] newArray(int size) {
            return new LureUser[size];
        }
    };

    /**
     * True whenever vip_level is neither null nor empty; vip_expire is not consulted, so an entry
     * with a level counts as VIP whatever its expiry.
     */
    public boolean isVip() {
        return !TextUtils.isEmpty(vip_level);
    }
}
