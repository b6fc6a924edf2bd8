/*
 * Info carries the lookup answer. Its code starts at -1, so Info counts as failed until a code of
 * 0 is set.
 */
package com.nortevio.data;

/**
 * The trade account found for an ID card number.
 */
public class SimpleAccountInfo {

    public static class Info {
        public int code = -1;
        public String msg;
        public String phone;
        public String tradeAccount;

        public boolean isSuccess() {
            return code == 0;
        }
    }
}
