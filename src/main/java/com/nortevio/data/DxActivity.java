/*
 * Plain holder of three strings; nothing here checks that img or url is a valid address.
 */
package com.nortevio.data;

/**
 * A published activity shown in the home and discover banners: its image and its page.
 */
public class DxActivity {
    public String title;
    public String img;
    public String url;
}
