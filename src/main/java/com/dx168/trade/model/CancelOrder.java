package com.dx168.trade.model;

/**
 * 撤单: a cancelled order and how many lots were cancelled; its row has NoCommitOrder's fields.
 */
public class CancelOrder extends NoCommitOrder {
}
