/*
 * Holds one model logic definition, parsing confJSON in the constructor into the UI logic script
 * and a list of input models that findInputModel searches by name.
 */
package com.ixrenix.apaas.engine.persistence.bizlogic

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class BizLogicModel(val modelLogicCode:String, val modelCode:String,val modelLogicName:String,val confJSON:String) {

    lateinit var uiLogicScript: String
        private set

    val input = mutableListOf<InOutputModel>()

    init {
        // Parse failures are printed and swallowed, so construction does not throw; if parsing
        // fails before uiLogicScript is set, reading it throws later, and a later failure keeps
        // the inputs added so far.
        try {
            val jsonObj = JsonParser.parseString(confJSON) as JsonObject
            uiLogicScript = jsonObj.get("uilogicscript").asString

            val inputJsonArray = jsonObj.get("input").asJsonArray
            for (inputItem in inputJsonArray) {
                // Entries that are not JSON objects are skipped.
                if (inputItem !is JsonObject) {
                    continue
                }

                val model = InOutputModel(inputItem)
                input.add(model)
            }

        } catch (ex: Exception) {
           ex.printStackTrace()
        }
    }

    fun findInputModel(name: String?): InOutputModel? {
        name ?: return null
        // Returns the first input whose name matches; a null name returns null.
        for (it in input) {
            if (name == it.name) {
                return it
            }
        }
        return null
    }
}
