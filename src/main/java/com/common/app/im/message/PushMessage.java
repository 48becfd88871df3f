/*
 * RongIM message content tagged "app:push" that carries a type code and text content. encode
 * writes it as UTF-8 JSON, and the byte-array constructor reads it back. It also passes through a
 * Parcel, with type written before content. ImPushListener matches on this tag, and
 * SealNotificationReceiver parses the same JSON shape from push data.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.core.util.GsonHolder;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag("app:push")
public class PushMessage extends MessageContent {

    public String type;

    public String content;

    /**
     * Bytes that fail to parse, or that decode to JSON null, are only logged and leave both type
     * and content null.
     */
    public PushMessage(byte[] bytes) {
        try {
            String json = new String(bytes, StandardCharsets.UTF_8);
            PushMessage pushMessage = GsonHolder.getGson().fromJson(json, PushMessage.class);
            this.type = pushMessage.type;
            this.content = pushMessage.content;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        try {
            String json = GsonHolder.getGson().toJson(this);
            return json.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null is returned only when serialization throws.
        return null;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads type first and then
        // content.
        dest.writeString(this.type);
        dest.writeString(this.content);
    }

    public PushMessage() {
    }

    protected PushMessage(Parcel in) {
        this.type = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
