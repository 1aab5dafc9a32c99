/*
 * Drives periodic token refresh with one shared Timer that fires every five minutes and runs
 * RefreshToken on a background thread. resume opens the timer after 300 seconds and listens for
 * foreground and background events; foreground restarts it with no delay if logged in, and
 * background stops it and cancels requests.
 */
package com.ixrenix.apaas.servicese.refreshtoken

import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GlobalObservable
import java.util.Timer
import java.util.TimerTask

class AutoRefreshToken {
    companion object {

        /**
         * At most one timer exists; openTimer ignores calls while one is set, so a foreground
         * event arriving while it already runs keeps the old schedule.
         */
        private var timer: Timer? = null
        private val taskGroup = BizTaskGroup()

        private fun addObserver() {
            GlobalObservable.addObserver(this, "onForeground") { e ->
                if (BizContext.isLogined()) {
                    this.taskGroup.reset()
                    openTimer(0)
                }
            }
            GlobalObservable.addObserver(this, "onBackground") { e ->
                closeTimer()
                this.taskGroup.cancelAll()
            }
        }

        private fun deleteObserver() {
            GlobalObservable.deleteObserver(this)
        }

        /**
         * Delay is in seconds and the period is fixed, e.g. delaySecond 300 gives a first run
         * after 300000 ms and then every 300000 ms.
         */
        internal fun openTimer(delaySecond: Long) {
            if (timer != null) {
                return
            }
            val _timer = Timer()
            timer = _timer
            _timer.schedule(object : TimerTask() {
                override fun run() {
                    Dispatcher.thread {
                        try {
                            taskGroup.request(RefreshToken::class) { instance -> instance.refreshToken() }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }, 1000 * delaySecond, 1000 * 60 * 5)
        }

        internal fun closeTimer() {
            timer?.cancel()
            timer = null
        }

        //恢复刷新token操作 300秒后启动
        fun resume() {
            this.taskGroup.reset()
            addObserver()
            openTimer(300)
        }

        //暂停刷新token操作
        fun `suspend`() {
            closeTimer()
            deleteObserver()
            this.taskGroup.cancelAll()
        }
    }
}
