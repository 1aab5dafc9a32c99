/*
 * Records timestamped UI actions and network states into two named preference groups, hands them
 * back as maps that are emptied once read, and formats stack traces as text.
 */
package com.ixrenix.apaas.utils

import android.content.Context
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Calendar
import java.util.HashMap
import kotlin.jvm.JvmStatic

object CustomLogger {
    /**
     * 获取最近一次记录的当前处于前台的 fragment 或 activity 的名称以及不小于1一次的点击事件名称
     */
    fun getUIActionLog(context: Context): Map<String, String> =
        try {
            // The cast checks only that the result is a Map, since type arguments are erased; the
            // finally block clears the group after each read, so a later call returns only newer
            // records.
            SPUtils.getAll(context, "UI_ACTION")
                    as Map<String, String>
        } catch (e: ClassCastException) {
            HashMap()
        }finally {
            SPUtils.clear(context, "UI_ACTION")
        }

    /**
     * 获取记录的网络状态
     */
    fun getNetworkStatus(context: Context): Map<String, String> {
        return try {
            SPUtils.getAll(context, "NETWORK_STATUS")
                    as Map<String, String>
        } catch (e: ClassCastException) {
            HashMap()
        }finally {
            SPUtils.clear(context, "NETWORK_STATUS")
        }
    }

    fun recordUIAction(context: Context?, content: String) {
        // Passes the current time in milliseconds as the entry name, so two records in the same
        // millisecond share a name; a null context records nothing.
        context?.let { SPUtils.putString(it, "UI_ACTION", Calendar.getInstance().timeInMillis.toString(), content) }
    }

    fun recordNetworkStatus(context: Context?, content: String) {
        context?.let { SPUtils.putString(it, "NETWORK_STATUS", Calendar.getInstance().timeInMillis.toString(), content) }
    }

    /**
     * 打印调用栈
     */
    @JvmStatic
    fun printStack(): String {
        var stackElements: Array<StackTraceElement>
        val sb = StringBuilder()
        sb.append("caller: ")
        // The Throwable is created here, so the first frame listed is printStack itself, followed
        // by its callers, one per line as class.method; file; line.
        Throwable().also {
            stackElements = it.stackTrace
        }
        for (stackElement in stackElements) {
            sb.append(stackElement.className).append(".").append(stackElement.methodName)
                .append("; ").append(stackElement.fileName)
                .append("; ").append(stackElement.lineNumber)
            sb.append(System.getProperty("line.separator"))
        }
        Log.i("CustomLogger", "caller : $sb")
        return sb.toString()
    }

    /**
     * 获取异常详细信息
     * @param e 异常 Exception 或 Error
     */
    @JvmStatic
    fun <T> getStackTrace(e: T): String {
        // This process is to obtain specific exception information
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        try {
            // Only Exception and Error are printed; any other value, including other Throwable
            // subclasses, yields an empty string.
            if (e is Exception)
                e.printStackTrace(pw)
            else
                if (e is Error)
                    e.printStackTrace(pw)
            // Clear the buffer
            pw.flush()
            sw.flush()
        } finally {
            // Close the stream
            sw.close()
            pw.close()
        }
        return sw.toString()
    }
}
