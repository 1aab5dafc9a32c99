package net.dalrezo.aidetect.interfaces;

import net.dalrezo.aidetect.bean.AIException;

/** The answer of one AI platform call. */
public interface HttpRequestCallback<T> {
    void onFailure(AIException e);

    void onResponse(T response);
}
