/*
 * Immutable data for one grid entry. The grid adapter passes icon to setImageResource and appends
 * url under the page host when the entry is tapped.
 */
package com.dx168.efsmobile.me.entity;

/**
 * One entry of the Mine tab's grid: an icon, a title, a line of description and the page it opens.
 */
public class MeRecycleItem {
    public final int icon;
    public final String title;
    public final String description;
    public final String url;

    public MeRecycleItem(int icon, String title, String description, String url) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.url = url;
    }
}
