/*
 * Gives access to the engine's uiFormManager. refreshUIForm runs on Dispatcher.thread and reports
 * its result on Dispatcher.main, while the lookups run synchronously and return "" or null when
 * there is no engine.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.uiform.PageIndex
import com.ixrenix.apaas.utils.Dispatcher

/**
*
* 界面模板
*/
internal object UIForm {

    fun refreshUIForm(refreshFinished: (Exception?)->Unit) {
        // With no engine the callback is never invoked, so callers cannot rely on it to end a
        // waiting state.
        val engine = EnginePersistence.enginePersistence?:return

        Dispatcher.thread {
            try {
                engine.uiFormManager.refreshUIForm()
                // refreshFinished(null) is posted only after refreshUIForm returns normally; if it
                // throws, the exception is posted instead.
                Dispatcher.main { refreshFinished(null) }
            }catch (e: Exception) {
                Dispatcher.main { refreshFinished(e) }
            }
        }

    }

    fun getPageCode(title: String): String {
        val engine = EnginePersistence.enginePersistence?:return ""
        return engine.uiFormManager.getPageCode(title)
    }

    fun getPageIndex(pageCode: String): PageIndex? {
        val engine = EnginePersistence.enginePersistence?:return null
        return engine.uiFormManager.getPageIndex(pageCode)
    }

}
