/*
 * Holds one offline object index and a mutable status that starts as WAITING. Each is-property
 * tests status against a single Status value, so exactly one of them is true at any time.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex

class OfflineTask(val index: OfflineObjectIndex) {
    var status: Status = Status.WAITING
    val isCanceled
        get() = status == Status.CANCELED
    val isWorking
        get() = status == Status.WORKING
    val isWaiting
        get() = status == Status.WAITING
    val isSuccess
        get() = status == Status.SUCCESS
    val isFail
        get() = status == Status.FAIL

    enum class Status { WAITING, WORKING, CANCELED, SUCCESS, FAIL }
}
