/*
 * Read-only nesting of articles, each holding attributes with img and url. There are no setters
 * and no defaults, so getArticles and getAttributes return null when unset, and callers check
 * before taking the first article.
 */
package com.nortevio.data;

import java.util.List;

/**
 * The home pop-up window: its articles; the first one's image is shown and its url opened.
 */
public class HomePopWindowMessage {
    private List<ArticlesBean> articles;

    public List<ArticlesBean> getArticles() {
        return articles;
    }

    public static class ArticlesBean {
        private AttributesBean attributes;

        public AttributesBean getAttributes() {
            return attributes;
        }
    }

    public static class AttributesBean {
        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
