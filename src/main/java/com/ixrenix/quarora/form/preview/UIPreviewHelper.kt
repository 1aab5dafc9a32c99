/*
 * Runs a live form-preview session. startActivity either opens a scan screen, once camera, storage
 * and audio permissions are granted, or, if a host string is already stored, launches the preview
 * page straight away. receivedScanResult stores a non-empty result as that host string and takes
 * the same launch path. The launch resets uipreview.json from the bundled asset, checks the tenant
 * code in the host string against the logged-in user's, opens the form page under the code
 * "uipreview", and connects the inspector socket a second later. Protocols that arrive later go to
 * the delegate registered in init, which rewrites the same file and reloads the open page. The
 * weak activity and hostUrl are the shared state, and clean() clears both and closes the socket.
 */
package com.ixrenix.quarora.form.preview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.FormJsonParser2
import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.persistence.uiform.uiFormStorePath
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.widget.TipDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

object UIPreviewHelper {
    /**
     * Last accepted scan result. While it is set, startActivity skips the scan screen, until
     * clean() clears it.
     */
    private var hostUrl: String? = null
    /**
     * Held weakly so this singleton does not keep the activity alive. Every path that needs it
     * returns silently once it has been collected.
     */
    private var weakActivity: WeakReference<Activity>? = null
    fun startActivity(activity: Activity) {
        weakActivity = WeakReference<Activity>(activity)
        if (TextUtils.isEmpty(this.hostUrl)) {
            startScanActivity()
        } else {
            this.startPageActivity()
        }
    }

    fun clean() {
        this.weakActivity = null
        this.hostUrl = null
        UIPreviewInspector.close()
    }

    /**
     * With no live activity, nothing happens. A null or empty result shows a toast and leaves
     * hostUrl unchanged.
     */
    fun receivedScanResult(result: String?) {
        val act: Activity = this.weakActivity?.get() ?: return
        if (TextUtils.isEmpty(result)) {
            val activity = this.weakActivity?.get()
            if (activity != null) {
                TipDialog.showToast("无效Socket链接地址", activity)
            }

            return
        } else {
            this.hostUrl = result
            this.startPageActivity()
        }
    }

