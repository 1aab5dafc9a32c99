/*
 * Result hook that a downloader calls when a download succeeds or fails.
 */
package com.ixrenix.apaas.widget.view.attachment;

public interface AttachmentDownloadCallback {
    void onSuccess();
    void onFailed(String errorMsg);
}
