package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.AIVideoDetectResult;

/** Video detection: the caller uploads the recorded video (and its thumbnail) and says where it went. */
public interface AIVideoDetectCallback {
    void startUploadVideo(String videoPath, String thumbPath, Object progressView, FinishUploadVideo finish);

    Object presentProgressView(Activity activity);

    void dismissProgressView(Object progressView);

    void completionHandler(AIVideoDetectResult result, AIException e);

    String modifyDisplayDetectResult(String displayResult);

    interface FinishUploadVideo {
        void handler(String videoURL, AIException e);
    }
}
