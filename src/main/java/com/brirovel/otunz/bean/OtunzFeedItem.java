/*
 * Holds one feed entry: ids, names, times, urls, like and comment counts, and owner and like
 * flags. The typed CREATOR lets a Parcel rebuild single items and arrays. Strings default to
 * empty, but if a null string is written to the Parcel, it reads back as null.
 */
package com.brirovel.otunz.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OtunzFeedItem implements Parcelable {
    public String id = "";
    public String name = "";
    public String created = "";
    public String created_utc = "";
    public boolean is_owner;
    public boolean is_like;
    public String url = "";
    public String url_thumbnail = "";
    public int like_count;
    public int comment_count;

    public OtunzFeedItem() {
    }

    /**
     * The read order differs from the field declarations, with urls before counts and is_like
     * before is_owner, so writeToParcel must keep this exact order.
     */
    protected OtunzFeedItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        created = in.readString();
        created_utc = in.readString();
        url = in.readString();
        url_thumbnail = in.readString();
        like_count = in.readInt();
        comment_count = in.readInt();
        // Each flag is one byte, 1 for true and 0 for false.
        is_like = in.readByte() != 0;
        is_owner = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(created);
        dest.writeString(created_utc);
        dest.writeString(url);
        dest.writeString(url_thumbnail);
        dest.writeInt(like_count);
        dest.writeInt(comment_count);
        dest.writeByte((byte) (is_like ? 1 : 0));
        dest.writeByte((byte) (is_owner ? 1 : 0));
    }

    /**
     * Because the creator is typed, newArray returns a real OtunzFeedItem array of the requested
     * size.
     */
    public static final Parcelable.Creator<OtunzFeedItem> CREATOR = new Parcelable.Creator<OtunzFeedItem>() {
        @Override
        public OtunzFeedItem createFromParcel(Parcel in) {
            return new OtunzFeedItem(in);
        }

        @Override
        public OtunzFeedItem[] newArray(int size) {
            return new OtunzFeedItem[size];
        }
    };

}
