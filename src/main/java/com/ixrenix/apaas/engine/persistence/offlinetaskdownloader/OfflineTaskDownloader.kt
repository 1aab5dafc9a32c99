/*
 * Downloads offline object data on a worker thread and records, per user, the true time of the
 * last completed run. start can skip all work when isNeedInitOrUpdate finds a save from today.
 * Otherwise it refreshes the index list and hands every index to the task pool, whose Run requests
 * that object's data using its stored server timestamp. On completion the current true time is
 * saved under a key suffixed with the user id, and the next check compares it by day. Callbacks
 * are reached through the pool and invoked on the main dispatcher; cancel stops both the pool and
 * the shared task group.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.Util
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineDataOperator
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster

class OfflineTaskDownloader(private val sqLiteMaster: SQLiteMaster, userUniqueId: String) {
    private val OFFLINE_OBJECT_TIMESTAMP_KEY = "OfflineObjectTimeStamp"
    private val offlineTaskPool: OfflineTaskPool = OfflineTaskPool()
    internal val taskGroup = BizTaskGroup()
    /**
     * Per-user key: user id "u1" gives "OfflineObjectTimeStampu1", so each user's last run is
     * stored separately.
     */
    internal val offlineObjectSharePreKey = OFFLINE_OBJECT_TIMESTAMP_KEY + userUniqueId

    public fun cancel() {
        this.offlineTaskPool.cancel()
        this.taskGroup.cancelAll()
    }

    public fun setCallback(callback: OfflineTaskCallback?) {
        this.offlineTaskPool.callback = callback
    }

    public fun getCallback(): OfflineTaskCallback? {
        return this.offlineTaskPool.callback
    }

    public fun start(isCheck: Boolean) {
        if (isCheck && !isNeedInitOrUpdate()) return
        Dispatcher.thread {
            try {
                taskGroup.reset()
                Dispatcher.main {
                    getCallback()?.downloadPrepare()
                }
                // The same taskGroup is passed to every OfflineDataOperator call in this run, so
                // cancel() reaches them through cancelAll.
                OfflineDataOperator.updateOfflineDataListIndex(taskGroup, sqLiteMaster)
                val offlineDataListIndex: List<OfflineObjectIndex> =
                    OfflineDataOperator.selectOfflineDataListIndex(sqLiteMaster)
                this.offlineTaskPool.addIndexs(offlineDataListIndex, object : OfflineTaskPool.Run {
                    @Throws(Exception::class)
                    override fun start(task: OfflineTask) {
                        val params = mutableMapOf<String, String>()
                        params["lasttimestamp"] = task.index.serverTimestamp
                        params["objectcode"] = task.index.objectCode
                        OfflineDataOperator.updateOfflineData(taskGroup, sqLiteMaster, params)
                    }

                    override fun completion() {
                        Util.saveToSharePreference(
                            offlineObjectSharePreKey,
                            TrueTimeService.getTrueTime()
                        )
                    }
                })
            } catch (e: Exception) {
                // Failures while updating or selecting the index list are wrapped in
                // OfflineTaskException and sent to the callback on the main dispatcher.
                e.printStackTrace()
                Dispatcher.main {
                    this@OfflineTaskDownloader.getCallback()?.downloadException(OfflineTaskException(e))
                }
            }
        }
    }

    public fun isNeedInitOrUpdate(): Boolean {
        //OfflineObjectTimeStamp
        val timestamp =
            Util.getValueByKeyFromSharePreference(offlineObjectSharePreKey, "0")
        // A missing, empty or default "0" value means no run has completed yet, so work is needed.
        if (timestamp.isNullOrEmpty() || timestamp == "0") return true
        try {
            val savedDay = timestamp.formatTimestamp(DateFormat.yMd)
            val today = TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)
            // The comparison is by calendar day: a save from earlier today returns false and one
            // from yesterday returns true. A formatting failure falls through to true.
            return !savedDay.equals(today)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
