/*
 * Sends the user to the brand-specific system screen where the app can be exempted from background
 * limits or allowed to start on its own. The two public entry points pick a handler from the
 * lowercased device brand and do nothing for brands they do not list. Each handler builds an
 * explicit intent for a fixed settings activity. Most fall back to another activity or to the
 * standard app details screen when launching fails, and some swallow the final failure.
 */
package com.ixrenix.apaas.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.ixrenix.apaas.quarora_lib.R
import java.util.Locale

/**
 * 厂商适配
 */
object CustomDevicePermissions {
    /**
     * 判断设备 是否为对应的厂商
     * @param targets 厂商的数组
     * @return true为对应的厂商 false反之
     */
    private fun isTheBrand(targets: Array<String>): Boolean {
        // Comparison is exact against the lowercased brand, so targets must already be lowercase;
        // a blank brand never matches.
        if (StringUtil.isNotBlank(android.os.Build.BRAND))
            for (brand in targets) {
                if (android.os.Build.BRAND.lowercase(Locale.getDefault()) == brand)
                    return true
            }
        return false
    }

    /**
     * 转手机设置界面
     * @param dir 目标界面 为空时，跳到应用详情
     */
    private fun startTargetActivity(context: Context, pkgName: String, dir: String = "") {
        // A blank dir opens the package's launcher entry instead of a named activity, and that
        // launch intent gets no extra flags here.
        if (StringUtil.isBlank(dir)) {
            val intent = context.packageManager.getLaunchIntentForPackage(pkgName)
            context.startActivity(intent)
        } else {
            val intent = Intent()
            val componentName = ComponentName(pkgName, dir)
            intent.component = componentName
            // NEW_TASK is required when context is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * 跳转厂商设置界面 [华为|OPPO|XIAOMI|samsung] 应用施保护
     */
    fun gotoOSSetup(context: Context) {
        // Both entry points share this mapping except for one brand pair, which goes to the
        // background-app screen here and to the autostart screen in gotoAutoStartSetup.
        when (android.os.Build.BRAND.lowercase(Locale.getDefault())) {
            "honor", "huawei" -> gotoHWSetting(context)
            "oppo", "realme" -> gotoOPPOSetting(context)
            "xiaomi", "redmi" -> gotoXMServiceSetting(context)
            "vivo", "iqoo" -> gotoVIVOsetting(context)
            "samsung" -> gotoSamsungSetting(context)
            else -> {}
        }
    }

    /**
     * 跳转厂商设置界面 [华为|OPPO|XIAOMI|samsung] 允许自启动
     */
    fun gotoAutoStartSetup(context: Context) {
        when (android.os.Build.BRAND.lowercase(Locale.getDefault())) {
            "honor", "huawei" -> gotoHWSetting(context)
            "oppo", "realme" -> gotoOPPOSetting(context)
            "xiaomi", "redmi" -> gotoXMSetting(context)
            "vivo", "iqoo" -> gotoVIVOsetting(context)
            "samsung" -> gotoSamsungSetting(context)
            else -> {}
        }
    }

    private fun gotoHWSetting(context: Context) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Picks the component by platform level: 9.0 and up and 6.0 to 7.x share one activity,
            // 8.x uses another, 5.x a third, and older levels leave the component unset. Any
            // launch failure is ignored.
            intent.component = when {
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P   //Android 9.0
                -> ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity")
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O   //Android 8.0
                -> ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity")
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M   //Android 6.0
                -> ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity")
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP   //Android 5.0
                -> ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity")
                else -> null
            }
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    private fun gotoXMSetting(context: Context) {
        val pkgName = "com.miui.securitycenter"
        val dir = "com.miui.permcenter.autostart.AutoStartManagementActivity"
        startTargetActivity(context, pkgName, dir)
    }

    /**
     * Passes the app's package name and its app_name label as extras; unlike most handlers it sets
     * no NEW_TASK flag and does not catch failures.
     */
    private fun gotoXMServiceSetting(context: Context) {
        val componentName = ComponentName(
            "com.miui.powerkeeper",
            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
        )
        val packageName = context.packageName
        val label = context.getString(R.string.app_name)
        val intent = Intent()
        intent.component = componentName
        intent.putExtra("package_name", packageName)
        intent.putExtra("package_label", label)
        context.startActivity(intent)
    }

    /**
     * Tries three screens in turn: a permission manager, then a notification manager, then the
     * standard app details screen.
     */
    private fun gotoOPPOSetting(context: Context) {
        var intent = Intent()
        try {
            val componentName = ComponentName(
                "com.color.safecenter",
                "com.color.safecenter.permission.PermissionManagerActivity"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("packageName", context.packageName)
            intent.component = componentName
            context.startActivity(intent)
        } catch (e: Exception) { // 抛出异常就尝试通知管理页面，再失败则打开应用详情
            // The same intent is reused, so the earlier packageName extra is still attached when
            // the second screen is launched.
            try {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(
                    "pkg_name",
                    context.packageName
                ) // 要管理的包名
                intent.putExtra("app_name", context.getString(R.string.app_name))
                intent.putExtra(
                    "class_name",
                    "com.welab.notificationdemo.MainActivity"
                ) // 当前的activity
                intent.component = ComponentName(
                    "com.coloros.notificationmanager",
                    "com.coloros.notificationmanager.AppDetailPreferenceActivity"
                )
                context.startActivity(intent)
            } catch (e1: Exception) {
                // The last resort uses a fresh intent without NEW_TASK, and a failure here
                // propagates to the caller.
                intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(intent)
            }
        }
    }

    private fun gotoVIVOsetting(context: Context) {
        try {
            val intent = Intent()
            val phoneModel = android.os.Build.MODEL
            // Model check example: "vivo Y85" takes the permission-manager tab, "vivo Y85A" falls
            // to the power-saving screen, and any model containing "vivo Y53L" takes the tab.
            if ((phoneModel.contains("Y85") && !phoneModel.contains("Y85A")) || phoneModel.contains(
                    "vivo Y53L"
                )
            ) {
                intent.setClassName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.PurviewTabActivity"
                )
                intent.putExtra("packagename", context.packageName)
                intent.putExtra("tabId", "1")
                context.startActivity(intent)
            } else {
                intent.component = ComponentName.unflattenFromString(
                    "com.iqoo.powersaving/.PowerSavingManagerActivity"
                )
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // If either launch throws, opens the standard app details screen for this package;
            // failures here are not caught.
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data =
                Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    private fun gotoSamsungSetting(context: Context) {
        val intent = Intent()
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = ComponentName.unflattenFromString(
                "com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity"
            )
            context.startActivity(intent)
        } catch (ignored: Exception) {
            // The second attempt keeps the NEW_TASK flag already on the intent; if it also fails,
            // nothing happens.
            try {
                intent.component = ComponentName(
                    "com.samsung.android.sm_cn",
                    "com.samsung.android.sm.ui.ram.AutoRunActivity"
                )
                context.startActivity(intent)
            } catch (ignored: Exception) {
            }
        }
    }
}
