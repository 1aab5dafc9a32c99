// Stand-in for the Aliyun SLS Android producer (not served here; the real one is a native library
// that sends to an Aliyun log host): it keeps the endpoint, project, logstore, topic and credentials
// that the client sends with, and whether the client drops a log the host refuses as unauthorized.
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    private final String endpoint;
    private final String project;
    private final String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String topic;
    private int dropUnauthorizedLog;
    private Runnable onReset;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken)
            throws LogProducerException {
        if (endpoint == null || project == null || logstore == null) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public synchronized void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        if (onReset != null) onReset.run();
    }

    /** Run by resetSecurityToken once the new credentials are in place (the client's resend). */
    synchronized void setOnReset(Runnable onReset) {
        this.onReset = onReset;
    }

    boolean dropsUnauthorizedLog() {
        return dropUnauthorizedLog != 0;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    String getEndpoint() {
        return endpoint;
    }

    String getProject() {
        return project;
    }

    String getLogstore() {
        return logstore;
    }

    String getTopic() {
        return topic;
    }

    synchronized String getAccessKeyId() {
        return accessKeyId;
    }

    synchronized String getSecurityToken() {
        return securityToken;
    }

    public void setPacketLogBytes(int value) {
    }

    public void setPacketLogCount(int value) {
    }

    public void setPacketTimeout(int value) {
    }

    public void setMaxBufferLimit(int value) {
    }

    public void setSendThreadCount(int value) {
    }

    public void setDestroyFlusherWaitSec(int value) {
    }

    public void setDestroySenderWaitSec(int value) {
    }

    public void setCompressType(int value) {
    }

    public void setMaxLogDelayTime(int value) {
    }

    public void setDropDelayLog(int value) {
    }

    public void setDropUnauthorizedLog(int value) {
        dropUnauthorizedLog = value;
    }

    public void setPersistent(int value) {
    }

    public void setPersistentFilePath(String path) {
    }

    public void setPersistentForceFlush(int value) {
    }

    public void setPersistentMaxFileCount(int value) {
    }

    public void setPersistentMaxFileSize(int value) {
    }

    public void setPersistentMaxLogCount(int value) {
    }
}
