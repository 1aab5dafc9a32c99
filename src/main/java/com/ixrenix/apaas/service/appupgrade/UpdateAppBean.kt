package com.ixrenix.apaas.service.appupgrade

import java.io.Serializable

/**
 * A newer client version offered to the user: what the upgrade dialog shows and where the apk is
 * downloaded to. The setters chain.
 */
class UpdateAppBean : Serializable {
    var newVersion: String = ""
        private set
    var apkFileUrl: String = ""
        private set
    var updateLog: String = ""
        private set
    /** A forced upgrade: the dialog offers no way to go on without it. */
    var constraint: Boolean = false
        private set
    var targetPath: String = ""
        private set
    private var update: String = ""
    private var showIgnoreVersion = false
    private var hideDialogOnDownloading = false
    private var dismissNotificationProgress = false

    fun setUpdate(update: String) = apply { this.update = update }
    fun setNewVersion(newVersion: String) = apply { this.newVersion = newVersion }
    fun setApkFileUrl(apkFileUrl: String) = apply { this.apkFileUrl = apkFileUrl }
    fun setUpdateLog(updateLog: String) = apply { this.updateLog = updateLog }
    fun setConstraint(constraint: Boolean) = apply { this.constraint = constraint }
    fun setShowIgnoreVersion(show: Boolean) = apply { this.showIgnoreVersion = show }
    fun setTargetPath(targetPath: String) = apply { this.targetPath = targetPath }
    fun setHideDialogOnDownloading(hide: Boolean) = apply { this.hideDialogOnDownloading = hide }
    fun setDismissNotificationProgress(dismiss: Boolean) = apply { this.dismissNotificationProgress = dismiss }
}
