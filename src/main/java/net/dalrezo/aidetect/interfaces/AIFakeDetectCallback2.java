package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;

/** Retake check of an uploaded photo; the result's detectData is true for a suspected retake. */
public interface AIFakeDetectCallback2 {
    Object presentProgressView(Activity activity);

    void dismissProgressView(Object progressView);

    void completionHandler(AIDetectResult result, AIException e);
}
