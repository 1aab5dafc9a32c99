package com.ixrenix.quarora.webview.entity;

/** A loaded image of an HTML page: the id of its img element and the local file. */
public class FileBean {
    private final String id;
    private final String path;

    public FileBean(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
