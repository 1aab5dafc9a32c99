/*
 * Checks a remote endpoint for a newer app version, downloads the APK into DEFAULT_PATH and asks
 * the user to install it, reporting busy and idle states through a broadcast. The automatic path
 * (autoUpgrade) is throttled by a daily timestamp. The manual path (manualUpgrade) asks before
 * downloading without Wi-Fi. Both hand off to beginUpgrade, which compares remote and installed
 * version codes and then downloads, reuses a cached file or deletes stale files. autoForceUpgrade
 * is a separate once-a-day path that shows AppUpgradeManager's forced dialog or otherwise posts
 * the caller's handler to the main thread. initUpgradeConfig must run before any check, and the
 * in-flight Call, isDownloading, tipsActivity and the recorded APK lengths are shared state,
 * partly guarded by synchronized(this).
 */
package com.ixrenix.apaas.service.appupgrade.ninja

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.service.appupgrade.AppUpgradeManager
import com.ixrenix.apaas.service.appupgrade.UpdateAppBean
import com.ixrenix.apaas.service.appupgrade.util.AppUpgradeUtils
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.reachable.Reachable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

object SlientUpgradeManager {
    /**
     * Action of the intent sent by broadcastUpgradeStatus; receivers read the boolean "status" and
     * string "tip" extras.
     */
    const val BROADCAST_TAG = "UPGRADE_STATUS_REFRESH"
    /**
     * Request code passed to startActivityForResult for the unknown-sources settings screen, so
     * the activity can match the result.
     */
    const val REQUEST_UNKONWN_INSTALL_CODE = 4112
    private const val NAME = "SlientUpgradeManager"
    /**
     * Separate preference keys for the automatic and forced day stamps, so one path's check does
     * not throttle the other.
     */
    private const val TIME_REC_TAG = "checkTime"
    private const val FORCE_TIME_REC_TAG = "forcCheckTime"
    /**
     * Preference group in which downloadAPK records each expected APK length, keyed by the URL's
     * last path segment; beginUpgrade reads it back to validate cached files offline.
     */
    private const val DOWNLOAD_APK_LENGTH = "downloadApkLength"
    /**
     * Every download target is this directory plus the URL's last segment, so two URLs ending in
     * the same file name share one file.
     */
    internal val DEFAULT_PATH = appExternalPath() + "/upgrade"
    /**
     * Assigned only by initUpgradeConfig; checkVersionNew throws
     * UninitializedPropertyAccessException if that has not run.
     */
    private lateinit var httpOperation: SlientUpgradeHttpOperation

