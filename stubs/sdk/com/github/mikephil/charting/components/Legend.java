/*
 * Stand-in for MPAndroidChart's Legend (served by no registry). The app's charts draw their own
 * index legend, so this one is only switched on or off.
 */
package com.github.mikephil.charting.components;

/**
 * Never drawn here, unlike MPAndroidChart.
 */
public class Legend extends ComponentBase {
}
