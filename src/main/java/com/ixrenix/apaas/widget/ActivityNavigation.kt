package com.ixrenix.apaas.widget

import android.app.Activity
import android.content.Intent

/**
 * Starting and popping activities by the names kept in ActivityRecord.
 */
object ActivityNavigation {
    @JvmStatic
    fun startActivity(activity: Activity, clazz: Class<*>) {
        activity.startActivity(Intent(activity, clazz))
    }

    /**
     * Finishes every activity recorded above the last one named activityName; false when no such
     * activity is recorded.
     */
    @JvmStatic
    fun finishToActivity(activityName: String): Boolean {
        val index = ActivityRecord.lastIndexOf(activityName)
        if (index < 0) return false
        finishRecords(index + 1)
        return true
    }

    /**
     * Finishes the top count activities; false when fewer are recorded.
     */
    @JvmStatic
    fun finishActivityCount(count: Int): Boolean {
        if (count <= 0 || count > ActivityRecord.size) return false
        finishRecords(ActivityRecord.size - count)
        return true
    }

    private fun finishRecords(from: Int) {
        ActivityRecord.subRecord(from).reversed().forEach { it.second.get()?.finish() }
    }
}
