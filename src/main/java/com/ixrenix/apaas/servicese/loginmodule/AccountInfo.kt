/*
 * Models a signed-in account built from a login JSON object. fromJSON reads lowercase keys into
 * typed properties. Scalar values that are not strings become empty strings, and array values that
 * are not JSONArrays become empty arrays. The photo string is parsed as a JSON array and reduced
 * to one source/datetime pair, and positions are handed to Position.arrayFromJSON. The original
 * object stays available in rawValue, and hadMutliPosition reuses the same positions parsing
 * without building a whole account.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * All properties are non-null; the string ones hold an empty string rather than null when fromJSON
 * meets a non-string value.
 */
class AccountInfo(
    public val rawValue: JSONObject,
    public val accountCode: String,
    public val userName1: String,
    public val userName2: String,
    public val userName3: String,
    public val phoneNumber: String,
    public val email: String,
    public val jobNumber: String,
    public val tenantName: String,
    public val userInfoID: String,
    public val userInfoName: String,
    public val photo: Pair<String, String>,
    public val orgName: String,
    public val orgCode: String,
    public val positionID: String,
    public val positionName: String,
    public val categoryCode: String,
    public val mbCode: String,
    public val orgStructTypeID: String,
    public val codePath: String,
    public val isLeafOrg: String,
    public val tenantCode: String,
    public val productCode: String,
    public val productVersionCode: String,
    public val roleCodes: Array<String>,
    public val functionCodes: Array<String>,
    public val positions: Array<Position>,
    public val token: String,
    public val refPositionID: String,
    public val refPositionName: String,
    public val appCode: String,
    public val appCodes: Array<String>,
    public val subPdCodes: Array<String>,
) {
    companion object {
        public fun fromJSON(json: JSONObject): AccountInfo {
            // Casts each element to String, so a number or JSON null inside the array throws
            // ClassCastException rather than being skipped or converted.
            fun toStringArray(array: JSONArray): Array<String> {
                val list = ArrayList<String>()
                for (i in 0 until array.length()) {
                    list.add(array.get(i) as String)
                }
                return list.toTypedArray()
            }

            // Takes the first source/datetime entry of the photo JSON array, or an empty pair.
            fun toPair(s: String): Pair<String, String> {
                val parts = ArrayList<Pair<String, String>>()
                if (s.isNotEmpty()) {
                    try {
                        // Gson parses the text as an array of objects. Any exception is swallowed:
                        // invalid JSON, an element that is not an object, or a missing or non-text
                        // source or datetime. Pairs added before the failure are kept.
                        val array = Gson().fromJson(s, JsonArray::class.java)
                        array.forEach {
                            val item = it as JsonObject
                            item["source"]
                            val source = item["source"].asString
                            item["datetime"]
                            val datetime = item["datetime"].asString
                            parts.add(Pair(source, datetime))
                        }
                    } catch (ignore: Exception) {
                    }
                }
                // Only the first entry is kept. For
                // [{"source":"a.png","datetime":"d1"},{"source":"b.png","datetime":"d2"}] the
                // result is ("a.png", "d1"). An empty input, or a first entry that fails to parse,
                // gives ("", "").
                return if (parts.isNotEmpty()) {
                    parts[0]
                } else {
                    Pair("", "")
                }
            }

            // accountcode is the one key cast strictly, so a non-string value there throws
            // ClassCastException and no account is built. Every other key falls back to an empty
            // string or an empty array.
            return AccountInfo(
                rawValue = json,
                accountCode = json["accountcode"] as String,
                userName1 = json["username1"] as? String ?: "",
                userName2 = json["username2"] as? String ?: "",
                userName3 = json["username3"] as? String ?: "",
                phoneNumber = json["phonenumber"] as? String ?: "",
                email = json["email"] as? String ?: "",
                jobNumber = json["jobnumber"] as? String ?: "",
                tenantName = json["tenantname"] as? String ?: "",
                userInfoID = json["userinfoid"] as? String ?: "",
                userInfoName = json["userinfoname"] as? String ?: "",
                photo = toPair(json["photo"] as? String ?: ""),
                orgName = json["orgname"] as? String ?: "",
                orgCode = json["orgcode"] as? String ?: "",
                positionID = json["positionid"] as? String ?: "",
                positionName = json["positionname"] as? String ?: "",
                categoryCode = json["categorycode"] as? String ?: "",
                mbCode = json["mbcode"] as? String ?: "",
                orgStructTypeID = json["orgstructtypeid"] as? String ?: "",
                codePath = json["codepath"] as? String ?: "",
                isLeafOrg = json["isleaforg"] as? String ?: "",
                tenantCode = json["tenantcode"] as? String ?: "",
                productCode = json["productcode"] as? String ?: "",
                productVersionCode = json["productversioncode"] as? String ?: "",
                roleCodes = toStringArray(json["rolecodes"] as? JSONArray ?: JSONArray()),
                functionCodes = toStringArray(json["functioncodes"] as? JSONArray ?: JSONArray()),
                positions = Position.arrayFromJSON(json["positions"] as? JSONArray ?: JSONArray()),
                token = json["token"] as? String ?: "",
                refPositionID = json["refpositionid"] as? String ?: "",
                refPositionName = json["refpositionname"] as? String ?: "",
                appCode = json["appcode"] as? String ?: "",
                appCodes = toStringArray(json["appcodes"] as? JSONArray ?: JSONArray()),
                subPdCodes = toStringArray(json["subpdcodes"] as? JSONArray ?: JSONArray())
            )
        }

        /**
         * Reads only the positions entry with the same empty-array fallback as fromJSON, so
         * callers can get positions without needing a string accountcode.
         */
        public fun hadMutliPosition(json: JSONObject): Array<Position> {
            return Position.arrayFromJSON(json["positions"] as? JSONArray ?: JSONArray())
        }
    }
}
