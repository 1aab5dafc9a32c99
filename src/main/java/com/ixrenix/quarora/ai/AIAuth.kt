/*
 * Sets up an AI detection SDK for the signed-in user from a per-user config file, then registers a
 * web view extension. login drives the flow. loadConfig reads userconfig.json through
 * loadUserConfig, takes two entries out with stringForKey, fills the shared keyword table in
 * AISwitch and initialises the SDK. Only when that succeeds does login request script updates and
 * clear the SDK cache. Loading and parsing errors are printed and turned into a false result
 * instead of propagating.
 */
package com.ixrenix.quarora.ai

import android.text.TextUtils

import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.jsonparser.JSONParser
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister
import com.ixrenix.quarora.aiphoto.webview.AIWebViewExtension

import java.io.File
import java.io.FileInputStream

import net.dalrezo.aidetect.Config
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.update.UpdateJsUtils
import net.dalrezo.aidetect.utils.FileUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AIAuth {
    companion object{
        fun login() {
            // The update check and cache clearing run only once the SDK holds a config. The web
            // view extension below is registered in every case.
            if (loadConfig()) {
                UpdateJsUtils.requestAndUpdates(
                    ApplicationContext.getContext(),
                    TokenStore.token,
                    BizHttpAddress.bizEndpoint + "/api/teapi/account/clientversion/checkclientversion",
                    null
                )
                XwAiSdk.getInstance().clearCache(ApplicationContext.getContext())
            }
            FormInteractiveViewJSRegister.register(AIWebViewExtension::class.java)
        }

        /**
         * Returns true only when both entries are present and the SDK reports a config after init.
         * An unreadable or empty file, a missing entry or any parse error yields false.
         */
        private fun loadConfig(): Boolean {
            try {
                val userUniqueID = UserInfo.getUserUniqueID()
                val userConfig = loadUserConfig(
                    userUniqueID
                )
                // Null means the file could not be read or parsed. An empty list means its top
                // level was not a JSON array.
                if (userConfig == null || userConfig.isEmpty()) {
                    return false
                }
                val aiSwitch = stringForKey(
                    userConfig,
                    "AISwitch"
                )
                val AIAccount =
                    stringForKey(userConfig, "AIAccount")
                // Both entries hold JSON text: AISwitch is an array of switch objects and
                // AIAccount is a single object.
                if (aiSwitch.isEmpty() || AIAccount.isEmpty()) {
                    return false
                }
                val items = ArrayList<AISwitch.Item>()
                val arr = JSONArray(aiSwitch)
                var i = 0
                val len = arr.length()
                while (i < len) {
                    // Each element must be an object with a keywords array. A non-object element
                    // or a missing keywords array throws here, and the outer catch turns that into
                    // false.
                    val itemObj = arr[i] as JSONObject
                    val type = itemObj.optString("type")
                    val switchstatus = itemObj.optString("switchstatus")
                    val keywordsArr = itemObj.optJSONArray("keywords")
                    val keywords: MutableList<String> = ArrayList()
                    var j = 0
                    val kLen = keywordsArr.length()
                    while (j < kLen) {
                        keywords.add(keywordsArr[j] as String)
                        j++
                    }
                    items.add(AISwitch.Item(keywords.toTypedArray(), type!!, switchstatus!!))
                    i++
                }
                // Replaces the whole shared table in one call, so keywords from an earlier login
                // are not kept.
                AISwitch.setItems(items.toTypedArray())
                val aiAccountObj = JSONObject(AIAccount)
                val aiUrl = aiAccountObj.optString("url")
                val aiAccount = aiAccountObj.optString("account")
                val aiAccessKey = aiAccountObj.optString("accessKey")
                val aiUserName = aiAccountObj.optString("username")
                val aiPassword = aiAccountObj.optString("password")
                val userInfo = JSONObject()
                try {
                    userInfo.put("username1", UserInfo.getAccountInfo()?.userName1)
                    userInfo.put("email", UserInfo.getAccountInfo()?.email)
                    userInfo.put("tenantname", UserInfo.getAccountInfo()?.tenantName)
                    userInfo.put("userinfoname", UserInfo.getAccountInfo()?.userInfoName)
                    userInfo.put("positionname", UserInfo.getAccountInfo()?.positionName)
                    // The per-user ai directory is created inside the JSON try. Only JSONException
                    // is handled here, so other failures reach the outer catch.
                    FileUtil.createDirIfNeed(
                        appendPathComponets(
                            appFilesDirPath(),
                            userUniqueID,
                            "ai"
                        )
                    );
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Empty account or accessKey fields fall back to username and password. For
                // example, {"username":"u","password":"p"} initialises with account u and access
                // key p.
                XwAiSdk.getInstance().init(
                    Config.Builder(ApplicationContext.getContext())
                        .account(if (TextUtils.isEmpty(aiAccount)) aiUserName else aiAccount)
                        .accessKey(if (TextUtils.isEmpty(aiAccessKey)) aiPassword else aiAccessKey)
                        .url(aiUrl)
                        .isDebug(true)
                        .userInfo(userInfo.toString())
                        .isUseUpdateJs(true)
                        .isUseOfflineQueue(false)
                        .build()
                )
                return XwAiSdk.getInstance().getConfig() != null
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * Reads <files dir>/<userUniqueID>/userconfig.json. A non-array top level gives an empty
         * list, and any read or parse exception gives null.
         */
        private fun loadUserConfig(userUniqueID: String): List<Map<String, String>>? {
            try {
                val path = appendPathComponets(
                    appFilesDirPath(), userUniqueID, "userconfig.json"
                )
                val inputStream = FileInputStream(File(path))
                val result = JSONParser.parse(inputStream)
                val userConfigs =
                    if (result is MutableList<*>) result as List<Map<String, String>> else null
                return userConfigs ?: emptyList()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Returns the sysvalue of the first entry whose syskey equals key. It returns "" when
         * nothing matches or the value is null, and later duplicates are ignored.
         */
        private fun stringForKey(userConfig: List<Map<String, String>>, key: String): String {
            for (map in userConfig) {
                val syskey = map["syskey"]
                val sysvalue = map["sysvalue"]
                if (!syskey.isNullOrEmpty() && syskey == key) {
                    return sysvalue ?: ""
                }
            }
            return ""
        }
    }
}
