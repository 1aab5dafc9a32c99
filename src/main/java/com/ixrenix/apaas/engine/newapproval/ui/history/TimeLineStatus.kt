/*
 * The outcome the adapter derives from each trace's choice and passes to its detail view.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

class TimeLineStatus {

    enum class NotiStatus {
        POSITIVE,
        NEGATIVE
    }
}
