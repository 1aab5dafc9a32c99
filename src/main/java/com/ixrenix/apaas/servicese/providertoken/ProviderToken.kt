/*
 * Holds one provider credential set built from a server JSON object, with expiration kept as the
 * raw string.
 */
package com.ixrenix.apaas.servicese.providertoken

import com.google.gson.JsonObject

class ProviderToken(
    val accessKeySecret: String,
    val securityToken: String,
    val accesskeyID: String,
    val expiration: String
) {
    companion object {
        /**
         * Gson's get returns null for an absent key, so a missing field makes this throw instead
         * of building a partial token.
         */
        fun fromJSON(json: JsonObject): ProviderToken {
            return ProviderToken(
                json.get("accesskeysecret").asString,
                json.get("securitytoken").asString,
                json.get("accesskeyid").asString,
                json.get("expiration").asString
            )
        }
    }
}
