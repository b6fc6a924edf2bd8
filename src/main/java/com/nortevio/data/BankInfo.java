/*
 * Data holder with no logic. The float limits and the text fields are independent, so setting a
 * limit does not change its matching string.
 */
package com.nortevio.data;

/**
 * One bank of the local bank config (assets/config/bank_config.json): its transfer limits in yuan
 * and the texts and icon the transfer forms show for it. bankCode matches the trade server's
 * BankInfo.bankCode.
 */
public class BankInfo {
    public String bankCode;
    public String bankName;
    /**
     * Name of the bank's drawable.
     */
    public String iconSrc;
    public float singleBidAmount;
    public float singleDayAmount;
    public float minAmount;
    public int customShowSecondAmount;
    public int customShowThirdAmount;
    public String singleBidAmountStr;
    public String singleDayAmountStr;
    public String firstAmountStr;
    public String singleBidOutAmountStr;
    public String singleDayOutAmountStr;
}
