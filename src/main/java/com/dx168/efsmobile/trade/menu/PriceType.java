/*
 * Order price kinds, each holding an integer code: 0 limit, 1 market.
 */
package com.dx168.efsmobile.trade.menu;

/**
 * 价格种类
 */
public enum PriceType {

    Limit_Price(0),//限价委托
    MARKET_PRICE(1);//市价委托

    public int value;

    PriceType(int value) {
        this.value = value;
    }
}
