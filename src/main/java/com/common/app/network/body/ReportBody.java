/*
 * Request body for a report with type, target id, reason, text and media, which can travel in an
 * Android Parcel.
 */
package com.common.app.network.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.network.base.BaseBody;

public class ReportBody extends BaseBody implements Parcelable {
    public int type;
    public String id;
    public String reason;
    public String content;
    public String media;


    public ReportBody() {

    }

    /**
     * The read order must stay identical to writeToParcel, with type first as an int and then four
     * strings, because Parcel values are positional.
     */
    protected ReportBody(Parcel in) {
        type = in.readInt();
        id = in.readString();
        reason = in.readString();
        content = in.readString();
        media = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(reason);
        dest.writeString(content);
        dest.writeString(media);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<ReportBody> CREATOR = new Creator<ReportBody>() {
        @Override
        public ReportBody createFromParcel(Parcel in) {
            return new ReportBody(in);
        }

        @Override
        public ReportBody[] newArray(int size) {
            return new ReportBody[size];
        }
    };
}