    private fun startScanActivity() {
        val activity = this.weakActivity?.get() ?: return

        // Denial only shows the localized camera-permission message, and the scan screen is not
        // opened.
        checkPermission(activity) { granted ->
            if (granted) {
                activity.startActivity(Intent(activity, UIPreviewScanActivity::class.java))
            } else {
                val toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT)
                toast.setText(activity.getString(R.string.camera_permission_not_granted))
                toast.show()
            }
        }
    }

    /**
     * All three permissions are requested together under one request code, so the callback gets a
     * single granted flag. Any exception thrown by the callback is caught and printed here, so it
     * never reaches PermissionRequestUtil.
     */
    private fun checkPermission(activity: Activity, callback: (Boolean) -> Unit) {
        val requestCode = PermissionRequestUtil.requestCode
        PermissionRequestUtil.addRequestPermission(
            requestCode,
            ArrayList<String>().apply {
                add(Manifest.permission.CAMERA)
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                add(Manifest.permission.RECORD_AUDIO)
            },
            { isGranted, _ ->
                try {
                    callback.invoke(isGranted)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                true
            }
        ).ensurePermissionGranted(requestCode, activity)

    }

    private fun startPageActivity() {
        val act: Activity = this.weakActivity?.get() ?: return
        // copyFileFromAssets never overwrites an existing file. Deleting first therefore makes
        // each launch start from the bundled preview.json instead of the last received protocol.
        var filePath: String =
            appendPathComponet(uiFormStorePath(), "uipreview.json")
        val localFile = File(filePath)
        if (localFile.exists()) {
            FileUtil.deleteDirOrFile(localFile)
        }
        copyFileFromAssets(
            act,
            "preview.json",
            uiFormStorePath(),
            "uipreview.json"
        )

        try {
            // hostUrl has the form "<ip>:<port>;TeCode<tenant code>"
            val values = this.hostUrl?.split(";") ?: return
            // For example, "host:7777;TeCodeabc" splits into ["host:7777", "TeCodeabc"], which
            // gives ipAndPort ["host", "7777"] and code "abc". Any other number of ';' parts
            // returns with no message.
            if (values.size != 2) return
            val ipAndPort = values[0].split(":")
            val code = values[1].replace("TeCode", "")
            // A mismatch, including a user with no tenant, shows an error and stops before the
            // page or the socket is opened.
            if (code != UserInfo.tenant?.code) {
                TipDialog.showError(act, "租户不相同")
                return
            }

            val pageClass = PageTypeFactory.formPageActivity("200")
            FormPageNavHelper.BuildParam("uipreview").setPageType("200")
                .startActivity(act, pageClass)

            // The connection starts 1000 ms after the page launch. If the first part has no ':',
            // that whole part is used both as the host and as the port text.
            Dispatcher.delay(1000L) {
                UIPreviewInspector.connect(
                    ipAndPort.firstOrNull() ?: "",
                    SafeParser.safeToInt(ipAndPort.lastOrNull())
                )
            }
        } catch (e: Exception) {
            // Any exception while splitting, navigating or scheduling ends in a toast, and the
            // page is not opened.
            e.printStackTrace()
            TipDialog.showToast("表单打开失败", act)
        }
    }

    /**
     * Copies the asset in 1024-byte chunks. It does nothing if the target directory is missing and
     * skips files that already exist. An IOException is only printed, and the copy message is
     * still logged afterwards.
     */
    private fun copyFileFromAssets(
        context: Context,
        assetsFileName: String,
        saveFilePath: String,
        saveFileName: String
    ) {
        val dirPath = File(saveFilePath)
        if (!dirPath.exists()) return

        val filePath = saveFilePath + "/" + saveFileName
        val localFile = File(filePath)
        if (!localFile.exists()) {
            try {
                val `is` = context.getAssets().open(assetsFileName)
                val fos = FileOutputStream(filePath)
                var byteCount = 0
                val buffer = ByteArray(1024)
                while ((`is`.read(buffer).also { byteCount = it }) != -1) {
                    fos.write(buffer, 0, byteCount)
                }
                fos.flush()
                `is`.close()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            Log.d(
                "UIPreviewHelper",
                "[copyFileFromAssets] copy asset file: " + assetsFileName + " to : " + filePath
            )
        } else {
            Log.d("UIPreviewHelper", "[copyFileFromAssets] file is exist: " + filePath)
        }
    }

    /**
     * Replaces the file's contents with the UTF-8 bytes of message. Returns true only if the write
     * and flush finish without an exception, and the stream is closed in finally either way.
     */
    private fun writeToFile(filePath: String, message: String): Boolean {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(File(filePath))
            fos.write(message.encodeToByteArray())
            fos.flush()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.close()
        }

        return false
    }

    /**
     * Runs once, on first access to this object, so the delegate is in place before
     * startPageActivity can call connect.
     */
    init {
        UIPreviewInspector.delegate = object : UIPreviewInspectorDelegate {
            override fun didReceived(protocol: String, params: String?) {
                val filePath: String =
                    appendPathComponet(uiFormStorePath(), "uipreview.json")
                Log.d("UIPreviewHelper", "protocol params " + params)
                // Only after the protocol text has replaced uipreview.json is the form parsed
                // again by its code and the registered page looked up. If no page is registered
                // under "uipreview", the update is dropped.
                if (writeToFile(filePath, protocol)) {
                    try {
                        val formJsonBean = FormJsonParser2.parse("uipreview")
                        val page = FormPageManager2.findPage("uipreview")

                        if (page == null ) return
                        var linkParamMap: Map<String, Any>? = null
                        // The linkparam JSON is decoded into a map and wrapped under the key
                        // "__linkparam". Null or empty params yields an empty map.
                        if (!params.isNullOrEmpty()) {
                            val linkparam = Gson().fromJson(params, HashMap::class.java)
                            linkParamMap = mapOf("__linkparam" to linkparam)
                        }
                        val navParam = FormPageNavHelper.NavParam(
                            formJsonBean.code,
                            formJsonBean.title,
                            formJsonBean.type,
                            linkParamMap ?: emptyMap()
                        )
                        // The reload runs on the main thread, and only when the page's callback is
                        // a FormPageBaseActivity2.
                        Dispatcher.mainIfNeed {
                            val act = page.pageCallback as? FormPageBaseActivity2
                            act?.loadPage(navParam)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Connection failures are ignored here, so no message is shown for them.
            override fun didFailure(exception: Exception) {

            }
        }
    }
}
