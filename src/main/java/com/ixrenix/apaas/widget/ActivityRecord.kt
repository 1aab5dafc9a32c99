/*
 * Keeps an ordered, in-memory register of activities by name, holding each through a WeakReference
 * so the register does not keep it alive. Lookups return null for entries whose Activity was
 * collected, is finishing or is destroyed, and the same name may be registered more than once.
 */
package com.ixrenix.apaas.widget

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityRecord {
    private val records = mutableListOf<Pair<String, WeakReference<Activity>>>()

    fun add(activityName: String, activity: Activity) {
        records.add(Pair(activityName, WeakReference(activity)))
    }

    /**
     * Removes only the first entry with this name; break ends the loop right after the removal,
     * before the iterator advances again.
     */
    fun remove(activityName: String) {
        for (record in records) {
            if (record.first == activityName) {
                records.remove(record)
                break
            }
        }
    }

    val size: Int
        get() = records.size

    fun get(idx: Int) =
        if (idx >= records.size) null
        else records[idx].second.get().run {
            if (null == this || isFinishing || isDestroyed) null
            else this
        }

    operator fun get(activityName: String): Activity? {
        records.forEach {
            if (it.first == activityName) {
                return it.second.get().run {
                    if (null == this || isFinishing || isDestroyed) null
                    else this
                }
            }
        }
        return null
    }

    fun lastIndexOf(activityName: String): Int {
        for (i in (records.size - 1) downTo 0) {
            if (records[i].first == activityName) {
                return i
            }
        }

        return -1
    }

    /**
     * Returns a copy of the entries from index from to the end; from must lie in 0..size.
     */
    fun subRecord(from: Int): List<Pair<String, WeakReference<Activity>>> {
        return mutableListOf<Pair<String, WeakReference<Activity>>>().also { sub ->
            sub.addAll(records.subList(from, records.size))
        }
    }

}
