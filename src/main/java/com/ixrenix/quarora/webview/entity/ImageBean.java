package com.ixrenix.quarora.webview.entity;

/** An image of an HTML page to load: the id of its img element and its source. */
public class ImageBean {
    private final String id;
    private final String url;

    public ImageBean(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
