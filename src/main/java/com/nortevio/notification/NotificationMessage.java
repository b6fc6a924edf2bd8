/*
 * Parcelable push message. The Parcel constructor reads the fields in the order writeToParcel
 * writes them, so a new field must be added to both at the same position.
 */
package com.nortevio.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pushed message. It travels in intents under the extra "NotificationMessage" (its simple name).
 */
public class NotificationMessage implements Parcelable {
    public NotificationType type;
    public String text;
    public int contentId;
    public int detailId;
    public String sid;
    public String klineType;
    public String planId;
    public String yieldRate;

    public NotificationMessage() {
    }

    protected NotificationMessage(Parcel in) {
        // type travels as its constant name, or null when unset. It is mapped back with valueOf,
        // which throws IllegalArgumentException for a name that no NotificationType constant has.
        String typeName = in.readString();
        type = typeName == null ? null : NotificationType.valueOf(typeName);
        text = in.readString();
        // contentId and detailId are written as ints between the strings, so their position fixes
        // where the following strings start.
        contentId = in.readInt();
        detailId = in.readInt();
        sid = in.readString();
        klineType = in.readString();
        planId = in.readString();
        yieldRate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type == null ? null : type.name());
        dest.writeString(text);
        dest.writeInt(contentId);
        dest.writeInt(detailId);
        dest.writeString(sid);
        dest.writeString(klineType);
        dest.writeString(planId);
        dest.writeString(yieldRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };
}
