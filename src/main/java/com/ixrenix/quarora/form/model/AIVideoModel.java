/*
 * A plain mutable holder for the AI video field's value. Every part is a String kept exactly as
 * set, with no parsing, defaults or checks, so each getter returns null until its setter has run.
 */
package com.ixrenix.quarora.form.model;

/** The value of the AI video field: the video, its thumbnail, its detection job and result. */
public class AIVideoModel {
    private String videoId;
    private String videoUrl;
    private String videoThumb;
    /**
     * Kept as text; no time format is parsed or enforced here.
     */
    private String uploadTime;
    /**
     * Stored unparsed; reading its shape is left to the code that uses it.
     */
    private String detectResult;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }
}
