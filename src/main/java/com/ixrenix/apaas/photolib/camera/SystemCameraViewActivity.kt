/*
 * Hands capture to the system camera app, passes the outcome to the static listeners of
 * QuaroraPhotoService, then finishes. For a photo it picks the output file itself and grants write
 * access through a FileProvider URI; for a video it takes the URI the camera returns. photoFile is
 * saved across recreation so a late result still finds its file.
 */
package com.ixrenix.apaas.photolib.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.PathConstant
import java.io.File
import java.util.UUID

/**
 * 系统相机页：用系统相机拍照（extra filename、filedir）或录像（extra type=1），
 * 结果经 QuaroraPhotoService 的监听回传后关闭。
 */
class SystemCameraViewActivity : Activity() {

    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When recreated, the capture is already running, so only the file is restored and no
        // second camera is started.
        if (savedInstanceState != null) {
            photoFile = savedInstanceState.getString(KEY_FILE)?.let { File(it) }
            return
        }
        val intent = if (getIntent().getIntExtra("type", 0) == TYPE_VIDEO) {
            Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        } else {
            // The directory falls back from the filedir extra to PathConstant.IMAGEPATH and then
            // to the cache dir; mkdirs also creates missing parents.
            val dir = File(getIntent().getStringExtra("filedir") ?: PathConstant.IMAGEPATH ?: cacheDir.path)
            dir.mkdirs()
            val file = File(dir, getIntent().getStringExtra("filename") ?: (UUID.randomUUID().toString() + ".jpg"))
            photoFile = file
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // The authority is the package name plus .photoFileProvider, e.g. package a.b
                // gives a.b.photoFileProvider, and it must match a declared FileProvider.
                putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@SystemCameraViewActivity, "$packageName$AUTHORITY_SUFFIX", file))
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
        startActivityForResult(intent, REQUEST_CAPTURE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString(KEY_FILE, it.path) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) return
        val file = photoFile
        // A null photoFile marks a video capture, because only the photo branch sets it.
        if (file == null) {
            val video = data?.data
            if (resultCode == RESULT_OK && video != null) QuaroraPhotoService.onVideoCaptureListener?.onCaptured(video)
            else QuaroraPhotoService.onVideoCaptureListener?.onCancel()
            // Each listener is cleared after one delivery, so a registration serves exactly one
            // capture.
            QuaroraPhotoService.onVideoCaptureListener = null
        } else {
            // A RESULT_OK without the file on disk is reported as a cancel.
            if (resultCode == RESULT_OK && file.exists()) {
                QuaroraPhotoService.onCameraListener?.onCamera(ImageUri().apply {
                    fileName = file.name
                    localPath = file.path
                    createtime = System.currentTimeMillis().toString()
                })
            } else {
                QuaroraPhotoService.onCameraListener?.onCancel()
            }
            QuaroraPhotoService.onCameraListener = null
        }
        finish()
    }

    companion object {
        const val TYPE_VIDEO = 1
        const val AUTHORITY_SUFFIX = ".photoFileProvider"
        /**
         * Results that carry any other request code are ignored.
         */
        private const val REQUEST_CAPTURE = 0x301
        private const val KEY_FILE = "photoFile"
    }
}
