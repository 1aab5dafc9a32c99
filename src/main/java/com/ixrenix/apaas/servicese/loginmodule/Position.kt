/*
 * Turns server JSON into immutable position records that keep the source object next to the three
 * fields read from it.
 */
package com.ixrenix.apaas.servicese.loginmodule

import org.json.JSONArray
import org.json.JSONObject

class Position(val rawValue: JSONObject,
               val positionID: String,
               val positionName: String,
               val orgName: String) {

    companion object {
        fun fromJSON(json: JSONObject): Position {
            // A missing key makes get throw, and a non-string value such as JSON null fails the
            // cast, so one bad field rejects the whole position.
            val positionID = json.get("positionid") as String
            val positionName = json.get("positionname") as String
            val orgName = json.get("orgname") as String

            return Position(json, positionID, positionName, orgName)
        }

        fun arrayFromJSON(json: JSONArray): Array<Position> {
            val result = mutableListOf<Position>()

            // When the array is empty, 0..-1 is an empty range and an empty array comes back;
            // every element must be a JSON object.
            for (i in 0..(json.length() - 1)) {
                result.add(Position.fromJSON(json.get(i) as JSONObject))
            }

            return result.toTypedArray()
        }
    }

}
