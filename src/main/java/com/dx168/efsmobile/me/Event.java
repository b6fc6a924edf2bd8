/*
 * Plain marker classes posted on the app's event bus for login, logout, token expiry and
 * gesture-lock steps. Subscribers match events by class. Only LoginEvent carries data.
 */
package com.dx168.efsmobile.me;

/**
 * Bus events of the user session and the gesture lock.
 */
public class Event {

    public static class LoginEvent {
        /**
         * False reports a failed login. The event is posted for both outcomes.
         */
        public boolean loginSuccess;

        public LoginEvent(boolean loginSuccess) {
            this.loginSuccess = loginSuccess;
        }
    }

    public static class LogoutEvent {
    }

    /**
     * The trade token expired and could not be renewed silently.
     */
    public static class TokenExpireEvent {
    }

    public static class SetGestureEvent {
    }

    /**
     * The app came back after GESTURE_DURATION in the background: the gesture lock is due.
     */
    public static class ShowGestureEvent {
    }

    public static class CloseGestureEvent {
    }

    public static class JumpToHomeEvent {
    }
}
