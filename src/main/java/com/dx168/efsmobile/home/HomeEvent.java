/*
 * Holds the event objects passed over the shared bus: the app bar's expanded state, a new quote to
 * forward, and two payload-free signals whose arrival alone matters to subscribers.
 */
package com.dx168.efsmobile.home;

import com.nortevio.quotation.Quote;

public class HomeEvent {

    public static class AppBarExpandEvent {
        public boolean isExpand;

        public AppBarExpandEvent(boolean isExpand) {
            this.isExpand = isExpand;
        }
    }

    public static class NewQuoteEvent {
        private Quote quote;

        public NewQuoteEvent(Quote quote) {
            this.quote = quote;
        }

        public Quote getQuote() {
            return quote;
        }
    }

    public static class FingerLeaveEvent {

    }

    public static class CustomQuoteChangeEvent {
    }
}
