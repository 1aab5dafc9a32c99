/*
 * Parses a tenant JSON object into a Tenant holding its product version list and its cloud service
 * configuration, and turns those back into plain maps for callers. Tenant.fromJSON hands the
 * nested array to ProductVersion.arrayFromJSON and the "cloudserv" object to CloudServ.fromJSON.
 * CloudServ splits storage entries from API endpoints, and only "storage" is required. An empty
 * cloudserv object is swapped for built-in defaults. The original JSON stays in rawValue and is
 * never updated.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject

class Tenant(val rawValue: JSONObject,
             val code: String,
             val name: String,
             val accountCode: String,
             val productVersions: Array<ProductVersion>,
             val cloudServ: CloudServ) {

    /**
     * Like Position, every field is required and read with a hard String cast, so a missing or
     * mistyped field throws.
     */
    class ProductVersion(val rawValue: JSONObject,
                         val code: String,
                         val name: String,
                         val productCode: String) {

        companion object {
            fun fromJSON(json: JSONObject): ProductVersion {
                val code = json.get("code") as String
                val name = json.get("name") as String
                val productCode = json.get("productcode") as String

                return ProductVersion(json, code, name, productCode)
            }

            fun arrayFromJSON(json: JSONArray): Array<ProductVersion> {
                val result = mutableListOf<ProductVersion>()

                for (i in 0..(json.length() - 1)) {
                    result.add(ProductVersion.fromJSON(json.get(i) as JSONObject))
                }

                return result.toTypedArray()
            }
        }
    }

    /**
     * The plain storage entry is always present; the other three storage tiers and the four
     * endpoints are null when their key is absent.
     */
    class CloudServ(val storage: Storage,
                    val storage1y: Storage?,
                    val storage3m: Storage?,
                    val storage1d: Storage?,
                    val bizAPI: EndPoint?,
                    val message: EndPoint?,
                    val offline: EndPoint?,
                    val report: EndPoint?) {

        /**
         * All four fields are read when the object is built, so parsing costs nothing later and a
         * bad entry fails at construction.
         */
        open class Storage(val rawValue: JSONObject) {

            /**
             * The safe cast turns a non-string value into "", but get still throws when the key is
             * missing, so all four keys must be present.
             */
            val provider: String = (rawValue.get("provider") as? String) ?: ""
            val storageendpoint: String = (rawValue.get("storageendpoint") as? String) ?: ""
            val storagebucket: String = (rawValue.get("storagebucket") as? String) ?: ""
            val storageurl: String = (rawValue.get("storageurl") as? String) ?: ""

            companion object {
                fun fromJSON(json: JSONObject): Storage {
                    return Storage(json)
                }
            }

            fun toMap(): Map<*, *> {
                return mapOf(
                        "provider" to provider,
                        "storageendpoint" to storageendpoint,
                        "storagebucket" to storagebucket,
                        "storageurl" to storageurl
                )
            }
        }

        /**
         * Unlike Storage, this keeps only the parsed strings and not the source JSON.
         */
        class EndPoint(val endpoint: String, val version: String) {
            companion object {
                fun fromJSON(json: JSONObject): EndPoint {
                    val endpoint = (json.get("endpoint") as? String) ?: ""
                    // The version is optional, checked with has, so an absent key gives "". A
                    // present but non-string value still fails the hard cast.
                    val version = if (json.has("version")) json.get("version") as String else ""

                    return EndPoint(endpoint, version)
                }
            }

            fun toMap(): Map<*, *> {
                val result = mutableMapOf<String, String>(
                        "endpoint" to endpoint
                )

                if (!TextUtils.isEmpty(version)) {
                    result["version"] = version
                }

                return result
            }
        }

        companion object {
            fun fromJSON(json: JSONObject): CloudServ {
                // Any key at all sends parsing down this branch, where "storage" must exist or get
                // throws. Only a completely empty object falls back to the defaults below.
                if (json.keys().hasNext()){
                    json.has("storage")
                    // The argument order must match the constructor: storage, 1y, 3m, 1d, then
                    // bizapi, message, offline, report.
                    return CloudServ(
                            Storage.fromJSON(json.get("storage") as JSONObject),
                            if (json.has("storage-1y")) Storage.fromJSON(json.get("storage-1y") as JSONObject) else null,
                            if (json.has("storage-3m")) Storage.fromJSON(json.get("storage-3m") as JSONObject) else null,
                            if (json.has("storage-1d")) Storage.fromJSON(json.get("storage-1d") as JSONObject) else null,
                            if (json.has("bizapi")) EndPoint.fromJSON(json.get("bizapi") as JSONObject) else null,
                            if (json.has("message")) EndPoint.fromJSON(json.get("message") as JSONObject) else null,
                            if (json.has("offline")) EndPoint.fromJSON(json.get("offline") as JSONObject) else null,
                            if (json.has("report")) EndPoint.fromJSON(json.get("report") as JSONObject) else null
                    )
                }else{
                    // Placeholder values used when no cloud service config is given
                    return Tenant.CloudServ.fromJSON(JSONObject("""
            {
                "storage-1y": {
                    "provider": "unknow",
                    "storageendpoint": "",
                    "storagebucket": "",
                    "storageurl": ""
                },
                "storage-3m": {
                    "provider": "unkown",
                    "storageendpoint": "",
                    "storagebucket": "",
                    "storageurl": ""
                },
                "storage": {
                    "provider": "unkown",
                    "storageendpoint": "",
                    "storagebucket": "",
                    "storageurl": ""
                },
                "bizapi": {
                    "endpoint": "",
                    "version": "unkown"
                },
                "message": {
                    "endpoint": ""
                },
                "storage-1d": {
                    "provider": "unkown",
                    "storageendpoint": "",
                    "storagebucket": "",
                    "storageurl": ""
                }
            }
        """))
                }
            }
        }
    }

    /**
     * Tenant.fromJSON requires all five keys. "productversionlist" must be an array and
     * "cloudserv" an object, or the casts throw.
     */
    companion object {
        fun fromJSON(json: JSONObject): Tenant {
            val code = json.get("code") as String
            val name = json.get("name") as String
            val accountCode = json.get("accountcode") as String
            val productVersionsArray = json.get("productversionlist") as JSONArray
            val cloudservJSON = json.get("cloudserv") as JSONObject

            return Tenant(
                    json,
                    code,
                    name,
                    accountCode,
                    ProductVersion.arrayFromJSON(productVersionsArray),
                    CloudServ.fromJSON(cloudservJSON)
            )
        }

        /**
         * This works the same way as Position.arrayFromJSON: an empty array yields an empty
         * result, and one malformed tenant aborts the whole call.
         */
        fun arrayFromJSON(json: JSONArray): Array<Tenant> {
            val result = mutableListOf<Tenant>()

            for (i in 0..(json.length() - 1)) {
                result.add(Tenant.fromJSON(json.get(i) as JSONObject))
            }

            return result.toTypedArray()
        }
    }

    /**
     * The array is rebuilt on each read. Its keys use "productCode" in camel case, unlike the
     * JSON's "productcode".
     */
    val productVersionsArray: Array<Map<*, *>> get() {
        val result = mutableListOf<Map<*, *>>()

        productVersions.forEach { result.add(mapOf("code" to it.code, "name" to it.name, "productCode" to it.productCode)) }

        return result.toTypedArray()
    }

    /**
     * Returns a new Tenant instead of changing this one. rawValue is passed through unchanged, so
     * it still holds the JSON's original product version list.
     */
    fun modifyProductVersion(newProductVersions: Array<ProductVersion>): Tenant =
        Tenant(rawValue, code, name, accountCode, newProductVersions, cloudServ)

    /**
     * All eight keys are always present. An absent optional entry maps to an empty map instead of
     * null, so "offline" and "report" come back empty for the built-in defaults.
     */
    val cloudServMap: Map<*, *> get() {
        return mapOf(
            "bizapi" to (cloudServ.bizAPI?.toMap() ?: mapOf<Any, Any>()),
            "message" to (cloudServ.message?.toMap() ?: mapOf<Any, Any>()),
            "offline" to (cloudServ.offline?.toMap() ?: mapOf<Any, Any>()),
            "report" to (cloudServ.report?.toMap() ?: mapOf<Any, Any>()),
            "storage" to cloudServ.storage.toMap(),
            "storage-1d" to (cloudServ.storage1d?.toMap() ?: mapOf<Any, Any>()),
            "storage-1y" to (cloudServ.storage1y?.toMap() ?: mapOf<Any, Any>()),
            "storage-3m" to (cloudServ.storage3m?.toMap() ?: mapOf<Any, Any>())
        )
    }
}
