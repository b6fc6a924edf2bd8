/*
 * Groups plain event payload classes for order screens; each only stores the values handed to its
 * constructor, such as a position and the order to cancel.
 */
package com.dx168.efsmobile.trade.order;

import com.nortevio.quotation.Category;
import com.dx168.trade.model.ConditionOrder;
import com.dx168.trade.model.DelegateOrder;

import java.util.Date;
import java.util.List;

public class Event {

    public static class CancelConditionOrderEvent {
        public ConditionOrder conditionOrder;
        public int position;

        public CancelConditionOrderEvent(int position, ConditionOrder conditionOrder) {
            this.position = position;
            this.conditionOrder = conditionOrder;
        }
    }

    public static class CancelDelegateOrderEvent {
        public DelegateOrder delegateOrder;
        public Category currentCategory;
        public int position;

        /**
         * Arguments come as position, category, order, unlike the order the fields are declared
         * in.
         */
        public CancelDelegateOrderEvent(int position, Category currentCategory, DelegateOrder delegateOrder) {
            this.position = position;
            this.currentCategory = currentCategory;
            this.delegateOrder = delegateOrder;
        }
    }

    /**
     * Carries no data; its type alone signals a fetch.
     */
    public static class FetchConditonOrderEvent {
    }

    public static class FetchHistoryOrderEvent {
        /**
         * Package-private, so only code in this package can read the dates.
         */
        List<Date> selectedDates;
        public FetchHistoryOrderEvent(List<Date> selectedDates) {
            this.selectedDates = selectedDates;
        }
    }
}
