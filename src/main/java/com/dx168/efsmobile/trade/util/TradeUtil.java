/*
 * Static helpers for trade-ticket math on a quote Category: limit-up and limit-down prices, the
 * largest buy and sell volume, the prepaid margin and the fee. Each per-instrument rate (change
 * limit, deposit proportion, price rate, commission) comes from the TradeConfig.QuoteConfig that
 * TradeHelper returns for category.id. The config is looked up again on every helper call rather
 * than cached. Volumes are computed in double and truncated to int, and money values are scaled to
 * two decimals through FluentBigDecimal.
 */
package com.dx168.efsmobile.trade.util;

import android.content.Context;
import android.util.Log;

import com.nortevio.quotation.Category;
import com.nortevio.tools.BigDecimalUtil;
import com.nortevio.tools.FluentBigDecimal;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.TradeConfig;

public class TradeUtil {

    private static final String TAG = "TradeUtil";

    /**
     * Lower limit price: the previous close times (1 - changeLimit), rounded down to the
     * category's decimal digits. For example, preClose 100, changeLimit 0.1 and 2 digits give
     * 90.00.
     */
    public static double calcDropStop(Context context, Category category) {
        double preClose = category.getPreClose();
        double changeLimit = getChangeLimit(context, category);
        return BigDecimalUtil.mulRoundDown(
                preClose, 1 - changeLimit, category.decimalDigits);
    }

    /**
     * Upper limit price: the previous close times (1 + changeLimit), also rounded down. For
     * example, preClose 100, changeLimit 0.1 and 2 digits give 110.00.
     */
    public static double calcRiseStop(Context context, Category category) {
        double preClose = category.getPreClose();
        double changeLimit = getChangeLimit(context, category);
        return BigDecimalUtil.mulRoundDown(
                preClose, 1 + changeLimit, category.decimalDigits);
    }

    /**
     * 计算可买入手数
     */
    public static int calcMaxVolumeOfBuy(Context context,
                                         Category category,
                                         double enableMoney,
                                         double price,
                                         int rhNumber,
                                         int unsettledNumber,
                                         int totalNum) {
        Log.v(TAG, String.format("===calcMaxVolumeOfBuy, enableMoney:%f, price:%f, rhNumber:%d, unsettledNumber:%d",
                enableMoney, price, rhNumber, unsettledNumber));
        // Lots affordable with enableMoney at the margin rate, plus any rh holdings not yet offset
        // by unsettled ones. For example, 10000 / 100 / rate 1 / margin 0.1 = 1000, and rh 5 minus
        // unsettled 2 adds 3, giving 1003. The int cast truncates any fraction.
        double marginProportion = getMarginProportion(context, category);
        double ret = enableMoney / price / getPriceRate(context, category) / marginProportion + Math.max(rhNumber - unsettledNumber, 0);
        return (int) ret;
    }

    /**
     * 计算可卖出手数
     */
    public static int calcMaxVolumeOfSell(Context context,
                                          Category category,
                                          double enableMoney,
                                          double price,
                                          double financing,
                                          int goodsNum,
                                          int unsettledNumber,
                                          int rhNumber) {
        Log.v(TAG, String.format("===calcMaxVolumeOfSell, enableMoney:%f, price:%f, financing:%f, goodsNum:%d, unsettledNumber:%d, rhNumber:%d",
                enableMoney, price, financing, goodsNum, unsettledNumber, rhNumber));
        double ret;
        // With financing, the held goods that can be counted are capped at what financing covers.
        // For example, financing 500, price 100 and rate 1 allow 5 lots, so min(5, goods 8 -
        // unsettled 1) adds 5 to the margin-based lots.
        if (financing > 0) {
            ret = enableMoney / price / getPriceRate(context, category) / getMarginProportion(context, category) +
                    Math.min(financing / price / getPriceRate(context, category), Math.max(goodsNum - unsettledNumber, 0));
        } else {
            ret = enableMoney / price / getPriceRate(context, category) / getMarginProportion(context, category) +
                    Math.max(goodsNum - unsettledNumber, 0);
        }

        // The result is never below rhNumber. If price or a proportion is 0, the double division
        // yields infinity and the cast gives Integer.MAX_VALUE.
        return Math.max((int) ret, rhNumber);
    }

    /**
     * 计算预付保证金
     */
    public static double calcPreMargin(Context context, Category category, double price, int num) {
        // Margin = price × lots × deposit proportion, scaled to two decimals. For example, 100 × 3
        // × 0.1 gives 30.00.
        return new FluentBigDecimal(price)
                .mul(num)
                .mul(getMarginProportion(context, category))
                .scale(2)
                .value();
    }

    /**
     * 计算费用
     */
    public static double calcFee(Context context, Category category, double price, int num) {
        // Fee = price × lots × commission proportion, scaled to two decimals. For example, 100 × 3
        // × 0.0005 gives 0.15.
        return new FluentBigDecimal(price).mul(num).mul(getFeeProportion(context, category)).scale(2).value();
    }

    private static double getFeeProportion(Context context, Category category) {
        TradeConfig.QuoteConfig quoteConfig = TradeHelper.getQuoteConfig(context, category.id);
        return quoteConfig.getCommissionProportion();
    }

    private static double getChangeLimit(Context context, Category category) {
        TradeConfig.QuoteConfig quoteConfig = TradeHelper.getQuoteConfig(context, category.id);
        return quoteConfig.getChangeLimitPX();
    }

    private static double getMarginProportion(Context context, Category category) {
        TradeConfig.QuoteConfig quoteConfig = TradeHelper.getQuoteConfig(context, category.id);
        return quoteConfig.getDepositProportion();
    }

    private static double getPriceRate(Context context, Category category) {
        TradeConfig.QuoteConfig quoteConfig = TradeHelper.getQuoteConfig(context, category.id);
        return quoteConfig.getPriceRate();
    }
}
