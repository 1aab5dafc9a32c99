// Stand-in for the Aliyun SLS Android producer client (not served here; the real one is a native
// library that batches logs to an Aliyun host). It sends nothing: each log is accepted and dropped.
package com.aliyun.sls.android.producer;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) throw new LogProducerException("config is null");
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log) {
        return log == null ? LogProducerResult.LOG_PRODUCER_INVALID : LogProducerResult.LOG_PRODUCER_OK;
    }
}
