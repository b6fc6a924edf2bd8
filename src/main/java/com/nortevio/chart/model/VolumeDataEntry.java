/*
 * Immutable pair of a time and a volume, fixed at construction.
 */
package com.nortevio.chart.model;

/**
 * One bar of the intraday volume strip: its time in milliseconds and its volume.
 */
public class VolumeDataEntry {
    public final long time;
    public final float volume;

    public VolumeDataEntry(long time, float volume) {
        this.time = time;
        this.volume = volume;
    }
}
