/*
 * Builds web page addresses from ServerDomain's host and HTTP port under /page/. A few types get
 * their own paths, and every other type uses its lower-cased enum name, so a constant FOO_BAR
 * gives .../page/foo_bar.
 */
package com.belromex.library.provider;

import com.belromex.library.provider.pageConfig.PageDomainType;

/**
 * Web page addresses, under the same host as the REST services.
 */
public class PageDomain {

    public static String get(PageDomainType type) {
        String base = "http://" + ServerDomain.getHost() + ":" + ServerDomain.HTTP_PORT + "/page/";
        switch (type) {
            case CHAT_IMAGE:
                return base + "chat/image/";
            case LIVE_PAGE:
                // The %s is left for String.format to fill with the user name.
                return base + "live?username=%s";
            case DISCOVER_ACTIVITY_PAGE:
                return base + "activities?server=" + Domain.getDOMAIN().serverId;
            default:
                return base + type.name().toLowerCase();
        }
    }
}
