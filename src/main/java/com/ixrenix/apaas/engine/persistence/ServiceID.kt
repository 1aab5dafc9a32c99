/*
 * Hands out IDs from the engine's serviceIDManager, falling back to a random Long when no engine
 * is set, and getLongID reuses getID and parses its result.
 */
package com.ixrenix.apaas.engine.persistence

import android.util.Log
import java.util.Random

/**
*
* ID生成服务
*/
internal object ServiceID {

    fun getID(): String {
        val engine = EnginePersistence.enginePersistence
        if (engine == null) {
            Log.e("ServiceID", "return an random ID")
            return Random().nextLong().toString()
        }else {
            return engine.serviceIDManager.universalUniqueId
        }
    }

    fun getLongID(): Long {
        try {
            // A fallback ID from getID always parses back to a Long, so only an engine ID that is
            // not a decimal long reaches the catch and is replaced by a fresh random value.
            return getID().toLong()
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return Random().nextLong()
    }

}
