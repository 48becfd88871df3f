/*
 * A comment with its text, counts, author, target user, media, page and a nested list of replies,
 * passed between Android components as a Parcelable. Replies are held in a list that the add
 * methods create on first use, while clearing keeps a missing list missing. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so any added field must go in the
 * same place in both.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Comment implements Parcelable {
    public String id;
    public String content;
    public int star_count;
    public int reply_count;
    public int star;
    public UserData user;
    public UserData at_user;
    public String created_at;
    public String at;
    public ArrayList<String> media;
    public int page;
    public ArrayList<Comment> replyComment;

    public boolean isMore;

    /**
     * Creates the list on first use, so callers need not check for null; passing a null list makes
     * ArrayList.addAll throw.
     */
    public void addAllReplyComment(List<Comment> more) {
        if (replyComment == null) {
            replyComment = new ArrayList<>();
        }
        replyComment.addAll(more);
    }

    /**
     * position must lie between 0 and the current size; on a freshly created list only 0 is
     * accepted, anything else throws IndexOutOfBoundsException.
     */
    public void addReplyComment(int position, Comment reply) {
        if (replyComment == null) {
            replyComment = new ArrayList<>();
        }
        replyComment.add(position, reply);
    }

    /**
     * Only empties an existing list; a null list stays null rather than becoming empty.
     */
    public void clearReplyComment() {
        if (replyComment != null) {
            replyComment.clear();
        }
    }

    protected Comment(Parcel in) {
        id = in.readString();
        content = in.readString();
        star_count = in.readInt();
        reply_count = in.readInt();
        star = in.readInt();
        user = in.readParcelable(UserData.class.getClassLoader());
        at_user = in.readParcelable(UserData.class.getClassLoader());
        created_at = in.readString();
        at = in.readString();
        media = in.createStringArrayList();
        page = in.readInt();
        // Replies are read recursively with this class's own CREATOR; a null list written by
        // writeTypedList comes back as null.
        replyComment = in.createTypedArrayList(Comment.CREATOR);
        // The boolean travels as one byte, 1 for true and 0 for false.
        isMore = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeInt(star_count);
        dest.writeInt(reply_count);
        dest.writeInt(star);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(at_user, flags);
        dest.writeString(created_at);
        dest.writeString(at);
        dest.writeStringList(media);
        dest.writeInt(page);
        dest.writeTypedList(replyComment);
        dest.writeByte((byte) (isMore ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
