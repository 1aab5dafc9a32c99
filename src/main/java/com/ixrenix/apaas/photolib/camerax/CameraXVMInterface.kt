/*
 * The contract between the camera screen and its view models. Only initVM and handlePicture must
 * be implemented; the rest default to no-ops or to allowing the shot.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Intent

interface CameraXVMInterface {
    fun initVM(intent: Intent?)

    fun confirmPics() {}//连续拍摄对照相机

    fun deletePic(number: Int) {}
    fun checkShotCounterPermission(): Boolean {
        return true
    }

    fun handlePicture(
        filedir: String?,
        filename: String?,
        previewName: String?,
        waterMarkBean: WaterMarkBean
    )


    fun deletePicsAndExit() {}//连续拍摄对照相机

}
