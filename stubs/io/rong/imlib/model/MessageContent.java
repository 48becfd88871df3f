// Stands in for RongCloud's IM SDK (IMLib io.rong.imlib.model.MessageContent): the body of a message.
// A type is sent as encode()'s bytes and rebuilt on the receiving side by its byte[] constructor;
// parcelled as the same bytes.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
