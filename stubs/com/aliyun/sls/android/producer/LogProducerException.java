// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer, not served here).
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
