/*
 * Maps a type string to an Activity class name held in an in-memory list, so callers can look the
 * class up later by type. Lookups load the class by reflection and return null when nothing is
 * registered or loading fails.
 */
package com.ixrenix.apaas.engine.bizuiengine.register

import android.app.Activity

/**
 * 用于注册部分界面
 */
object NativeActivityRegister {
    private val info = arrayListOf<RegisterInfo>()

    fun <A : Activity> register(type: String, activityClass: Class<A>) {
        val activityClassName = activityClass.name
        this.register(type, activityClassName)
    }

    fun register(type: String, activityName: String) {
        val info = RegisterInfo(type, activityName)
        this.info.add(info)
    }

    fun getActivityClass(type: String): Class<*>? {
        val activityName = this.getActivityName(type)
        if (activityName.isNullOrEmpty()) {
            return null
        }

        return try {
            Class.forName(activityName)
        } catch (tr: Exception) {
            tr.printStackTrace()
            null
        }
    }

    fun getActivityName(type: String): String? {
        // Duplicates are kept, so the earliest registration for a type wins.
        return info.firstOrNull { it.type == type }?.activityClass
    }

    private class RegisterInfo(val type: String, val activityClass: String)
}
