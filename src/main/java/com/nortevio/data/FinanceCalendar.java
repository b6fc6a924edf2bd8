/*
 * Parcelable finance-calendar entry. A caller tells an event from a data release by comparing
 * category with Type.EVENT.value. The Parcel constructor reads strings, importance as an int and
 * publishTimeMs as a long in exactly the order writeToParcel writes them, and any change must keep
 * both in step.
 */
package com.nortevio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One finance-calendar entry: a data release (previous, forecast and actual values) or an event
 * (category {@link Type#EVENT}, which has no detail screen).
 */
public class FinanceCalendar implements Parcelable {
    public String category;
    public String title;
    public String country;
    public int importance;
    public String previous;
    public String forecast;
    public String actual;
    public long publishTimeMs;
    public String explain;

    /**
     * Each constant carries the text that category holds for it, "event" for EVENT, so category is
     * compared with value rather than with the constant's name.
     */
    public enum Type {
        EVENT("event");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * Protected, so from outside the package instances come from subclasses or the Parcel creator
     * rather than a plain new.
     */
    protected FinanceCalendar() {
    }

    protected FinanceCalendar(Parcel in) {
        category = in.readString();
        title = in.readString();
        country = in.readString();
        importance = in.readInt();
        previous = in.readString();
        forecast = in.readString();
        actual = in.readString();
        publishTimeMs = in.readLong();
        explain = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(country);
        dest.writeInt(importance);
        dest.writeString(previous);
        dest.writeString(forecast);
        dest.writeString(actual);
        dest.writeLong(publishTimeMs);
        dest.writeString(explain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FinanceCalendar> CREATOR = new Creator<FinanceCalendar>() {
        @Override
        public FinanceCalendar createFromParcel(Parcel in) {
            return new FinanceCalendar(in);
        }

        @Override
        public FinanceCalendar[] newArray(int size) {
            return new FinanceCalendar[size];
        }
    };
}
