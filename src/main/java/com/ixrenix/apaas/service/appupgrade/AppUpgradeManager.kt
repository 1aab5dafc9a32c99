/*
 * Checks a server for a newer app version and, when one is found, shows an upgrade dialog.
 * checkUpdate calls the caller-supplied request function on the version-check endpoint and passes
 * the returned JSON object to processUpgradeInfo. processUpgradeInfo parses the fields, applies
 * the ignore check and compares version codes, then builds an UpdateAppBean for showDialog. The
 * returned SelectedResult tells the caller whether to go on normally or that the dialog was shown.
 * downloadAPK fetches the APK separately and asynchronously through the shared client.
 */
package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import android.content.pm.PackageManager
import com.google.gson.JsonObject
import com.ixrenix.apaas.service.appupgrade.util.AppUpgradeUtils
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.utils.appExternalPath
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class AppUpgradeManager {

    /**
     * CONTINUE means no dialog was shown; STARTDOWNLOAD means the upgrade dialog was displayed.
     */
    enum class SelectedResult {
        CONTINUE,
        STARTDOWNLOAD
    }

    companion object {

        @Throws(Exception::class)
        fun checkUpdate(activity: Activity, request: (uri: String, params: Map<String, String>) -> BizHttpOKResult): SelectedResult {
            try {
                val result = request("/api/teapi/account/clientversion/checkclientversion", mapOf()).dataAsJson()
                // A JSON null in the response data means there is no upgrade record, so startup
                // goes on.
                if (result.isJsonNull) {
                    return SelectedResult.CONTINUE
                }
                result.asJsonObject.let { jsonObject ->
                    return processUpgradeInfo(activity, jsonObject)
                }
            } catch (e: Exception) {
                // Rethrown unchanged, so any parsing, network or package failure reaches the
                // caller.
                throw e
            }
        }

        @Throws(PackageManager.NameNotFoundException::class, InterruptedException::class, JSONException::class)
        fun processUpgradeInfo(
            activity: Activity,
            jsonObject: JsonObject
        ): SelectedResult {
            val updateAppBean = UpdateAppBean()
            val versionName = jsonObject.get("versionname").asString
            val updateApkFileUrl = jsonObject.get("url").asString
            val updateMsg = jsonObject.get("description").asString
            val updateVersionCode = jsonObject.get("versioncode").asString
            // Only the string "2" marks a mandatory update; any other value makes it optional.
            val forceUpdate = "2" == jsonObject.get("forceupdate").asString
            // The description field holds a nested JSON string, so non-JSON text throws
            // JSONException here.
            val updateMsgContent = JSONObject(updateMsg)
            val updateLog = updateMsgContent.getString("usermsg")
            // Read but unused; a missing "devmsg" still fails with a JSONException
            updateMsgContent.getString("devmsg")
            val localVersionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            // A non-numeric versioncode throws NumberFormatException.
            val newVersionCode = Integer.parseInt(updateVersionCode)
            // The ignore check runs before the version comparison, so an ignored versionName
            // returns CONTINUE even when it is newer.
            if(AppUpgradeUtils.isNeedIgnore(activity,versionName)){
                return SelectedResult.CONTINUE
            }
            // For example, a local code of 12 and a server code of "13" show the dialog, while 13
            // against 13 continues.
            if (localVersionCode < newVersionCode) {
                updateAppBean
                    .setUpdate("Yes")
                    .setNewVersion(versionName)
                    .setApkFileUrl(updateApkFileUrl)
                    .setUpdateLog(updateLog)
                    .setConstraint(forceUpdate)
                    .setShowIgnoreVersion(true)
                    .setTargetPath("${appExternalPath()}" + "/${updateApkFileUrl.split("/").last()}")
                    .setHideDialogOnDownloading(false)
                    .setDismissNotificationProgress(true)
                return showDialog(
                    activity,
                    updateAppBean
                )
            } else {
                return SelectedResult.CONTINUE
            }
        }

        @Throws(InterruptedException::class)
        fun showDialog(
            activity: Activity,
            updateAppBean: UpdateAppBean,
        ): SelectedResult {
            // show reports whether the dialog was actually displayed, and false maps to CONTINUE.
            val showed = UpgradeDialog(activity, updateAppBean).show(ShowDialogDelegate(activity, updateAppBean))
            if (!showed) {
                return SelectedResult.CONTINUE
            }
            return SelectedResult.STARTDOWNLOAD
        }

        /**
         * Returns immediately because enqueue runs the request in the background; progress and
         * completion are handled by DownloadCallback.
         */
        fun downloadAPK(activity: Activity, updateAppBean: UpdateAppBean, progress: UpdateDownloadProgress) {
            // Download from the network
            Request.Builder()
                .url(updateAppBean.apkFileUrl)
                .build().let { request ->
                    BizHttpClient.client.newCall(request).enqueue(DownloadCallback(updateAppBean, progress, activity))
                }
        }
    }
}
