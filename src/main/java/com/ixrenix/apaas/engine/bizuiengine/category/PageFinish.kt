/*
 * Page-closing helpers on FormPage2: each builds a FinishAction and exits at once, or, while an
 * event is running, defers the exit through executeEvent as a FinishEventContext.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.engine.bizuiengine.action.FinishAction
import com.ixrenix.apaas.engine.bizuiengine.action.FinishEventContext
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.persistence.UIForm

private fun FormPage2.finish(finishAction: FinishAction) {
    if (this.eventHandler.isRunning) {
        executeEvent(FinishEventContext(finishAction), null)
    } else {
        finishAction.exit()
    }
}

/**
 * 页面关闭
 */
fun FormPage2.finish(pageCode: String? = null) {
    this.finish(FinishAction.Builder.finish(pageCode))
}

fun FormPage2.finishCount(count: Int) {
    this.finish(FinishAction.Builder.finishCount(count))
}

fun FormPage2.finishToPageCode(pageCode: String) {
    this.finish(FinishAction.Builder.finishToPageCode(pageCode))
}

/**
 * The page name is resolved to a code; an empty code falls back to finish() with a null page code.
 */
fun FormPage2.finishToPageName(pageName: String) {
    val pageCode = UIForm.getPageCode(pageName)
    if (pageCode.isEmpty()) {
        this.finish()
    } else {
        this.finish(FinishAction.Builder.finishToPageCode(pageCode))
    }
}