    fun initUpgradeConfig(ip: String?, port: String?) {
        // The custom endpoint is used only when both ip and port are non-blank; otherwise the
        // no-argument constructor is used.
        httpOperation = if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            SlientUpgradeHttpOperation()
        } else {
            SlientUpgradeHttpOperation(ip, port)
        }
    }

    fun autoCheckUpgrade(context:Activity){
        // Held weakly so checkApkAvaiable can still find a live activity for the install prompt
        // without keeping this one alive.
        tipsActivity= WeakReference(context)
        GlobalScope.launch(Dispatchers.IO) {
            autoUpgrade(context)
        }
    }
    /**
     * When no forced dialog is shown (failed check, empty reply, not forced, no URL or already
     * checked today), handler is posted to the main thread; when the dialog is shown, handler is
     * not invoked.
     */
    fun autoForceUpgrade(context:Context, handler:()->Any){
        GlobalScope.launch(Dispatchers.IO) {
            if(checkIfFirstUpdatePerDay(FORCE_TIME_REC_TAG)){
                var remoteInfo: Map<String,String> = emptyMap()
                try {
                    remoteInfo = checkVersionNew()
                }catch (e:Exception){
                    e.printStackTrace()
                    GlobalScope.launch (Dispatchers.Main){
                        handler.invoke()
                    }
                    return@launch
                }
                // Recorded only after the request succeeds, so a network failure lets a later call
                // retry on the same day.
                recLastCheckUpdateTime(FORCE_TIME_REC_TAG)
                if (remoteInfo.isEmpty()) {
                    GlobalScope.launch (Dispatchers.Main){
                        handler.invoke()
                    }
                    return@launch
                }
                // longVersionCode needs API 28; older devices widen the int versionCode, so the
                // comparisons below are Long against Int.
                val current_version =
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                        context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).longVersionCode
                    }else{
                        context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).versionCode.toLong()
                    }
                // Example: a reply with forceupdate "1" and version "120" shows the dialog for
                // installed 110, but not for installed 120.
                val forceupdate = (remoteInfo["forceupdate"] ?: error("0")).toInt()
                val versionInfo = remoteInfo["versionname"] ?: ""
                val downloadUrl = remoteInfo["url"] ?: ""
                if (forceupdate == 1 && current_version < (remoteInfo["version"] ?: error("-1")).toInt()) {
                    if (downloadUrl.isNotBlank()) {
                        // Clearing the stamp while a forced update is pending makes the next
                        // launch check again instead of skipping until the next day.
                        clearLastCheckUpdateTime(FORCE_TIME_REC_TAG)
                        val updateAppBean= UpdateAppBean()
                        updateAppBean.setNewVersion(versionInfo).setApkFileUrl(downloadUrl)
                            .setUpdateLog("请升级到最新版本使用").setConstraint(true)
                        // Uses the same naming rule as downloadAPK, e.g. a URL ending in
                        // /app-1.2.apk maps to DEFAULT_PATH/app-1.2.apk.
                        updateAppBean.setShowIgnoreVersion(false)
                            .setTargetPath(DEFAULT_PATH + "/" + downloadUrl.split("/").last())
                            .setHideDialogOnDownloading(false)
                            .setDismissNotificationProgress(true)
                        // context is cast to Activity here, so callers must pass an Activity
                        // whenever a forced update can occur.
                        AppUpgradeManager.showDialog(context as Activity, updateAppBean)
                    }else{
                        GlobalScope.launch (Dispatchers.Main){
                            handler.invoke()
                        }
                    }
                } else {
                    GlobalScope.launch (Dispatchers.Main){
                        handler.invoke()
                    }
                }
            }else {
                GlobalScope.launch (Dispatchers.Main){
                    handler.invoke()
                }
            }
        }
    }

    /**
     * checkIfFirstUpdatePerDay later compares this wall-clock value with a daily reference time.
     */
    internal fun recLastCheckUpdateTime(type: String) {
        SPHelper.putLong(NAME, type, System.currentTimeMillis())
    }

    /**
     * Removing the key makes the next checkIfFirstUpdatePerDay read the -1 default and return
     * true.
     */
    internal fun clearLastCheckUpdateTime(type: String) {
        SPHelper.remove(ApplicationContext.context, NAME, type)
    }

    /**
     * 检测修改时间，如果是同一天，则跳过，不算近一次修改时间
     */
    internal fun checkIfFirstUpdatePerDay(type: String): Boolean {
        // The -1 default marks "never checked", which always allows a check.
        val lastCheckTime = SPHelper.getLong(NAME, type, -1L)
        return if (lastCheckTime <= 0) {
            true
        } else if (lastCheckTime <= DateUtil.getCompareTime(System.currentTimeMillis(), "0:0")) {
            true
        } else {
            false
        }
    }

    /**
     * Runs on the default dispatcher. A failed or empty check, or a remote version not above the
     * installed one, ends with an idle broadcast and a tip. Otherwise completeHandler is called
     * with true, and it is never called with false.
     */
    private fun checkNeedManualUpgrade(
        context: Activity,
        completeHandler: (isSuccess: Boolean, existFiles: List<String>) -> Unit
    ) {
        GlobalScope.launch {
            var remoteInfo: Map<String, String> = emptyMap()
            try {
                remoteInfo = checkVersionNew()
            } catch (e: Exception) {
                //检查失败按无更新处理
            }
            if (remoteInfo.isEmpty()) {
                broadcastUpgradeStatus(context, false, "已经是最新版本")
            } else {
                val current_version =
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                        context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).longVersionCode
                    }else{
                        context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).versionCode.toLong()
                    }
                // The remote code must be strictly greater: installed 120 against remote "120"
                // counts as up to date.
                if (current_version >= (remoteInfo["version"] ?: error("-1")).toInt()) {
                    broadcastUpgradeStatus(context, false, "已经是最新版本")
                } else if (Reachable.isWifiAvailable()) {
                    completeHandler(true, getExistUpgradeDownloadFile())
                } else {
                    // Suspends until the user answers; only the positive button continues to the
                    // download.
                    if (!showUpgradeAlert(context, "检测到新版本,是否立即下载?")) {
                        broadcastUpgradeStatus(context, false)
                    } else {
                        completeHandler(true, getExistUpgradeDownloadFile())
                    }
                }
            }
        }
    }

    /**
     * 自动检测更新逻辑，返回携带是否可以执行升级的回调
     */
    private fun checkNeedAutoUpgrade(
        context: Context,
        completeHandler: (isSuccess: Boolean, existFiles: List<String>) -> Unit
    ) {
        // Listing the folder also creates DEFAULT_PATH when it is missing.
        val existFiles = getExistUpgradeDownloadFile()
        val isFileEmpty = existFiles.isEmpty()
        //第一次更新或者有升级文件，可以继续升级
        if (checkIfFirstUpdatePerDay(TIME_REC_TAG)) {
            // Allowed on the first check of the day, or whenever a cached file exists so
            // beginUpgrade can validate or resume it.
            completeHandler.invoke(true, existFiles)
        } else if (!isFileEmpty) {
            completeHandler.invoke(true, existFiles)
        } else {
            completeHandler.invoke(false, existFiles)
        }
    }

    /**
     * Returns absolute paths for every entry in DEFAULT_PATH; a missing directory is created and
     * an empty list returned.
     */
    internal fun getExistUpgradeDownloadFile(): List<String> {
        val fileObj = File(DEFAULT_PATH)
        val arrayFileExistPath = ArrayList<String>()
        if (fileObj.exists() && fileObj.isDirectory) {
            val fileArray = fileObj.list()
            if (fileArray != null) {
                if (fileArray.isNotEmpty()) {
                    // Sorted by lastModified, oldest first, which is the order beginUpgrade tries
                    // cached files in.
                    fileArray.sortBy {
                        File("$DEFAULT_PATH/$it").lastModified()
                    }
                    fileArray.forEach {
                        Log.d("slientUpgrade", it)
                        arrayFileExistPath.add("$DEFAULT_PATH/$it")
                    }
                }
            }
        } else {
            fileObj.mkdirs()
        }
        return arrayFileExistPath
    }

    /**
     * 自动更新
     */
    @JvmOverloads
    fun autoUpgrade(context: Context = ApplicationContext.context) {
        // Broadcasts busy before the check so listeners show progress at once; every branch later
        // sends an idle status.
        broadcastUpgradeStatus(context, true)
        checkNeedAutoUpgrade(context) { isSuccess, existFiles ->
            if (!isSuccess) {
                broadcastUpgradeStatus(context, false)
            } else {
                beginUpgrade(context, existFiles)
            }
        }
    }

    fun manualUpgrade(context: Activity) {
        broadcastUpgradeStatus(context, true)
        checkNeedManualUpgrade(context) { isSuccess, existFiles ->
            if (!isSuccess) {
                broadcastUpgradeStatus(context, false)
            } else {
                // force=true lets beginUpgrade download without Wi-Fi, since Wi-Fi was present or
                // the user agreed.
                beginUpgrade(context, existFiles, true)
            }
        }
    }

    /**
     * Runs in its own coroutine. It fetches remote info and compares version codes, then
     * downloads, validates a cached file or deletes stale files, and each outcome ends with a
     * status broadcast.
     */
    internal fun beginUpgrade(context: Context, existFiles: List<String>, force: Boolean = false) {
        GlobalScope.launch {
            broadcastUpgradeStatus(context, true)
            val current_version =
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                    context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).longVersionCode
                }else{
                    context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).versionCode.toLong()
                }
            // Tells a thrown request apart from a real empty reply; only the latter deletes cached
            // files, so a network error keeps a partial download.
            var isCheckFail: Boolean
            //获取远程升级信息
            val remoteUpgradeInfo = try {
                isCheckFail = false
                checkVersionNew()
            } catch (e: Exception) {
                isCheckFail = true
                emptyMap()
            }
            if (remoteUpgradeInfo.isEmpty()) {
                broadcastUpgradeStatus(context, false, "暂无更新")
                if (!isCheckFail) {
                    deleteExistFiles(existFiles)
                }
            } else {
                //记录一次升级时间
                recLastCheckUpdateTime(TIME_REC_TAG)
                //远程版本大于本地版本，可以进行合法的升级
                if (current_version < (remoteUpgradeInfo["version"] ?: error("-1")).toInt()) {
                    val downloadUrl: String? = remoteUpgradeInfo["url"]
                    if (downloadUrl != null) {
                        // With Wi-Fi or force, the download callbacks own the final status
                        // broadcast, hence the early return.
                        if (Reachable.isWifiAvailable() || force) {
                            downloadAPK(
                                context,
                                downloadUrl
                            )
                            return@launch
                        }
                        //wifi不可达情况下，找出之前下载缓存的应用文件
                        if (existFiles.isNotEmpty()) {
                            // Offline, only the first cached file with a recorded length is
                            // checked, and the loop stops there whether it matches or not.
                            label@ for (path in existFiles) {
                                //文件对应长度返回大于0(前提是远程升级文件url和对应本地下载文件名称相同)
                                val tempLength = SPUtils.getLong(context,DOWNLOAD_APK_LENGTH,path.split("/").last(),-1)
                                if (tempLength > 0) {
                                    val result =
                                        checkApkAvaiable(context, path, tempLength)
                                    //可用则跳过后面的任务，结束升级任务
                                    if (result) {
                                        broadcastUpgradeStatus(context, false)
                                        return@launch
                                    } else {
                                        break@label
                                    }
                                }
                            }
                        }
                        // Reached offline when no cached file is complete, or when no valid cached
                        // file exists.
                        broadcastUpgradeStatus(context, false)
                    }
                } else {
                    //版本没得升，删除存在文件
                    broadcastUpgradeStatus(context, false, "暂无更新")
                    // The installed version is current, so leftover packages and recorded lengths
                    // are removed.
                    deleteExistFiles(existFiles)
                }
            }
        }
    }

    fun cleanCache() {
        // Holds the object lock like downloadAPK and broadcasts do. It removes files and recorded
        // lengths and resets both day stamps, so the next automatic and forced checks run.
        synchronized(this) {
            deleteExistFiles(getExistUpgradeDownloadFile())
            clearLastCheckUpdateTime(TIME_REC_TAG)
            clearLastCheckUpdateTime(FORCE_TIME_REC_TAG)
        }
    }

    internal fun deleteExistFiles(existFiles: List<String>) {
        // All recorded lengths are cleared even for an empty list, so a stale length cannot later
        // validate a file.
        SPUtils.clear(ApplicationContext.context,DOWNLOAD_APK_LENGTH);
        if (existFiles.isNotEmpty()) {
            try {
                for (path in existFiles) {
                    val fileObj = File(path)
                    if (fileObj.exists()) {
                        fileObj.delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Turns the callback dialog into a suspend call. The dialog is shown on the main thread and
     * the coroutine resumes with true only for the positive button (0); negative, cancel or a
     * finishing activity give false.
     */
    suspend fun showUpgradeAlert(context: Activity, tip: String) =
        suspendCoroutine<Boolean> { continuation ->
            GlobalScope.launch(Dispatchers.Main) {
                context.showAsk(tip) {
                    continuation.resume(it == 0)
                }
            }
        }

    //检测版本号
    @Throws(Exception::class)
    internal fun checkVersionNew(): Map<String, String> {
        // Anything thrown by upgradeRequest or JSON parsing propagates; callers treat it as a
        // failed check.
        val bodyHandle = this.httpOperation.upgradeRequest()
        // A JSON null data field means no update and yields an empty map, which callers treat as
        // up to date.
        if (bodyHandle.data == JSONObject.NULL) return emptyMap()
        val bodyJson = bodyHandle.dataAsJSON()
        // The server's "versioncode" is stored under "version"; getString throws if any of the six
        // fields is missing, so a partial reply counts as a failed check.
        return mapOf(
            "forceupdate" to bodyJson.getString("forceupdate"),
            "version" to bodyJson.getString("versioncode"),
            "versionname" to bodyJson.getString("versionname"),
            "url" to bodyJson.getString("url"),
            "description" to bodyJson.getString("description"),
            "sdk" to bodyJson.getString("sdk")
        )
    }

    /**
     * Blocking GET used only to read Content-Length, so it must not run on the main thread. It
     * returns 0 on an exception or missing body, and OkHttp reports -1 when the length is unknown.
     */
    fun getTargetFileLength(url: String): Long {
        val tempTarget = Request.Builder().url(url).build()
        var call: Response? = null
        var result = 0L
        try {
            call = BizHttpClient.client.newCall(tempTarget).execute()
            result = call.body?.contentLength() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            call?.close()
        }
        return result
    }

    /**
     * Fallback activity for the install prompt, set by autoCheckUpgrade.
     */
    private var tipsActivity: WeakReference<Activity>? = null
    private fun checkInstallPermission(context: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val b: Boolean = context.packageManager.canRequestPackageInstalls()
            if (!b) {
                val packageURI = Uri.parse("package:${ApplicationContext.context.packageName}")
                context.startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI),
                    REQUEST_UNKONWN_INSTALL_CODE
                )
            }
        }
    }

    /**
     * A file counts as ready when its size is positive and equals totalLength. Example: a recorded
     * 5242880 against a file of 5242880 bytes schedules the prompt and returns true, while 3000000
     * returns false so the caller resumes. The result is returned before the user answers.
     */
    internal fun checkApkAvaiable(
        context: Context,
        targetPath: String,
        totalLength: Long
    ): Boolean {
        //访问本地文件检测是否可以更新
        val localDown = File(targetPath)
        //根据记录的长度判断文件内容是否符合
        val availableLength = if (localDown.exists()) {
            localDown.length()
        } else 0
        //有效升级包
        if (availableLength > 0 && availableLength == totalLength) {
            GlobalScope.launch(Dispatchers.Main) {
                Log.d("update_Progress", "ready to update")
                // Resets to idle before prompting, because a ready file means no transfer is
                // running.
                isDownloading = false
                broadcastUpgradeStatus(ApplicationContext.context, false)
                // Prefers the given context if it is a live Activity, then the weakly held one;
                // with neither, no prompt is shown.
                val activity = if (context is Activity && !context.isFinishing && !context.isDestroyed) {
                    context
                } else if (tipsActivity != null && tipsActivity?.get()?.isFinishing == false && tipsActivity?.get()?.isDestroyed == false) {
                    tipsActivity?.get()
                } else {
                    null
                }
                if (activity != null) {
                    activity.showAsk("更新包已下载完毕,是否现在安装?") {
                        if (it == 0) {
                            AppUpgradeUtils.installApp(context, localDown)
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Measures the file and enqueues the request while holding the object lock; the transfer
     * itself runs later on OkHttp's callback thread, outside the lock.
     */
    internal fun downloadAPK(
        context: Context,
        url: String //完整下载url
    ) {
        synchronized(this) {
            val targetPath = "$DEFAULT_PATH/${url.split("/").last()}"
            val targetTotalLength = getTargetFileLength(url)
            // Records the expected length before downloading, so an offline beginUpgrade can
            // validate this file later.
            SPUtils.putLong(ApplicationContext.context,DOWNLOAD_APK_LENGTH,url.split("/").last(),targetTotalLength)
            // An already complete file is prompted for directly and no request is made.
            val checkResult = checkApkAvaiable(context, targetPath, targetTotalLength)
            if (!checkResult) {
                val localDown = File(targetPath)
                //根据记录的长度判断文件内容是否符合
                var availableLength: Long = 0
                val tempAvailableLength = if (localDown.exists()) {
                    availableLength = localDown.length()
                    localDown.length()
                } else 0

                val tempTarget: Request =
                    if (tempAvailableLength == 0L) {
                        Request.Builder().url(url).build()
                    } else {
                        //已有部分文件时断点续传
                        Request.Builder().addHeader("RANGE", "bytes=$availableLength-$targetTotalLength").url(url).build()
                    }
                // Kept so cancel can abort the pending transfer.
                call = BizHttpClient.client.newCall(tempTarget)
                call?.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        broadcastUpgradeStatus(context, false)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        // A missing body or a non-2xx code ends with an idle broadcast and leaves
                        // the file untouched.
                        if (body == null || !response.isSuccessful) {
                            response.close()
                            broadcastUpgradeStatus(context, false)
                            return
                        }
                        try {
                            body.byteStream().use { input ->
                                FileOutputStream(File(targetPath), availableLength > 0 && response.code == 206).use { output ->
                                    val buffer = ByteArray(8192)
                                    var len = input.read(buffer)
                                    while (len != -1) {
                                        output.write(buffer, 0, len)
                                        availableLength += len
                                        len = input.read(buffer)
                                    }
                                }
                            }
                            // Completion is judged by size. On a match checkApkAvaiable broadcasts
                            // idle and prompts; a mismatch broadcasts idle here.
                            if (!checkApkAvaiable(context, targetPath, targetTotalLength)) {
                                broadcastUpgradeStatus(context, false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            broadcastUpgradeStatus(context, false)
                        } finally {
                            response.close()
                        }
                    }
                })
            }
        }
    }

    @Volatile
    private var call: Call? = null

    /**
     * Cancelling makes OkHttp report onFailure, whose callback broadcasts idle.
     */
    fun cancel() {
        synchronized(this) {
            call?.cancel()
            call = null
        }
    }

    @Volatile
    var isDownloading: Boolean = false
    fun continueDownload(context: Context) {
        if (isDownloading){
            return
        }
        var downloadUrl = SPUtils.getString(context,"SlientUpgrade","temp_upgrade_url","")
        if (downloadUrl.isEmpty()){

        }
    }

    /**
     * Updates the flag and sends the broadcast under the object lock, so concurrent callers cannot
     * interleave a flag with another call's broadcast.
     */
    internal fun broadcastUpgradeStatus(context: Context, status: Boolean, tip: String = "") {
        synchronized(this){
            isDownloading = status
            val intent = Intent(BROADCAST_TAG)
            intent.putExtra("status", status)
            intent.putExtra("tip", tip)
            context.sendBroadcast(intent)
        }
    }

    private fun Activity.showAsk(s: String) {
        showAsk(s, null)
    }

    /**
     * Builds a two-button dialog that touches outside do not dismiss: positive reports 0, negative
     * or back reports 1. A finishing or destroyed activity reports 1 without showing anything.
     */
    internal fun Activity.showAsk(
        content: String,
        clickedHandler: ((Int) -> Unit)? = null
    ) {
        val dialogTarget = MaterialDialog.Builder(this)
            .canceledOnTouchOutside(false)
            .title("请求")
            .content(content)
            .positiveText("确定")
            .onPositive { _, _ -> clickedHandler?.invoke(0) }
            .negativeText("取消")
            .onNegative { _, _ -> clickedHandler?.invoke(1) }
            .cancelListener { _ -> clickedHandler?.invoke(1) }
            .build()
        if (!this.isFinishing && !this.isDestroyed){
            dialogTarget.show()
        } else {
            clickedHandler?.invoke(1)
        }
    }

}
