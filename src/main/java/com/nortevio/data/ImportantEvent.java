/*
 * Plain holder; publishTime is a long in milliseconds, so it sorts and compares as a number.
 */
package com.nortevio.data;

/**
 * One item of the important-events list, also the answer of the article-or-activity lookup.
 * publishTime (ms) is the paging cursor of the list.
 */
public class ImportantEvent {
    public String title;
    public String summary;
    public String url;
    public long publishTime;
}
