package com.ixrenix.apaas.service.appupgrade;

import java.io.Serializable;

/** What the upgrade dialog shows and the download needs; the setters chain. */
public class UpdateAppBean implements Serializable {
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private boolean constraint;
    private boolean showIgnoreVersion;
    private String targetPath;
    private boolean hideDialogOnDownloading;
    private boolean dismissNotificationProgress;

    public String getUpdate() { return update; }
    public UpdateAppBean setUpdate(String update) { this.update = update; return this; }
    public String getNewVersion() { return newVersion; }
    public UpdateAppBean setNewVersion(String newVersion) { this.newVersion = newVersion; return this; }
    public String getApkFileUrl() { return apkFileUrl; }
    public UpdateAppBean setApkFileUrl(String apkFileUrl) { this.apkFileUrl = apkFileUrl; return this; }
    public String getUpdateLog() { return updateLog; }
    public UpdateAppBean setUpdateLog(String updateLog) { this.updateLog = updateLog; return this; }
    public boolean isConstraint() { return constraint; }
    public UpdateAppBean setConstraint(boolean constraint) { this.constraint = constraint; return this; }
    public boolean isShowIgnoreVersion() { return showIgnoreVersion; }
    public UpdateAppBean setShowIgnoreVersion(boolean showIgnoreVersion) { this.showIgnoreVersion = showIgnoreVersion; return this; }
    public String getTargetPath() { return targetPath; }
    public UpdateAppBean setTargetPath(String targetPath) { this.targetPath = targetPath; return this; }
    public boolean isHideDialogOnDownloading() { return hideDialogOnDownloading; }
    public UpdateAppBean setHideDialogOnDownloading(boolean hide) { this.hideDialogOnDownloading = hide; return this; }
    public boolean isDismissNotificationProgress() { return dismissNotificationProgress; }
    public UpdateAppBean setDismissNotificationProgress(boolean dismiss) { this.dismissNotificationProgress = dismiss; return this; }
}
