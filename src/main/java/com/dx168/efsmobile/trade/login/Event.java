/*
 * Plain bus message classes for the trade login screens; they hold no logic, only fields that the
 * poster fills in.
 */
package com.dx168.efsmobile.trade.login;

import com.nortevio.data.User;

/**
 * Bus events of the trade login screens.
 */
public class Event {

    /**
     * A login found the secure protocol unsigned. From the login form it carries the user and the
     * app token, which complete the login once the protocol is signed.
     */
    public static class ShowSignProtocolEvent {
        public User user;
        public String token;

        /**
         * Leaves user and token null, for posters that have no pending login to complete.
         */
        public ShowSignProtocolEvent() {
        }

        public ShowSignProtocolEvent(User user, String token) {
            this.user = user;
            this.token = token;
        }
    }

    public static class SignProtocolSuccessEvent {
    }

    public static class ResetTradePasswordEvent {
        /**
         * False unless the poster sets it.
         */
        public boolean success;
    }
}
