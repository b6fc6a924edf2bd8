/*
 * Mutable bus message holding one float price for the order page.
 */
package com.dx168.efsmobile.trade.event;

/**
 * Bus event carrying the latest market price of the order page's category.
 */
public class NewMarketPrice {
    public float value;

    public NewMarketPrice(float value) {
        this.value = value;
    }
}
