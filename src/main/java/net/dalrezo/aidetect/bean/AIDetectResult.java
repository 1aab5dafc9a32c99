package net.dalrezo.aidetect.bean;

/**
 * The outcome of a detection on one photo: where it is (local path, uploaded URL), what the AI
 * platform said about it (detectData: a result JSON text, or a Boolean for the retake check) and
 * whether it passed.
 */
public class AIDetectResult<T> {
    private String imageURL;
    private String imagePath;
    private String imageName;
    private T detectData;
    private String identityId;
    private boolean result = true;
    private String reason;

    public AIDetectResult() {
    }

    public AIDetectResult(String imageURL, String imagePath, T detectData, String identityId) {
        this.imageURL = imageURL;
        setImagePath(imagePath);
        this.detectData = detectData;
        this.identityId = identityId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** Also sets the image name to the path's last segment. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (imagePath != null) {
            imageName = imagePath.substring(imagePath.lastIndexOf('/') + 1);
        }
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public T getDetectData() {
        return detectData;
    }

    public void setDetectData(T detectData) {
        this.detectData = detectData;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
