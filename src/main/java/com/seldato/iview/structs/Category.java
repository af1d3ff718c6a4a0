package com.seldato.iview.structs;

import java.io.Serializable;

/**
 * A titled link on the site: a category, a group or an item page.
 */
public class Category implements Serializable {

    private String title;
    private String url;

    public Category(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
