/*
 * Names a video by url and adds free-form options whose values may be of any JSON type.
 */
package net.quarora.ai.reqt;

import java.util.Map;

/** One video for SKU detection. */
public class VideoRequest {
    private String videoUrl;
    private Map<String, Object> options;

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
