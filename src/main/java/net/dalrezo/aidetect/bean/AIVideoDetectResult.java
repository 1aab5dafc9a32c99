package net.dalrezo.aidetect.bean;

/** The outcome of sending a recorded video for detection: detectData is the video's job id. */
public class AIVideoDetectResult {
    private final String videoURL;
    private final Object detectData;

    public AIVideoDetectResult(String videoURL, Object detectData) {
        this.videoURL = videoURL;
        this.detectData = detectData;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public Object getDetectData() {
        return detectData;
    }
}
