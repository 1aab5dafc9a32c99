package com.ixrenix.apaas.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import java.util.UUID

/** Facts about the app and the device that requests and records carry. */
class DeviceUtil {
    companion object {
        /** [0] version name, [1] version code. */
        val clientVersion: Array<String>
            @JvmName("clientVersionValue") get() = getClientVersion()
        val deviceInfo: String
            @JvmName("deviceInfoValue") get() = getDeviceInfo()
        val sysVersion: String
            @JvmName("sysVersionValue") get() = getSysVersion()
        val deviceCode: String
            @JvmName("deviceCodeValue") get() = getDeviceCode()

        @JvmStatic
        fun getClientVersion(): Array<String> = try {
            val context = ApplicationContext.context
            @Suppress("DEPRECATION")
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            @Suppress("DEPRECATION")
            arrayOf(pi.versionName ?: "", pi.versionCode.toString())
        } catch (e: Exception) {
            arrayOf("", "")
        }

        /** Maker and model, such as "Google Pixel 7". */
        @JvmStatic
        fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

        @JvmStatic
        fun getSysVersion(): String = Build.VERSION.RELEASE ?: ""

        /** ANDROID_ID, or a random id kept in the preferences when there is none. */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceCode(): String {
            val context = ApplicationContext.context
            var code = SPHelper.getString(context, "default", "device_code", "")
            if (code.isNullOrEmpty()) {
                code = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                if (code.isNullOrEmpty()) code = UUID.randomUUID().toString().md5()
                SPHelper.putString(context, "default", "device_code", code)
            }
            return code
        }

        /** The OS brand on Huawei devices ("harmony" on HarmonyOS), else null. */
        @JvmStatic
        fun harmonyOsv(): String? = try {
            val c = Class.forName("com.huawei.system.BuildEx")
            c.getMethod("getOsBrand").invoke(c)?.toString()
        } catch (e: Throwable) {
            null
        }

        /** Battery level in percent, -1 when unknown. */
        @JvmStatic
        fun getBatteryLevel(context: Context): Int {
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return -1
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            return if (level < 0 || scale <= 0) -1 else level * 100 / scale
        }

        @JvmStatic
        fun getAppName(context: Context): String =
            context.applicationInfo.loadLabel(context.packageManager).toString()

        /** Opens the dialer with [phone]. */
        @JvmStatic
        fun call(activity: Activity, phone: String?) {
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}")))
        }

        /** Reads the device facts once (the device code is made and stored), then runs [done]. */
        @JvmStatic
        fun initDeviceInfo(activity: Activity, done: () -> Unit) {
            getDeviceCode()
            done()
        }

        /**
         * Asks the user to let the app ignore battery optimisations; with [force] false only when
         * it is not ignored yet.
         */
        @SuppressLint("BatteryLife")
        @JvmStatic
        fun requestIgnoreBatteryOptimizations(activity: Activity, force: Boolean) {
            val pm = activity.getSystemService(Context.POWER_SERVICE) as? PowerManager
            if (!force && pm?.isIgnoringBatteryOptimizations(activity.packageName) == true) return
            try {
                activity.startActivity(
                    Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}"))
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
