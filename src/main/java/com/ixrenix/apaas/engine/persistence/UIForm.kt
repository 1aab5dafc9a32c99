package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.uiform.PageIndex
import com.ixrenix.apaas.utils.Dispatcher

/**
*
* 界面模板
*/
internal object UIForm {

    fun refreshUIForm(refreshFinished: (Exception?)->Unit) {
        // With no engine this returns without ever calling refreshFinished.
        val uiForm = EnginePersistence.enginePersistence?:return

        Dispatcher.thread {
            try {
                uiForm.uiFormManager.refreshUIForm()
                // refreshFinished is always called on the main thread, with null on success.
                Dispatcher.main { refreshFinished(null) }
            }catch (e: Exception) {
                Dispatcher.main { refreshFinished(e) }
            }
        }

    }

    fun getPageCode(title: String): String {
        // With no engine this returns "" here and null in getPageIndex.
        val uiForm = EnginePersistence.enginePersistence?:return ""
        return uiForm.uiFormManager.getPageCode(title)
    }

    fun getPageIndex(pageCode: String): PageIndex? {
        val uiForm = EnginePersistence.enginePersistence?:return null
        return uiForm.uiFormManager.getPageIndex(pageCode)
    }

}
