package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;

/** SKU detection of a photo that is already uploaded: progress view and result. */
public interface AIDetectCallback2 {
    Object presentProgressView(Activity activity);

    void dismissProgressView(Object progressView);

    void completionHandler(AIDetectResult aiDetectResult, AIException error);

    /** Lets the caller change the result JSON that the detail page shows. */
    String modifyDisplayDetectResult(String displayResult);
}
