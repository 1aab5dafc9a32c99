/*
 * Registers `LightFormActivity` with `NativeActivityRegister` under the key "lightform".
 */
package com.ixrenix.apaas.android.lightform

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister

object LightFormRegister {

    fun register() {
        NativeActivityRegister.register("lightform", LightFormActivity::class.java)
    }
}
