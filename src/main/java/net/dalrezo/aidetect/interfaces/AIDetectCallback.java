package net.dalrezo.aidetect.interfaces;

/** SKU detection of a photo still to take: the caller uploads it and says where it went. */
public interface AIDetectCallback extends AIDetectCallback2 {
    void startUploadImage(String imagePath, String identityId, Object progressView, FinishUploadImage finish);

    interface FinishUploadImage {
        void handler(String imageURL, net.dalrezo.aidetect.bean.AIException e);
    }
}
