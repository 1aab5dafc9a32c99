package com.ixrenix.apaas.widget.view.memberpicker

import com.google.gson.JsonObject
import com.google.gson.JsonParser

object MemberPickerUtil {
    /**
     * The display setting ({"jobnumber":"1",...}) as JSON; null when it is empty or not an object.
     */
    fun convertToJsonObject(displaySetting: String?): JsonObject? {
        if (displaySetting.isNullOrEmpty()) return null
        return try {
            JsonParser.parseString(displaySetting).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        }
    }
}
