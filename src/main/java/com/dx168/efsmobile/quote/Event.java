/*
 * Bus event types for the quote screens: a category selection carrying the chosen Category, and a
 * bare signal that the global quote price category changed.
 */
package com.dx168.efsmobile.quote;

import com.nortevio.quotation.Category;

public class Event {

    public static class CategorySelectedEvent {
        private Category category;

        public CategorySelectedEvent(Category category) {
            this.category = category;
        }

        public Category getCategory() {
            return category;
        }
    }

    public static class GlobalQuotePriceCategoryChangeEvent {

    }
}
