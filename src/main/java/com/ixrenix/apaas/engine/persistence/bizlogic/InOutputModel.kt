/*
 * Copies the fields of one input or output JSON entry into nullable properties and builds a
 * PropertyModel for each object in its properties array.
 */
package com.ixrenix.apaas.engine.persistence.bizlogic

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class InOutputModel(jsonObject: JsonObject) {

    var name : String?= null
    var objectCode : String?= null
    var objectName : String?= null
    var dataType : String?= null
    var markType: String?= null
    var properties = mutableListOf<PropertyModel>()

    init {
        try {
            // A missing key gives null, but a JSON null value makes asString throw; the catch
            // below then prints it, and the remaining fields keep their defaults.
            this.name = jsonObject["name"]?.asString
            this.objectCode = jsonObject["objectcode"]?.asString
            this.objectName = jsonObject["objectname"]?.asString
            this.dataType = jsonObject["datatype"]?.asString
            this.markType = jsonObject["marktype"]?.asString

            val propertiesJsonArray: JsonArray? = jsonObject["properties"]?.asJsonArray
            if (propertiesJsonArray != null) {
                for (item in propertiesJsonArray) {
                    // Items that are not JSON objects are skipped through continue rather than
                    // aborting the loop.
                    val propertyModel = PropertyModel(item as? JsonObject ?: continue)
                    properties.add(propertyModel)
                }
            }

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
}
