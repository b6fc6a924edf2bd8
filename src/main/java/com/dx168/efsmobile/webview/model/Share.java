/*
 * Serializable so onCreate can read it back with getSerializableExtra; the constructor leaves
 * imageUrl null, so callers set that public field directly.
 */
package com.dx168.efsmobile.webview.model;

import java.io.Serializable;

/**
 * What a web page shares: its title, text, image and address.
 */
public class Share implements Serializable {
    public String title;
    public String content;
    public String imageUrl;
    public String url;

    public Share(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }
}
