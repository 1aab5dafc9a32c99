/*
 * Single-shot camera view model: creating it makes the view set up the camera, and initVM puts the
 * view in mode 0. handlePicture builds an ImageUri for the saved photo. On the IO dispatcher it
 * compares perceptual hashes of the preview frame and the saved file, and sets isTrick to "1" only
 * when their distance is 0. It then hands the record to QuaroraPhotoService.onCameraListener on
 * the main thread and closes the camera. deletePicsAndExit sends onCancel instead. Both paths
 * clear the listener, so it hears about at most one outcome.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Intent

import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.bitmap.ImagePHash

import android.graphics.BitmapFactory

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The init block runs at construction, so the camera is set up as soon as a factory builds this
 * model.
 */
class CameraXSingleVM(cxvi: CameraXViewInterface) : CameraXVMInterface {
    private var XVimpl: CameraXViewInterface = cxvi

    init {
        XVimpl.initCamera()
    }

    override fun initVM(intent: Intent?) {
        XVimpl.modeSwitch(0)
    }

    override fun handlePicture(
        filedir: String?,
        filename: String?,
        previewName: String?,
        waterMarkBean: WaterMarkBean
    ) {

        val image = ImageUri().apply {
            localPath = "${filedir}/${filename}"
            // Creation time is the current epoch milliseconds as a string.
            createtime = "${Date().time}"
            fileName = filename
        }

        GlobalScope.launch(Dispatchers.IO) {
            val pHashAlgorithm = ImagePHash()
            val start = System.currentTimeMillis()
            // decodeFile returns null for a missing or undecodable file, and the matching hash is
            // then null as well.
            val preViewbitmap = BitmapFactory.decodeFile(PathConstant.AppPath + "/tempCameraFiles/${previewName}")
            val preViewHash = preViewbitmap?.let { pHashAlgorithm.calcPHash(it) }
            val sourceBitmap = BitmapFactory.decodeFile("${filedir}/${filename}")
            val sourceHash = sourceBitmap?.let { pHashAlgorithm.calcPHash(it) }
            // -1 marks a failed decode. Hashes 0 apart give "1"; a distance of 3, or -1 from a
            // missing preview, gives "0".
            val dis = if (preViewHash == null || sourceHash == null) -1 else pHashAlgorithm.distance(preViewHash, sourceHash)
            val end = System.currentTimeMillis()
            // identical hashes mean the shot matches the preview frame
            if (dis == 0) {
                image.isTrick = "1"
            } else {
                image.isTrick = "0"
            }

            // Both bitmaps are recycled once hashed, since only the distance is kept.
            preViewbitmap?.recycle()
            sourceBitmap?.recycle()

            GlobalScope.launch(Dispatchers.Main) {
                if (QuaroraPhotoService.onCameraListener != null) {
                    QuaroraPhotoService.onCameraListener?.onCamera(image)
                    // The listener is cleared after one delivery, so a later call does not report
                    // to it again.
                    QuaroraPhotoService.onCameraListener = null
                }
                XVimpl.exitCamera()
            }
        }

    }

    override fun deletePicsAndExit() {
        if (QuaroraPhotoService.onCameraListener != null) {
            QuaroraPhotoService.onCameraListener?.onCancel()
            QuaroraPhotoService.onCameraListener = null
        }
        XVimpl.exitCamera()
    }


}
