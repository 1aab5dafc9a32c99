/*
 * Declares the callback that receives a recorded video's file Uri.
 */
package com.ixrenix.apaas.photolib.camera

import android.net.Uri

/**
 * 描述: 这里是录像的回调接口
 */
interface  OnVideoCaptureListener {
    fun onCaptured(mFileUri: Uri);
    fun onCancel(){}
}
