/*
 * Keeps the bars of one series and the category info from the last full load. append adds FUTURE
 * bars and preAppend adds history pages, while every read merges the latest quote price in without
 * changing the stored bars. setDataList must run before append, preAppend, updateStartOfQuoteInfo
 * or getLastQuoteData, because they use the stored list or info directly. The readers built on
 * getQuoteDatasWithQuotePrice work on a copy and accept an empty series.
 */
package com.nortevio.chart.dataProvider;

import com.nortevio.chart.model.CategoryInfo;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.QuoteData;
import com.nortevio.chart.model.QuoteDataList;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The series held for one category and line type, plus the latest quote price, which stands for
 * the bar still in progress.
 */
public class QuoteDataProvider {
    /**
     * This value is static, so it is shared by every provider; it starts at two.
     */
    private static int decimalDigits = 2;

    private final LineType lineType;
    private CategoryInfo info;
    private List<QuoteData> data;
    private QuoteData latestQuotePrice;

    QuoteDataProvider(LineType lineType) {
        this.lineType = lineType;
    }

    public static void setDecimalDigits(int digits) {
        decimalDigits = digits;
    }

    public static int getDecimalDigits() {
        return decimalDigits;
    }

    public boolean isDataInitial() {
        return data != null && !data.isEmpty();
    }

    public void setDataList(QuoteDataList quoteDataList) {
        info = quoteDataList.info;
        // The bars are copied into a new list, so later appends and prepends never change the list
        // of the parsed answer.
        data = new ArrayList<QuoteData>(quoteDataList.data);
    }

    /**
     * Bars of the same time replace the ones held (the last bar grows while it is in progress);
     * later ones are added at the end.
     */
    public void append(QuoteDataList quoteDataList) {
        for (QuoteData quoteData : quoteDataList.data) {
            int last = data.size() - 1;
            // For example, with bars at 10:00 and 10:05, a 10:05 bar replaces the last bar and a
            // 10:10 bar is added; an earlier bar with no equal time is dropped.
            if (quoteData.tradeDate.isAfter(data.get(last).tradeDate)) {
                data.add(quoteData);
            } else {
                // The search runs from the end, so the last bar, the one still growing, is found
                // first.
                for (int i = last; i >= 0; i--) {
                    if (data.get(i).tradeDate.isEqual(quoteData.tradeDate)) {
                        data.set(i, quoteData);
                        break;
                    }
                }
            }
        }
    }

    public void updateStartOfQuoteInfo(DateTime start) {
        info.start = start;
    }

    /**
     * A history page goes before the bars held; bars not older than the first one are skipped.
     */
    public void preAppend(List<QuoteData> quoteDatas) {
        List<QuoteData> older = new ArrayList<QuoteData>();
        for (QuoteData quoteData : quoteDatas) {
            // Each bar is compared with the current first bar, which this loop does not change, so
            // a page that overlaps the bars held adds only its older part, in its own order.
            if (quoteData.tradeDate.isBefore(data.get(0).tradeDate)) {
                older.add(quoteData);
            }
        }
        data.addAll(0, older);
    }

    public void setLatestQuotePrice(QuoteData quoteData) {
        latestQuotePrice = quoteData;
    }

    public void clearLatestQuotePrice() {
        latestQuotePrice = null;
    }

    /**
     * The series with the latest price in it: it replaces the last bar when it belongs to it and
     * follows it when it is later. A daily bar carries the day's volume and is matched by the
     * series' trade date while the price is of that trading day (which may run past midnight, or
     * open the evening before): until the end of the day after it; a later price (a chart left
     * open over a new day) is matched by its own day.
     */
    public List<QuoteData> getQuoteDatasWithQuotePrice() {
        List<QuoteData> list = data == null ? new ArrayList<QuoteData>() : new ArrayList<QuoteData>(data);
        if (latestQuotePrice != null) {
            // The price is copied so that the k1d changes below never touch the stored price.
            QuoteData latest = latestQuotePrice.copy();
            if (lineType == LineType.k1d) {
                // For example, for a series trade date at the start of day D, a price up to the
                // end of day D+1 counts as current and goes on day D's bar; a price on day D+2
                // gets a bar of its own at midnight.
                boolean current = info != null && info.tradeDate != null && latest.tradeDate.isBefore(info.tradeDate.plusDays(2));
                latest.tradeDate = current ? info.tradeDate : latest.tradeDate.withTimeAtStartOfDay();
                // totalVolume, when it is positive, carries the day's volume and replaces the
                // volume of the single quote.
                latest.volume = latest.totalVolume > 0 ? latest.totalVolume : latest.volume;
            }
            int last = list.size() - 1;
            // A price older than the last bar is left out, and an empty series shows the price
            // alone.
            if (last < 0 || latest.tradeDate.isAfter(list.get(last).tradeDate)) {
                list.add(latest);
            } else if (latest.tradeDate.isEqual(list.get(last).tradeDate)) {
                list.set(last, latest);
            }
        }
        return list;
    }

    /**
     * The last point with the latest price in it. For the intraday line its open, high and low are
     * those of the day so far, so it stands for the day's bar too.
     */
    public QuoteData getLastQuoteDataWithQuotePrice() {
        List<QuoteData> list = getQuoteDatasWithQuotePrice();
        if (list.isEmpty()) {
            return null;
        }
        // The point is copied so that the intraday changes below do not reach the list.
        QuoteData last = list.get(list.size() - 1).copy();
        if (lineType == LineType.avg && isDataInitial()) {
            // The open comes from the first stored point, and the high and low are taken over
            // every point, the latest price included.
            last.open = data.get(0).open;
            for (QuoteData quoteData : list) {
                last.high = Math.max(last.high, quoteData.high);
                last.low = Math.min(last.low, quoteData.low);
            }
        }
        return last;
    }

    public QuoteData getLastQuoteData() {
        // Requires a non-empty series; poll checks isDataInitial before calling it.
        return data.get(data.size() - 1);
    }

    /**
     * The bars from the given time on, in a new list.
     */
    public List<QuoteData> getQuoteDatasGe(DateTime time) {
        List<QuoteData> list = new ArrayList<QuoteData>();
        if (data != null) {
            for (QuoteData quoteData : data) {
                // The bound is inclusive: a bar exactly at time is kept.
                if (!quoteData.tradeDate.isBefore(time)) {
                    list.add(quoteData);
                }
            }
        }
        return list;
    }

    public float getPreClose() {
        // Returns 0 before the first load sets info.
        return info == null ? 0 : info.preClose;
    }

    public CategoryInfo getCategoryInfo() {
        return info;
    }

    /**
     * The number of points drawn, the latest price included.
     */
    public int getDataSize() {
        // Builds the merged list on every call, so each call costs a full copy of the series.
        return getQuoteDatasWithQuotePrice().size();
    }
}
