package com.ixrenix.apaas.engine.persistence.bizlogic

import com.google.gson.JsonObject

/** One property of a model logic's input or output object. */
class PropertyModel(jsonObject: JsonObject) {
    var name: String? = null
    var dataType: String? = null

    init {
        try {
            this.name = jsonObject["name"]?.asString
            this.dataType = jsonObject["datatype"]?.asString
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
}
