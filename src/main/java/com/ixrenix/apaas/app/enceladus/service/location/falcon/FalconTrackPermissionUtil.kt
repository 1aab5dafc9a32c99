/*
 * Requests fine location and external storage write permission from an Activity and reports a
 * grant through a callback.
 */
package com.ixrenix.apaas.app.enceladus.service.location.falcon

import android.Manifest
import android.app.Activity
import android.widget.Toast
import com.ixrenix.apaas.utils.PermissionRequestUtil

/**
 * 动态权限检查工具类
 */
object FalconTrackPermissionUtil {

    /**
     * 检查权限
     * @param context 上下文
     * @param callBack 回调
     */
    fun checkPermission(context: Activity, callBack: (allowed: Boolean) -> Unit) {
        // A fresh request code ties the handler registered here to the ensurePermissionGranted
        // call below.
        val requestCode = PermissionRequestUtil.getRequestCode()
        PermissionRequestUtil.addRequestPermission(
            requestCode,
            arrayListOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) { allowed, _ ->
            if (allowed) {
                // The callback only ever receives true; on denial it is not called, and a short
                // toast points the user to settings.
                callBack(allowed)
            } else {
                Toast.makeText(context,"未授予必要权限，请前往设置页面开启权限。",Toast.LENGTH_SHORT).show()
            }
            true
        }.ensurePermissionGranted(requestCode, context)
    }

}
