/*
 * Holds one category's latest quote in public fields that callers fill from pushes and read
 * directly. build makes an empty quote from a Category, and QuoteCalculator derives the change
 * from now, preClose and decimalDigits. The quote crosses Android component boundaries as a
 * Parcelable, with fiveSales carried as a Gson JSON string.
 */
package com.nortevio.quotation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.nortevio.data.FiveSales;

/**
 * The latest quote of one category, as pushed by the quote server. A price of 0 means no price
 * yet.
 */
public class Quote implements Parcelable {
    /**
     * One shared Gson, used only to turn fiveSales into parcel text and back.
     */
    private static final Gson GSON = new Gson();

    /** The category's nick name, e.g. "AG". */
    public String id;
    public String market;
    public Category category;
    public String quoteName;
    public double now;
    public double open;
    public double high;
    public double low;
    public double preClose;
    public double average;
    public double tradeVolume;
    public double totalTradeVolume;
    public int decimalDigits;
    /** Time of the quote (ms). */
    public long dateTime;
    /** The five best bids and asks; null when the quote carries none. */
    public FiveSales fiveSales;

    public Quote() {
    }

    /**
     * A quote with no price yet for the category.
     */
    public static Quote build(Category category) {
        // Every price stays 0, dateTime stays 0 and fiveSales stays null, so the quote reads as
        // having no price until a push fills it.
        Quote quote = new Quote();
        quote.id = category.nickName;
        quote.market = category.market;
        quote.category = category;
        quote.quoteName = category.name;
        quote.decimalDigits = category.decimalDigits;
        return quote;
    }

    /**
     * market + "." + id, the id of the quote's category.
     */
    public String getSid() {
        // For example, market "M" and id "AG" give "M.AG"; a null part shows as the text "null" by
        // Java string concatenation.
        return market + "." + id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must go in the
     * same place in both methods.
     */
    protected Quote(Parcel in) {
        id = in.readString();
        market = in.readString();
        category = in.readParcelable(Category.class.getClassLoader());
        quoteName = in.readString();
        now = in.readDouble();
        open = in.readDouble();
        high = in.readDouble();
        low = in.readDouble();
        preClose = in.readDouble();
        average = in.readDouble();
        tradeVolume = in.readDouble();
        totalTradeVolume = in.readDouble();
        decimalDigits = in.readInt();
        dateTime = in.readLong();
        // A null string marks an absent book, matching the null that writeToParcel writes.
        String sales = in.readString();
        fiveSales = sales == null ? null : GSON.fromJson(sales, FiveSales.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(market);
        dest.writeParcelable(category, flags);
        dest.writeString(quoteName);
        dest.writeDouble(now);
        dest.writeDouble(open);
        dest.writeDouble(high);
        dest.writeDouble(low);
        dest.writeDouble(preClose);
        dest.writeDouble(average);
        dest.writeDouble(tradeVolume);
        dest.writeDouble(totalTradeVolume);
        dest.writeInt(decimalDigits);
        dest.writeLong(dateTime);
        // The book travels as JSON text, and null stays null so the reader can restore an absent
        // book.
        dest.writeString(fiveSales == null ? null : GSON.toJson(fiveSales));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            return new Quote(in);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };
}
