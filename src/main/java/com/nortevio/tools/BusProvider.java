/*
 * Holds the single Otto bus that every screen registers with and posts to.
 */
package com.nortevio.tools;

import com.squareup.otto.Bus;

/**
 * The app's one event bus; events are posted and received on the main thread.
 */
public final class BusProvider {
    /**
     * The field is not final, so tests can swap it. Callers that kept an earlier getInstance()
     * result keep the old bus.
     */
    private static Bus bus = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return bus;
    }
}
