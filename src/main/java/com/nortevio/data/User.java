/*
 * Parcelable user whose fields are private; only nickname, imgUrl, tradeAccount and hasPhone have
 * setters. The Parcel form writes the fields in a fixed order, with the boolean as one byte and
 * the optional Csr behind a presence byte, and the Parcel constructor reads them back in that
 * order. The public no-arg constructor leaves every field empty.
 */
package com.nortevio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the app as the user centre describes it; the guest user has empty fields.
 */
public class User implements Parcelable {
    private String username;
    private String nickname;
    private String imgUrl;
    private String tradeAccount;
    private int userType;
    private String hxId;
    private boolean hasPhone;
    private Csr csr;

    /**
     * The customer-service representative the user chats with.
     */
    public static class Csr {
        private String hxId;
        private String avatar;

        public String getHXID() {
            return hxId;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public User() {
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTradeAccount() {
        return tradeAccount;
    }

    public void setTradeAccount(String tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    public int getUserType() {
        return userType;
    }

    public String getHXID() {
        return hxId;
    }

    public void setHasPhone(boolean hasPhone) {
        this.hasPhone = hasPhone;
    }

    /**
     * With no representative, a fresh Csr is returned whose hxId and avatar are null, so callers
     * can chain getCsr().getHXID() without a null check. The new object is not stored, so each
     * such call returns a different instance.
     */
    public Csr getCsr() {
        return csr == null ? new Csr() : csr;
    }

    protected User(Parcel in) {
        username = in.readString();
        nickname = in.readString();
        imgUrl = in.readString();
        tradeAccount = in.readString();
        userType = in.readInt();
        hxId = in.readString();
        hasPhone = in.readByte() != 0;
        // The byte written before csr tells whether its two strings follow. 0 leaves csr null; 1
        // means hxId and then avatar are read.
        if (in.readByte() != 0) {
            csr = new Csr();
            csr.hxId = in.readString();
            csr.avatar = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(imgUrl);
        dest.writeString(tradeAccount);
        dest.writeInt(userType);
        dest.writeString(hxId);
        dest.writeByte((byte) (hasPhone ? 1 : 0));
        // A null csr writes only the 0 byte and no strings, which keeps reader and writer aligned
        // for anything after it.
        dest.writeByte((byte) (csr != null ? 1 : 0));
        if (csr != null) {
            dest.writeString(csr.hxId);
            dest.writeString(csr.avatar);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
