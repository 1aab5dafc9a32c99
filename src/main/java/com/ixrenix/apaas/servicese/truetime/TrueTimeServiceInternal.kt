/*
 * Keeps a server-corrected clock in TrueTime and hands it out as a millisecond string. resume
 * registers observers on GlobalObservable, and suspend cancels pending requests and removes them.
 * Coming to the foreground while logged in resets the task group and fetches the server time, and
 * going to the background cancels pending requests. Fetches run on a Dispatcher thread, store the
 * value in TrueTime and set lastUpdateStatus. getTrueTime reads that flag to decide whether the
 * stored value can be returned as is or must be checked against the phone clock.
 */
package com.ixrenix.apaas.servicese.truetime

import android.text.TextUtils
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GlobalObservable
import java.util.Date
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class TrueTimeServiceInternal {
    /**
     * This is written on the fetch thread and read by getTrueTime on any caller thread. It is true
     * only after a successful fetch or adjustTime.
     */
    @Volatile
    private var lastUpdateStatus = false
    private val taskGroup = BizTaskGroup()

    private fun addObserver() {
        GlobalObservable.addObserver(this, "onForeground") {
            if (!BizContext.isLogined()) {
                return@addObserver
            }
            taskGroup.reset()
            getServiceTime()
        }
        GlobalObservable.addObserver(this, "onBackground") {
            taskGroup.cancelAll()
        }
    }

    private fun deleteObserver() {
        GlobalObservable.deleteObserver(this)
    }

    /**
     * Pairs with suspend: it resets the task group that suspend cancelled, then registers the
     * observers again.
     */
    fun resume() {
        taskGroup.reset()
        addObserver()
    }

    fun suspend() {
        taskGroup.cancelAll()
        deleteObserver()
    }

    private fun getServiceTime() {
        syncServiceTime()
    }

    fun getTrueTime(): String {
        if (lastUpdateStatus == true) {
            return TrueTime.getTrueTime()
        }

        // This stays 0 when TrueTime's value is not a number, which makes the gap below large and
        // forces a server fetch.
        var local = 0L
        try {
            local = TrueTime.getTrueTime().toLong()
        } catch (e: Exception) {
        }

        val phone = Date().time
        // The local value is accepted when it is within 600 seconds of the phone clock. For
        // example, local 1,000,000 ms ahead gives 1000 s, so a fetch follows.
        if (Math.abs(local - phone) / 1000 < 600) {
            return local.toString()
        }

        FlyEye.sendProbeAsync {
            TrueTimeProbe(
                "getTrueTime err",
                mapOf("localtime" to local.toString(), "phonetime" to phone.toString())
            )
        }
        val serviceTimeHolder = AtomicLong()
        serviceTimeHolder.set(0)
        val semaphore = Semaphore(0)
        // Wait up to 5 seconds for the server time
        syncServiceTime2(object : ServiceTimeDelegate {
            override fun currentServiceTime(time: Long, e: java.lang.Exception?) {
                serviceTimeHolder.set(time)
                semaphore.release()
            }
        })
        try {
            // This blocks the calling thread until the fetch thread releases a permit or the wait
            // ends.
            semaphore.tryAcquire(5, TimeUnit.SECONDS)
        } catch (e: Exception) {
        }
        val serviceTime = serviceTimeHolder.get()
        FlyEye.sendProbeAsync {
            TrueTimeProbe(
                "getTrueTime fixed",
                mapOf("serviectime" to serviceTime.toString(), "localtime" to TrueTime.getTrueTime(), "phonetime" to Date().time.toString())
            )
        }
        // A timeout leaves serviceTime at 0 and a failure reports errorServiceTime (-1), so both
        // fall back to the local value.
        return if (serviceTime > 0) serviceTime.toString() else local.toString()
    }

    /**
     * Takes a server time obtained elsewhere and marks it trusted, so later getTrueTime calls skip
     * the phone-clock check.
     */
    fun adjustTime(time: Long) {
        lastUpdateStatus = true
        val serviectime = "$time"
        TrueTime.updateTrueTime(serviectime)
        FlyEye.sendProbeAsync {
            TrueTimeProbe(
                "init",
                mapOf("serviectime" to serviectime, "localtime" to TrueTime.getTrueTime(), "phonetime" to Date().time.toString())
            )
        }
    }

    private fun syncServiceTime2(delegate: ServiceTimeDelegate) {
        Dispatcher.thread {
            try {
                // The request goes through taskGroup, which onBackground and suspend cancel.
                // Anything thrown here ends up in the catch below.
                val res = taskGroup.request(BizServiceTask::class) {
                    it.getBizURIRequest2("/api/teapi/offline/servertime")
                }

                val respData = res.getRespData()
                // Only a Long payload counts as a time. Any other type, or null, becomes an empty
                // string and takes the failure branch.
                val serviectime = if (respData is Long) {
                    respData.toString()
                } else {
                    ""
                }

                if (TextUtils.isEmpty(serviectime) == true) {
                    FlyEye.sendProbeAsync {
                        TrueTimeProbe("trueTime update fail", mapOf("localtime" to TrueTime.getTrueTime(), "phonetime" to Date().time.toString()))
                    }
                    lastUpdateStatus = false
                    delegate.currentServiceTime(errorServiceTime, Exception("返回数据异常"))
                } else {
                    TrueTime.updateTrueTime(serviectime)
                    FlyEye.sendProbeAsync {
                        TrueTimeProbe(
                            "trueTime update success",
                            mapOf("serviectime" to serviectime, "localtime" to TrueTime.getTrueTime(), "phonetime" to Date().time.toString())
                        )
                    }
                    lastUpdateStatus = true
                    // serviectime came from a Long, so toLong cannot fail here.
                    delegate.currentServiceTime(serviectime.toLong(), null)
                }
            } catch (e: Exception) {
                FlyEye.sendProbeAsync {
                    TrueTimeProbe(
                        "trueTime update exception",
                        mapOf("localtime" to TrueTime.getTrueTime(), "phonetime" to Date().time.toString())
                    )
                }
                lastUpdateStatus = false
                delegate.currentServiceTime(errorServiceTime, e)
            }
        }
    }

    /**
     * The callback is posted to the main thread. With a null delegate, the fetch still updates
     * TrueTime and lastUpdateStatus, but no caller is told.
     */
    fun syncServiceTime(delegate: ServiceTimeDelegate? = null) {
        syncServiceTime2(object : ServiceTimeDelegate {
            override fun currentServiceTime(time: Long, e: java.lang.Exception?) {
                if (delegate != null) {
                    Dispatcher.main {
                        delegate.currentServiceTime(time, e)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * This is the time passed to delegates on failure. Being negative, it fails getTrueTime's
         * positive check.
         */
        const val errorServiceTime = -1L
    }
}
