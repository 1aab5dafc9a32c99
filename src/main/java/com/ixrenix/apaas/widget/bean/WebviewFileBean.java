package com.ixrenix.apaas.widget.bean;

/**
 * A downloaded rich-text image handed to the page: id and local path.
 */
public class WebviewFileBean {
    private final String id;
    private final String localPath;

    public WebviewFileBean(String id, String localPath) {
        this.id = id;
        this.localPath = localPath;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return localPath;
    }
}
