package net.quarora.ai.reqt;

/** Asks for the result of a video detection by its id. */
public class VideoResultRequest {
    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
