package com.ixrenix.apaas.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permission requests keyed by request code: addRequestPermission registers the
 * permissions and the action, ensurePermissionGranted runs the action at once when all are
 * granted or asks the user, and the activity hands the answer to handlePermissionResultsAndReset.
 * The action gets (all granted, permission -> grant result).
 */
object PermissionRequestUtil {
    private class Pending(val permissions: List<String>, val action: (Boolean, Map<String, Int>) -> Any?)

    private val nextCode = AtomicInteger(0x5000)
    private val pending = HashMap<Int, Pending>()

    /** A fresh request code each time. */
    val requestCode: Int
        @JvmName("nextRequestCode") get() = getRequestCode()

    @JvmStatic
    fun getRequestCode(): Int = nextCode.getAndIncrement() and 0xffff

    @JvmStatic
    fun addRequestPermission(
        requestCode: Int,
        permission: String,
        action: (Boolean, Map<String, Int>) -> Any?
    ): PermissionRequestUtil = addRequestPermission(requestCode, listOf(permission), action)

    @JvmStatic
    fun addRequestPermission(
        requestCode: Int,
        permissions: List<String>,
        action: (Boolean, Map<String, Int>) -> Any?
    ): PermissionRequestUtil {
        synchronized(pending) { pending[requestCode] = Pending(ArrayList(permissions), action) }
        return this
    }

    @JvmStatic
    fun ensurePermissionGranted(requestCode: Int, activity: Activity) {
        val p = synchronized(pending) { pending[requestCode] } ?: return
        val missing = p.permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            synchronized(pending) { pending.remove(requestCode) }
            p.action(true, p.permissions.associateWith { PackageManager.PERMISSION_GRANTED })
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    /** Runs and forgets the action of requestCode; other codes are ignored. */
    @JvmStatic
    fun handlePermissionResultsAndReset(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        val p = synchronized(pending) { pending.remove(requestCode) } ?: return
        val results = HashMap<String, Int>()
        p.permissions.forEach { results[it] = if (permissions.isEmpty()) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }
        permissions.forEachIndexed { i, name -> if (name != null) results[name] = grantResults.getOrElse(i) { PackageManager.PERMISSION_DENIED } }
        p.action(results.isNotEmpty() && results.values.all { it == PackageManager.PERMISSION_GRANTED }, results)
    }
}
