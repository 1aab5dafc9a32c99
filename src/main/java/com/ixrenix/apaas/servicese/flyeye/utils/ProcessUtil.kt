/*
 * Finds the name of the current process and caches it in the object's name field. getProcessName
 * tries three sources in order: Application.getProcessName on Android P and later, the hidden
 * ActivityThread.currentProcessName method through reflection, and then the ActivityManager list
 * of running processes matched by pid. A source that returns null or an empty string falls through
 * to the next one. If all three fail, the result is an empty string.
 */
package com.ixrenix.apaas.servicese.flyeye.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.ixrenix.apaas.utils.ApplicationContext
import java.lang.reflect.Method

object ProcessUtil {
    /**
     * Empty means not resolved yet, so when every source fails the whole lookup runs again on the
     * next call.
     */
    private var name: String = ""

    // Resolves the process name once, trying each source in turn until one yields a non-empty name.
    @SuppressLint("PrivateApi")
    fun getProcessName(): String {
        if (name.isNotEmpty()) {
            return name
        }

        name = getCurrentProcessNameByApplication() ?: ""
        if (name.isNotEmpty()) {
            return name
        }

        name = getCurrentProcessNameByActivityThread() ?: ""
        if (name.isNotEmpty()) {
            return name
        }

        name = getCurrentProcessNameByActivityManager() ?: ""
        return name
    }

    @SuppressLint("PrivateApi")
    private fun getCurrentProcessNameByApplication(): String? {
        // Application.getProcessName exists only from API 28 (P), so older devices get null here
        // and the caller moves on to the reflection path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else null
    }

    @SuppressLint("PrivateApi")
    private fun getCurrentProcessNameByActivityThread(): String? {
        var processName: String? = null
        try {
            // This is a hidden platform method, so lookup or invocation can throw; the catch turns
            // that into a null result instead of a crash.
            @SuppressLint("DiscouragedPrivateApi")
            val declaredMethod: Method = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
                .getDeclaredMethod("currentProcessName")
            declaredMethod.setAccessible(true)
            val invoke: Any? = declaredMethod.invoke(null)
            if (invoke is String) {
                processName = invoke
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return processName
    }

    private fun getCurrentProcessNameByActivityManager(): String? {
        try {
            // Returns null before any system call when no context is set; otherwise the running
            // process whose pid equals this process's pid supplies the name, and no match also
            // gives null.
            if (ApplicationContext.context == null) return null
            val context: Context = ApplicationContext.context!!
            val pid: Int = Process.myPid()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return activityManager.runningAppProcesses.find {
                it.pid == pid
            }?.processName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
