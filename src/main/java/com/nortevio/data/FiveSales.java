/*
 * Both lists start empty, so a fresh instance never has a null side. Level n sits at index n - 1,
 * so level 3 is at index 2.
 */
package com.nortevio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The five best sell and buy levels of a quote; index 0 is level 1 on both sides.
 */
public class FiveSales {
    public List<Order> sell = new ArrayList<>();
    public List<Order> buy = new ArrayList<>();

    /**
     * One price level: its price and the volume waiting at it.
     */
    public static class Order {
        public double value;
        public int volume;
    }
}
