/*
 * Parcelable category description; the live quote is not stored here but looked up through
 * CategoryHelper by id. The Parcel constructor reads six strings, then decimalDigits and offSet,
 * in the order writeToParcel writes them.
 */
package com.nortevio.quotation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One quoted category (a ware of a market) as the quote server lists it. The id is
 * market + "." + nickName, e.g. "NFXG.AG".
 */
public class Category implements Parcelable {
    public String id;
    public String name;
    /** The ware id the trade server uses, e.g. "AG". */
    public String nickName;
    public String market;
    public String marketName;
    /** The trading sessions of the category, read by the chart's time axis. */
    public String bondCategory;
    public int decimalDigits;
    /** Above 1 when the category has trade volume. */
    public int offSet;

    /**
     * Gson builds categories from the server's JSON through this constructor during MessageProxy's
     * sync.
     */
    public Category() {
    }

    /**
     * The previous close of the last quote received for this category, or 0 before any.
     */
    public double getPreClose() {
        // A null id also gives 0, since getSnapshotById returns null for it. The value is looked
        // up on every call, so it follows the newest quote stored.
        Quote snapshot = CategoryHelper.getSnapshotById(id);
        return snapshot == null ? 0 : snapshot.preClose;
    }

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        nickName = in.readString();
        market = in.readString();
        marketName = in.readString();
        bondCategory = in.readString();
        decimalDigits = in.readInt();
        offSet = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(market);
        dest.writeString(marketName);
        dest.writeString(bondCategory);
        dest.writeInt(decimalDigits);
        dest.writeInt(offSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
