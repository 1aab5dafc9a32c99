package com.ixrenix.apaas.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permission requests: each request code holds its permissions and a callback
 * (granted, permission -> result) that runs once the user answered, or at once when all are
 * already granted. Activities hand their results to handlePermissionResultsAndReset.
 */
object PermissionRequestUtil {
    private val codes = AtomicInteger(1000)
    private val requests = HashMap<Int, Pair<List<String>, (Boolean, Map<String, Int>) -> Boolean>>()

    val requestCode: Int
        @JvmName("nextRequestCode") get() = codes.incrementAndGet()

    fun getRequestCode(): Int = requestCode

    fun addRequestPermission(
        requestCode: Int,
        permission: String,
        callback: (Boolean, Map<String, Int>) -> Boolean
    ): PermissionRequestUtil = addRequestPermission(requestCode, listOf(permission), callback)

    fun addRequestPermission(
        requestCode: Int,
        permissions: List<String>,
        callback: (Boolean, Map<String, Int>) -> Boolean
    ): PermissionRequestUtil {
        synchronized(requests) { requests[requestCode] = Pair(permissions, callback) }
        return this
    }

    /**
     * Asks for what is not granted yet; when everything is granted the callback runs now.
     */
    fun ensurePermissionGranted(requestCode: Int, activity: Activity) {
        val request = synchronized(requests) { requests[requestCode] } ?: return
        val missing = request.first.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            synchronized(requests) { requests.remove(requestCode) }
            request.second(true, request.first.associateWith { PackageManager.PERMISSION_GRANTED })
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    fun handlePermissionResultsAndReset(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val request = synchronized(requests) { requests.remove(requestCode) } ?: return
        val results = permissions.indices.associate { permissions[it] to grantResults.getOrElse(it) { PackageManager.PERMISSION_DENIED } }
        request.second(results.isNotEmpty() && results.values.all { it == PackageManager.PERMISSION_GRANTED }, results)
    }
}
