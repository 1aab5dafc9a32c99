/*
 * Caches the kx_sys_config table as a per-user JSON file and reads it back as rows of column/value
 * strings. syncConfig writes every row of the table to userconfig.json in a directory named by the
 * current user's unique ID. loadUserConfig later parses that file, for the current user or for an
 * account's last login, into a UserConfig whose lookup methods search rows by their syskey column.
 * Errors are swallowed in both directions: syncConfig prints them, and loadUserConfig reports them
 * to a FlyEye probe and returns an empty config.
 */
package com.ixrenix.apaas.android.login.userlogin.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.jsonparser.JSONParser
import java.io.File
import java.io.FileInputStream
import org.json.JSONObject

class UserConfig(private val userConfig: List<Map<String, String>>) {

    companion object load {
         fun syncConfig() {
            try {
                val config =
                    OfflineData.execSelectSQL("select * from kx_sys_config")

                val array = JsonArray()
                config.forEach {
                    val obj = JsonObject()
                    // Copies every column of the row into a JSON property of the same name.
                    it.keys.forEach { key ->
                        obj.addProperty(key, it[key])
                    }
                    array.add(obj)
                }
                val str = array.toString()
                // Overwrites the file under the current UserInfo.userUniqueID, so the ID must
                // already belong to the logged-in user when this runs.
                FileUtil.writeFile(
                    appFilesDirPath().appendPathComponets(UserInfo.userUniqueID, "userconfig.json"
                    ), str
                )
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }

        /**
         * Lets Java callers omit the account argument.
         */
        @JvmOverloads
        fun loadUserConfig(account: String? = null): UserConfig {
            return try {
                // A null or empty account uses the current user's ID; otherwise the directory name
                // is built from the last login as id-positionid, e.g. id 42 and positionid 7 give
                // 42-7.
                val userUniqueID = if (account.isNullOrEmpty()) {
                    UserInfo.userUniqueID
                } else {
                    val userInfo = UserInfoDB.getLastLoginInfo(account)
                    // Always reports the looked-up login info to the probe, then derives the ID
                    try {
                        throw Exception("UserConfig:lastLoginInfo: $userInfo")
                    } catch (e: Exception) {
                        addLog(e.message ?: "")
                        // The ID is built inside the catch block, so a missing positionid or
                        // malformed choicePositionStr throws JSONException out to the outer catch
                        // and yields an empty config.
                        String.format(
                            "%s-%s", userInfo.id, JSONObject(userInfo.choicePositionStr)["positionid"]
                        )
                    }
                }
                val path =
                    appFilesDirPath().appendPathComponets(userUniqueID, "userconfig.json")
                // A missing file throws here, which also ends in an empty config.
                val inputStream = FileInputStream(File(path))
                val json = JSONParser.parse(inputStream)

                // A parsed value that is not a list, such as a JSON object, gives an empty config;
                // the cast is unchecked, so row contents are not verified.
                val config = json as? List<Map<String, String>> ?: emptyList()
                UserConfig(config)
            } catch (e: Exception) {
                addLog(e.message ?: "")
                println(e)
                UserConfig(emptyList())
            }
        }

        /**
         * Sends the message to FlyEye as a custom probe tagged photowatermark; used both for the
         * lookup trace and for load failures.
         */
        fun addLog(message: String) {
            val map = mapOf("message" to message)
            FlyEye.sendProbe {
                CustomProbe("photowatermark", map)
            }
        }
    }

    /**
     * True when no rows were loaded, which includes every load failure.
     */
    fun isEmpty(): Boolean {
        return userConfig.isEmpty()
    }

    /**
     * Returns copies of every row whose syskey equals key, in file order; rows without a syskey
     * are skipped and null column values become empty strings.
     */
    fun stringsForKey(key: String): List<Map<String, String>> {
        val datas = mutableListOf<Map<String, String>>()
        userConfig.forEach {
            val syskey = it["syskey"]
            if (syskey.isNullOrEmpty()) return@forEach
            if (syskey == key) {
                val map = mutableMapOf<String, String>()
                it.keys.forEach { k ->
                    map[k] = it[k] ?: ""
                }
                datas.add(map)
            }
        }
        return datas
    }

    /**
     * Returns sysvalue of the first matching row, or an empty string when no row matches or
     * sysvalue is missing; an empty key never matches because empty syskeys are skipped.
     */
    fun stringForKey(key: String): String {
        var value = ""
        for (dic in userConfig) {
            val syskey = dic["syskey"]
            if (syskey.isNullOrEmpty()) continue
            if (syskey == key) {
                value = dic["sysvalue"] ?: ""
                break
            }
        }
        return value
    }

    fun longForKey(key: String): Long {
        // Missing or non-numeric values give 0, e.g. "15" gives 15 and "abc" gives 0.
        return stringForKey(key).toLongOrNull() ?: 0L
    }
}
