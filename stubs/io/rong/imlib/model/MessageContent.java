// Stands in for RongCloud's IM SDK (IMLib io.rong.imlib.model.MessageContent): the body of a message.
// A type is sent as encode()'s bytes and rebuilt on the receiving side by its byte[] constructor.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
