/*
 * Read-only launch advertisement. type decides what a tap opens, and Detail carries what that
 * target needs: plan for a trade plan, title and url for a page. There are no setters or defaults,
 * so any field left unset reads as null.
 */
package com.nortevio.data;

import com.nortevio.data.e.TopMessageType;

/**
 * The launch advertisement: an image and what a tap on it opens (by type: a trade plan, the
 * open-account page, chat, or the page in detail).
 */
public class TopMessage {
    private TopMessageType type;
    private String imgUrl;
    private Detail detail;

    public TopMessageType getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {
        private TradePlan plan;
        private String title;
        private String url;

        public TradePlan getPlan() {
            return plan;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
