/*
 * Installs a process-wide uncaught-exception handler that schedules a relaunch of WelcomeActivity
 * through AlarmManager and then ends the process. getInstance lazily creates the single instance,
 * which only receives exceptions once init has recorded the previous default handler and
 * registered this one. Exceptions other than UserInfoMissingException are also passed to that
 * previous handler before the process is killed. Two private helpers can gather package and Build
 * fields into deviceInfo and append a timestamped stack trace to crash.log on external storage.
 */
package com.ixrenix.quarora

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.util.Log
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.quarora.apaas.ui.WelcomeActivity
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.system.exitProcess

class QuaroraCrashHandler private constructor() : Thread.UncaughtExceptionHandler{
    companion object {
        private const val TAG = "CrashHandler"

        @JvmStatic
        fun getInstance(): QuaroraCrashHandler? {
            if (Companion.crashHandler == null) {
                synchronized(QuaroraCrashHandler::class.java) {
                    if (Companion.crashHandler == null) {
                        Companion.crashHandler = QuaroraCrashHandler()
                    }
                }
            }
            return Companion.crashHandler
        }

        @Volatile
        private var crashHandler: QuaroraCrashHandler? = null
        /**
         * Kept in the companion, so it is shared state; it stays null until init finds a default
         * handler other than this one.
         */
        private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    }

    private var mContext: Context? = null

    private val deviceInfo: MutableMap<String, String> = HashMap()

    /**
     * 初始化 注册Context 获取系统默认UncaughtException处理器,设置该CrashHandler为程序的默认处理器
     */
    fun init(context: Context) {
        mContext = context
        // Keeps the previous default handler so exceptions not handled here can be passed on to
        // it; on a second init that is this handler itself, which must not call itself.
        Thread.getDefaultUncaughtExceptionHandler().takeIf { it !== this }?.let { mDefaultHandler = it }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // NEW_TASK lets an activity start from a non-activity context, and CLEAR_TASK makes the
        // relaunch replace any existing task instead of stacking on it.
        val intent = Intent(ApplicationContext.Companion.getContext().getApplicationContext(), WelcomeActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Android 12 and later require a mutability flag on a PendingIntent; FLAG_IMMUTABLE means
        // the alarm delivers the intent exactly as built here.
        val restartIntent = PendingIntent.getActivity(ApplicationContext.Companion.getContext().getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val mgr = ApplicationContext.Companion.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= 23) {
            // The trigger time is now, so the restart fires as soon as possible. From API 23 it can
            // also fire during Doze.
            mgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), restartIntent)
        } else {
            mgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), restartIntent)
        }
        // Only UserInfoMissingException counts as handled. Any other throwable goes to the
        // previous handler after the restart is scheduled, as the platform's handler ends the
        // process.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler!!.uncaughtException(thread, ex)
        }

        // The process ends even for a handled UserInfoMissingException, so every path relies on
        // the alarm above to bring the app back. exitProcess(2) follows in case execution
        // continues past killProcess.
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(2)

    }

    /**
     * 自定义错误处理
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private fun handleException(ex: Throwable): Boolean {
        // No recovery work happens here; the type check alone decides whether the previous handler
        // is skipped.
        return ex is UserInfoMissingException
    }

    /**
     * 收集程序崩溃的设备信息
     * @param context
     */
    private fun collectDeviceInfo(context: Context) {
        try {
            val pi = context.packageManager.getPackageInfo(
     context.packageName, PackageManager.GET_ACTIVITIES
            ) //获得包信息
            if (pi != null) {
                // A null versionName is stored as the text "null", so the map keeps a non-null
                // entry.
                val versionName = if (pi.versionName == null) "null" else pi.versionName
                val versionCode = pi.versionCode.toString() + ""
                deviceInfo["versionName"] = versionName
                deviceInfo["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val fields = Build::class.java.declaredFields //反射机制  获取到Build的class对象声明的所有字段
        for (field in fields) {
            try {
                field.setAccessible(true) // 设置属性可访问
                // The "" argument is ignored for static fields. A non-static field throws
                // IllegalArgumentException, which is caught, so the loop moves on to the next
                // field.
                deviceInfo[field.getName()] = field[""].toString()
                Log.d(
                    TAG, field.getName() + ":" + field.get("")
                )
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 保存错误信息到文件中
     * @param ex 错误信息
     * @return 返回文件名称
     */
    private fun saveCrashInfo2File(ex: Throwable): String? {
        ex.printStackTrace()
        val time =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        // Header block: two separator lines, the crash time, then two more separators, all with
        // CRLF endings.
        val sb = StringBuffer().append("\r\n")
            .append("=========================").append("\r\n").append("=========================")
            .append("\r\n").append("happened time=").append(time).append("\r\n")
            .append("=========================").append("\r\n").append("=========================")
            .append("\r\n")

        val writer: Writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        // Walks the cause chain, printing each cause's trace after the main one into the same
        // writer.
        var cause: Throwable? = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }

        printWriter.close()
        val result = writer.toString()

        sb.append(result)
        try {
            // Nothing is written unless external storage is mounted; otherwise the method falls
            // through and returns null.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // UserInfo.accountInfo!! throws NullPointerException when no account is loaded.
                // That exception is not among those caught below, so it leaves this method.
                val logPath = appExternalPath() +
                        "/" + UserInfo.accountInfo!!.userName1 +
                        "/crashLog"
                val dir = File(logPath)
                Log.i(TAG, dir.toString())

                if (!dir.exists()) {
                    dir.mkdirs()
                }

                // Append mode: each crash adds to the same crash.log instead of replacing it.
                val fos = FileOutputStream(File(dir, "crash.log"), true)
                fos.write(
                    sb.toString().toByteArray(Charsets.UTF_8)
                )
                fos.close()

                // Only the file name is returned, not the full path built above.
                return "crash.log"
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }
}
