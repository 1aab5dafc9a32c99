/*
 * Device and OS facts for probes, most read once when the object initializes and then returned by
 * plain getters. Client version and system name and version are computed eagerly through the
 * package manager and reflection, with fixed fallbacks when a lookup fails. The anonymous device
 * code is resolved lazily under a lock and persisted through SPHelper so it stays stable across
 * launches. getRom maps the manufacturer to a ROM label, and getRomVer reads that ROM's version
 * through the getprop command.
 */
package com.ixrenix.apaas.flylog.utils

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.UUID

/**
 * Device info: Supports Android Mobile and HarmonyOS Mobile
 */
object DeviceInfo {
    /**
     * These initializers run in declaration order on first access to DeviceInfo; _getClientVer
     * needs ApplicationContext.context, and any exception there yields the unknown-version text.
     */
    private val _clientVer: String = _getClientVer()
    private val _manufacturer = Build.MANUFACTURER
    private val _system: String = harmonyOsv()
    private val _systemVer: String = _getSystemVer()
    private val _deviceVer = Build.MODEL
    private var _deviceCode: String = ""

    val clientVer: String
        get() {
            return _clientVer
        }
    /**
     * Returns versionName and version code joined by a space, e.g. "1.2.0 42"; from API 28 the
     * long version code is used, and an exception yields "unknow version name" plus whatever code
     * was already set.
     */
    private fun _getClientVer(): String {
        var name: String
        var code = "unknow version code"

        try {
            val context = ApplicationContext.context
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            name = pi.versionName
            code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode.toString() else "" + pi.versionCode
        }catch (e: Exception) {
            name = "unknow version name"
        }
        return "$name $code"
    }

    val manufacturer: String
        get() {
            return _manufacturer
        }

    val system: String
        get() {
            return _system
        }

    /**
     * Returns "Harmony" only when the reflected getOsBrand call gives a non-empty string; a
     * missing class or method, or any other Throwable, leaves "Android".
     */
    private fun harmonyOsv(): String {
        var currentSystem = "Android"
        try {
            val systemClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = systemClass.getMethod("getOsBrand").invoke(systemClass)
            if (!TextUtils.isEmpty(osBrand as String)) {
                currentSystem = "Harmony"
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return currentSystem
    }

    val systemVer: String
        get() {
            return _systemVer
        }
    /**
     * Prefers the hw_sc.build.platform.version property read by reflection on the hidden
     * SystemProperties class, falling back to Build.VERSION.RELEASE when it is empty or the lookup
     * throws.
     */
    private fun _getSystemVer(): String {
        var ver: String
        try {
            val clx = Class.forName("android.os.SystemProperties")
            val get = clx.getDeclaredMethod("get", String::class.java)
            val platformVersion = get.invoke(clx, "hw_sc.build.platform.version") as String
            if (TextUtils.isEmpty(platformVersion)) {
                ver = Build.VERSION.RELEASE
            }else ver = platformVersion
        } catch (e: Throwable) {
            e.printStackTrace()
            ver = Build.VERSION.RELEASE
        }
        return ver
    }

    val deviceVer: String
        get() {
            return _deviceVer
        }

    val deviceCode: String
        get() {
            //check if already initialized
            if (_deviceCode.isNullOrEmpty()) {
                // The second emptiness check under the lock keeps two threads from resolving and
                // storing different codes at once.
                synchronized(this) {
                    if (_deviceCode.isNullOrEmpty()) {
                        // Resolution order: the stored anonymousId, then ANDROID_ID, which is
                        // stored as soon as it is read even if empty, then a hash of a random
                        // UUID.
                        var did = SPHelper.getString("flylog", "anonymousId", "")
                        if (did.isNullOrEmpty()) {
                            did = Settings.Secure.getString(
                                ApplicationContext.context.contentResolver,
                                Settings.Secure.ANDROID_ID
                            ) ?: ""
                            SPHelper.putString("flylog", "anonymousId", did)
                        }

                        if (!did.isNullOrEmpty()) {
                            _deviceCode = did
                        }else {
                            // Reached only when both the stored value and ANDROID_ID are empty;
                            // the hash is stored so later launches reuse it, and an empty hash
                            // leaves the code unresolved for the next read.
                            val uuid = UUID.randomUUID().toString()
                            did = uuid.md5()
                            if (!did.isNullOrEmpty()) {
                                SPHelper.putString("flylog", "anonymousId", did)
                                _deviceCode = did
                            }
                        }
                    }
                }
            }
            return _deviceCode
        }

    const val romType_EMUI = "EMUI"//华为
    const val romType_HarmonyOS = "HarmonyOS"//华为鸿蒙
    const val romType_MIUI = "MIUI"//小米
    const val romType_OriginOS = "OriginOS"//vivo
    const val romType_RealmeUI = "realmeUI"

    fun getRom(): String {
        // Matching uses the lowercased manufacturer; any unmatched manufacturer returns an empty
        // string.
        val manufacturer = this.manufacturer.lowercase()
        var rom = ""
        when (manufacturer) {
            "huawei" -> {
                try {
                    //try to get a harmony os class, if no exception thrown
                    if (Class.forName("ohos.utils.system.SystemCapability") != null) {
                        rom = romType_HarmonyOS
                    }else {
                        rom = romType_EMUI
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "xiaomi" -> rom = romType_MIUI
            "realme" -> rom = romType_RealmeUI
            "vivo" -> rom = romType_OriginOS
            else -> {}
        }

        return rom
    }

    fun getRomVer(): String {
        // Each branch reads a primary property and a second one only when the first comes back
        // empty; an unknown ROM gives an empty string.
        return when (getRom()) {
            romType_HarmonyOS -> {
                var version = getProp("ro.huawei.build.display.id")
                if (version.isNullOrEmpty()) {
                    version = getProp("hw_sc.build.platform.version")
                }

                version
            }
            romType_EMUI -> {
                var version = getProp("ro.huawei.build.display.id")
                if (version.isNullOrEmpty()) {
                    version = getProp("ro.build.version.emui")
                }

                version
            }
            romType_MIUI -> {
                var version = getProp("ro.build.version.incremental")
                if (version.isNullOrEmpty()) {
                    version = getProp("ro.miui.ui.version.code")
                }

                version
            }
            romType_OriginOS -> {
                var version = getProp("ro.build.software.version")
                if (version.isNullOrEmpty()) {
                    version = getProp("ro.vivo.build.version.incremental")
                }

                version
            }
            romType_RealmeUI -> {
                // This branch joins three properties with spaces, so if only the last one is set
                // to "V" the result is "  V".
                getProp("sys.oplus.respreload.version") + " " + getProp("ro.build.display.id") + " " + getProp("ro.build.version.opporom")
            }

            else -> ""
        }
    }

    /**
     * get useful build prop(system property)
     *
     * @param propName
     * @return may be empty
     */
    private fun getProp(propName: String): String {
        var input:BufferedReader? = null

        var value = ""

        try {
            // Runs the getprop command and keeps its first output line; exceptions are printed and
            // leave the value empty.
            val p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            value = input.readLine()
            input.close()
        } catch (ex:Exception) {
            ex.printStackTrace()
        } finally {
            if(input != null){
                input.close()
            }
        }

        return value
    }
}
