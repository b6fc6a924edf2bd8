/*
 * Stand-in for MPAndroidChart (served by no registry): the settings an axis of the app's charts
 * is drawn with.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int gridColor = 0xffc0c0c0;
    private int axisLineColor = 0xff808080;
    private float gridLineWidth = 1f;
    private float axisLineWidth = 1f;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** Width in dp. */
    public void setGridLineWidth(float gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }

    public float getGridLineWidth() {
        // Gives dp and the chart multiplies it by density, whereas MPAndroidChart's getter gives
        // pixels.
        return gridLineWidth;
    }

    /** Width in dp. */
    public void setAxisLineWidth(float axisLineWidth) {
        this.axisLineWidth = axisLineWidth;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }
}
