/*
 * Plain holder of the offered version: an integer code, a display name, a download url and the
 * release notes.
 */
package com.nortevio.data;

/**
 * The newest version of the app that the update service offers.
 */
public class NewUpdateResult {
    public int versionCode;
    public String versionName;
    /** Where the new package is downloaded. */
    public String url;
    /** What the new version brings. */
    public String content;
}
