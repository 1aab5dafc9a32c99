package net.quarora.ai.reqt;

import java.util.List;

/** Images to compare against a base image. */
public class ImageCompareRequest {
    private String baseUrl;
    private List<String> urls;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
