/*
 * Holds one lazily created engine instance. Its setAppCamera saves the app camera switch as "1" or
 * "0" under key "enable_appcamera" in the "default" store.
 */
package com.ixrenix.apaas.engine.core

import com.ixrenix.apaas.utils.SPHelper

class QuaroraEngineCore {
    companion object {

        private val TAG = QuaroraEngineCore::class.java.simpleName

        @JvmStatic
        val instance: QuaroraEngineCore
            get() = SingletonHolder.INSTANCE
    }

    fun setAppCamera(appCamera: Boolean) {
        SPHelper.putString("default", "enable_appcamera", if (appCamera) "1" else "0")
    }

    private object SingletonHolder {
        val INSTANCE = QuaroraEngineCore()
    }
}
