/*
 * Three reply shapes that differ only in where the payload sits: data, data as a list, or plans.
 * code has no explicit default here, so it is 0 and isSuccess is true until a code is set, unlike
 * the user-centre Result.
 */
package com.nortevio.data;

import java.util.List;

/**
 * Answers of the trade-plan service (and the REST trade account lookup); code 0 is success.
 */
public class TradePlanResult {

    public static class Result<T> {
        public int code;
        public String msg;
        public T data;
        public String account;

        public boolean isSuccess() {
            return code == 0;
        }
    }

    public static class List2Result<T> {
        public int code;
        public List<T> data;

        public boolean isSuccess() {
            return code == 0;
        }
    }

    public static class ListResult<T> {
        public int code;
        public List<T> plans;

        public boolean isSuccess() {
            return code == 0;
        }
    }
}
