/*
 * Static helpers that format a DelegateOrder's time and price for its row, and decide whether its
 * cancel action is offered.
 */
package com.dx168.efsmobile.trade.util;

import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.e.DelegateState;
import com.nortevio.quotation.Category;

/**
 * Display rules for a delegate (pending) order row.
 */
public class DelegateUtil {

    public static String formatTime(DelegateOrder order) {
        // Only hours, minutes and seconds are shown; the date part of the order time is dropped.
        return order.getDateTime().toString("HH:mm:ss");
    }

    public static String formatPrice(DelegateOrder order, Category category) {
        // The number of decimals comes from the category's decimalDigits, not from the order.
        return QuoteUtil.format(order.price, category.decimalDigits);
    }

    /**
     * Only orders not yet or only partly filled can be cancelled.
     */
    public static boolean canShowCancel(DelegateOrder order) {
        return order.cstatus == DelegateState.UN_COMMITTED || order.cstatus == DelegateState.PART_COMMITTED;
    }
}
