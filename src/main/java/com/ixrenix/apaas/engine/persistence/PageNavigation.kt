/*
 * Reads page navigation data from the engine's pageNavigationManager and never throws: a missing
 * engine or an exception from the manager yields an empty home key or an empty list, and any
 * exception is printed.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel

/**
*
* 页面导航寻址
*/
internal object PageNavigation {

    fun getHomeKey(): String {
        val engine = EnginePersistence.enginePersistence?:return ""
        try {
            return engine.pageNavigationManager.homeKey
        }catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    @JvmOverloads
    fun getNavigationNode(keys: Array<String>, isGroup: Boolean = false): List<PageNavigationModel> {
        val engine = EnginePersistence.enginePersistence
        try {
            return if (engine == null) ArrayList()
            else engine.pageNavigationManager.getNavigationNode(keys, isGroup)
        }catch (e: Exception) {
            e.printStackTrace()
        }

        return ArrayList()
    }

    /**
     * This follows the same fallback rules as the array overload, but the manager resolves a
     * single keyPath string.
     */
    fun getNavigationNode(keyPath: String): List<PageNavigationModel> {
        val engine = EnginePersistence.enginePersistence
        try {
            return if (engine == null) ArrayList()
            else engine.pageNavigationManager.getNavigationNode(keyPath)
        }catch (e: Exception) {
            e.printStackTrace()
        }

        return ArrayList()
    }

}
