package net.dalrezo.aidetect.interfaces;

import net.dalrezo.aidetect.bean.AIException;

/** Either the data (error null) or the error (data null). */
public interface CompletionCallback<T> {
    void handler(T data, AIException e);
}
