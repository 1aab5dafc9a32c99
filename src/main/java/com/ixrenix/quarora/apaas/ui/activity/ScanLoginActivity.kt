/*
 * Runs a camera preview that decodes QR codes and hands an accepted login code to
 * ConfirmLoginActivity. onResume builds a fresh BeepManager and DecodeThread, then setup() opens
 * the camera, either at once or after the surface calls surfaceCreated. onPause tears everything
 * down through stopScan(), so each resume starts from nothing. hasSurface, cameraManager and
 * decodeThread are shared between the lifecycle and surface callbacks. Subclasses can override
 * isAvailableResult and handleScanResult to change which codes are accepted and where they go.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.zxing.BeepManager
import com.google.zxing.FinishListener
import com.google.zxing.camera.CameraManager
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.BasicActivity
import com.ixrenix.apaas.widget.view.SafeClickListener

import java.lang.ref.WeakReference

open class ScanLoginActivity: BasicActivity(),SurfaceHolder.Callback {
    private var decodeThread: DecodeThread? = null
    private var cameraManager: CameraManager? = null
    internal var beepManager:BeepManager? = null
    private var surfaceView: SurfaceView? = null
    /**
     * Set only by the surface callbacks; setup() uses it to choose between opening the camera now
     * and waiting for surfaceCreated.
     */
    private var hasSurface = false

    private var returnButton: ImageView? = null
    protected var titleView: TextView? = null
    private var scanContent: View? = null
    protected var scanTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_login)
        window.statusBarColor = resources.getColor(com.ixrenix.apaas.vm.R.color.nav_default)
        returnButton = findViewById(com.ixrenix.apaas.vm.R.id.nav_back_arrow)
        titleView = findViewById(com.ixrenix.apaas.vm.R.id.nav_title)
        scanContent = findViewById(com.ixrenix.apaas.vm.R.id.scan_content)
        scanTextView = findViewById(com.ixrenix.apaas.vm.R.id.status_view)
        surfaceView = findViewById(com.ixrenix.apaas.vm.R.id.preview_view)
        titleView?.text = translate(resources.getStringArray(R.array.nav_items)[15])
        returnButton?.setOnClickListener(object: SafeClickListener() {
            override fun onSafeClick(v: View) {
                this@ScanLoginActivity.onBackPressed()
            }
        })
        ResourcesCompat.getDrawable(resources, com.ixrenix.apaas.vm.R.drawable.nav_left_white, null)?.let {
            returnButton?.setImageDrawable(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume beepManager is still null, so this call is skipped; cameraParamInit
        // below creates it.
        beepManager?.updatePrefs()
        cameraParamInit()
        setup()
    }

    override fun onPause() {
        super.onPause()
        stopScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cuts the link from any decode thread back to this activity once it is destroyed.
        decodeThread?.delegate = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
        setup()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * Accepts only non-empty text starting with "LOGIN:" or "FLYEYE:". For example, "LOGIN:abc" is
     * accepted, while "" and "abc" are not.
     */
    open fun isAvailableResult(result: String?): Boolean {
        if (TextUtils.isEmpty(result)) {
            return false
        }
        return result?.startsWith("LOGIN:") ?: false || result?.startsWith("FLYEYE:") ?: false
    }

    open fun handleScanResult(result: String) {
        val intent = Intent(this, ConfirmLoginActivity::class.java)
        // replace removes every "LOGIN:" in the text, so "LOGIN:abc" is passed on as "abc", while
        // a "FLYEYE:" prefix is kept.
        intent.putExtra("ConfirmLoginActivity_QR_String", result.replace("LOGIN:", ""))
        startActivity(intent)
        // Closing the scanner means Back from the confirm screen does not return here.
        finish()
    }


    /**
     * --------------以下是初始化的代码-------------------------
     */
    private fun setup() {
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            // 看相机的开启状态
            if (cameraManager?.isOpen == true) {
                return
            }

            // The order matters: the driver needs the surface holder, the decode thread must be
            // running to own the handler, and preview must be started before a frame is requested.
            try {
                if (cameraManager == null) {
                    // stopScan nulls the manager, so a new one is built on every resume.
                    cameraManager = CameraManager(application)
                }
                surfaceView?.holder?.let { surfaceHolder ->
                    cameraManager?.openDriver(surfaceHolder)
                    decodeThread?.start()
                    cameraManager?.startPreview()
                    startSingleScan()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // Any open or preview failure shows a dialog whose OK button and cancel both go to
                // FinishListener.
                displayFrameworkBugMessageAndExit()
            }
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceView?.holder?.addCallback(this)
        }
    }

    private fun cameraParamInit() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().apply {
            // Written before setup() builds the CameraManager, so the camera always opens with
            // continuous focus allowed.
            putBoolean("preferences_disable_continuous_focus", false)
            apply()
        }

        beepManager = BeepManager(this)
        decodeThread = DecodeThread()
        // The weak reference stops the decode thread from keeping a finished activity alive.
        decodeThread?.delegate = CameraParamInitDelegate(WeakReference<ScanLoginActivity>(this))
    }

    private fun displayFrameworkBugMessageAndExit() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(com.ixrenix.apaas.vm.R.string.msg_camera_framework_bug))
        builder.setPositiveButton(com.ixrenix.apaas.vm.R.string.button_ok, FinishListener(this))
        builder.setOnCancelListener(FinishListener(this))
        builder.show()
    }

    internal fun startSingleScan() {
        decodeThread?.apply {
            // Requests one preview frame for the decode thread's handler under the decode id;
            // further frames need another call.
            cameraManager?.requestPreviewFrame(handler, com.ixrenix.apaas.vm.R.id.decode)
        }
    }

    private fun stopScan() {
        beepManager?.close()
        cameraManager?.closeDriver()
        cameraManager = null
        // Removing the callback stops surfaceCreated from restarting the camera while paused; a
        // live surface keeps it so surfaceDestroyed still clears hasSurface.
        if (!hasSurface) {
            surfaceView?.holder?.removeCallback(this)
        }
        decodeThread?.clean()
        // Nulled so that the next cameraParamInit builds a new thread instead of reusing this one.
        decodeThread = null
    }
}
