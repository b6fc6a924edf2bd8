package com.dx168.trade.model;

/**
 * Reply to a cash extraction (提现): only the state and message.
 */
public class ExtractCash extends Result {
}
