/* Stand-in for the TalkingData ad-tracking SDK, which no registry serves: nothing is tracked. */
package com.tendcloud.appcpa;

public class TalkingDataAppCpa {
    public static void onLogin(String accountId) {
    }

    public static void onRegister(String accountId) {
    }
}
