/*
 * Holds one shared skin configuration parsed from JSON, or a default with an empty skin name when
 * no JSON is given; a parse failure keeps the previous config.
 */
package com.ixrenix.apaas.android.login.entlogin.skin

import com.google.gson.Gson

object TempSkinController {

    var config: SkinConfig? = null

    fun init(configStr: String?){
        try {
            config = if (configStr != null){
                Gson().fromJson(configStr, SkinConfig::class.java)
            }else{
                SkinConfig().apply { this.defaultSkin = "" }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Before init has set a config, the null-safe call yields null and toString returns the text
     * "null".
     */
    fun getCurrentSkin():String = config?.defaultSkin.toString()
}
