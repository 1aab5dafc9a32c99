package net.dalrezo.aidetect.interfaces;

/** Retake check of a photo still to take: the caller uploads it and says where it went. */
public interface AIFakeDetectCallback extends AIFakeDetectCallback2 {
    void startUploadImage(String imagePath, Object progressView, FinishUploadImage finish);

    interface FinishUploadImage {
        void handler(String imageURL, net.dalrezo.aidetect.bean.AIException e);
    }
}
