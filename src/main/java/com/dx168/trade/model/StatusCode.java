/*
 * Maps the numeric STATE codes of trade replies to named constants.
 */
package com.dx168.trade.model;

/**
 * 状态码
 */
public enum StatusCode {
    FAILURE(-1),
    SUCCESS(0),
    BUSINESS_FAILURE(1),
    ADAPTER_IS_EMPTY(2),
    ACCOUNT_OR_PASSWORD_IS_EMPTY(3),
    ROWS_OR_PAGE_IS(4),
    TOKEN_IS_EMPTY(5),
    NO_LOGIN(6),
    SYSTEM_ERROR(101),
    WRONG_PWD(13);

    private int id;

    StatusCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans every constant in turn. An unknown id, such as 7, falls back to FAILURE rather than
     * null.
     */
    public static StatusCode fromId(int id) {
        for (StatusCode code : StatusCode.values()) {
            if (code.getId() == id) {
                return code;
            }
        }
        return FAILURE;
    }
}
