package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation

/** A way to leave pages of the page stack. */
abstract class FinishAction {
    abstract fun exit()

    object Builder {
        /** Finish the page with this code (the top page when null or empty). */
        fun finish(pageCode: String? = null): FinishAction = FinishPage(pageCode)

        /** Finish the top [count] pages. */
        fun finishCount(count: Int): FinishAction = object : FinishAction() {
            override fun exit() {
                FormPageNavigation.finishPageCount(count)
            }
        }

        /** Finish the pages above the page with this code. */
        fun finishToPageCode(pageCode: String): FinishAction = object : FinishAction() {
            override fun exit() {
                FormPageNavigation.finishToPage(pageCode)
            }
        }
    }
}
