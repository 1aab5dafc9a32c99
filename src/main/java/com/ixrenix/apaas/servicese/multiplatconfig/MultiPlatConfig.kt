/*
 * Fetches a tenant's environment configuration over HTTP and turns it into a LastLoginEntHistory
 * that is stored through UserInfoDB. The object keeps two pieces of shared state. The first is
 * configIP/configPort, which prefix the config request URL and are loaded from the "entConfig"
 * preferences on first access. The second is BizHttpAddress.bizEndpoint, which
 * refreshMultiPlatConfig sets to the tenant's business address. Callers may call setIPPort before
 * refreshMultiPlatConfig, and the pair is written back to preferences only when a refresh reaches
 * the save step.
 */
package com.ixrenix.apaas.servicese.multiplatconfig

import com.google.gson.Gson
import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.SPHelper

/**
 *  获取平台环境配置和公共配置
 */
object MultiPlatConfig {
    /** 用于区分多环境，仅内部使用 */
    private var configIP = ""
    private var configPort = ""

    init {
        // Runs on first access to the object, so any saved proxy values replace the empty defaults
        // before a request URL is built.
        resetEntConfigFromSP()
    }

    /**
     * 更新用于区分多环境的ip和端口
     *
     * @param ip
     * @param port
     */
    fun setIPPort(ip: String, port: String) {
        // Held only in memory; saveEntConfigToSP persists the pair during the next
        // refreshMultiPlatConfig that gets past parsing, so an ip/port that never yields a valid
        // config is not saved.
        configIP = ip
        configPort = port
    }


    /**
     * 获取平台ip地址配置
     *
     * @param entName 租户信息
     * @return BizNoErrResult
     */
    fun refreshMultiPlatConfig(entName: String): BizNoErrResult {
        // 1. 请求多环境配置
        if (!MultiPlatConfigConst.isEnableMultiPlatConfig()) {
            // 关闭多环境配置
            return BizNoErrResult(arrayOf<Any>(), null, null)
        }
        val httpResult = getMultiPlatConfigRequest(entName)
        // 2. 解析结果
        val dataList = httpResult.dataAsList()
        // An empty list is reported as a wrong enterprise account; when several entries come back
        // only the first is read.
        if (dataList.isEmpty()) {
            throw MultiPlatConfigException("企业帐号错误")
        }
        val data = dataList[0] as Map<String, *>

        // 额外处理企业ip
        val ipPort = data["business"] as String?
        if (ipPort.isNullOrEmpty()) {
            throw MultiPlatConfigException("企业IP格式错误")
        }
        val ipPortParam = ipPort.split(":")
        val ip: String
        val port: String
        when (ipPortParam.size) {
            2 -> {
                ip = ipPort
                port = ""
            }

            3 -> {
                ip = ipPortParam[0] + ":" + ipPortParam[1]
                port = ":${ipPortParam[2]}"
            }

            else -> {
                throw MultiPlatConfigException("企业IP格式错误")
            }
        }

        val ent = LastLoginEntHistory()
        // 保存ent信息
        try {
            // 设置biz信息
            BizHttpAddress.bizEndpoint = ipPort
            ent.business = ipPort
            ent.entName = entName
            (data["tenantcode"] as String?)?.let {
                ent.tenantcode = it
            }
            // 不能全部选项配置的时候才走到逻辑里取值
            if (ent.tenantcode.isNullOrBlank()) {
                (data["supportsmslogin"] as String?)?.let {
                    ent.supportsmslogin = "true" == it
                }
                // 重置密码 初始化 start
                ent.resetPwdStrategy = "0"
                (data["supportresetpwd"] as String?)?.let {
                    // Normalises to "1"/"0": "true" or "1" becomes "1", "false" or "0" becomes
                    // "0", any other value is stored verbatim, and a missing key leaves the "0"
                    // set just above.
                    ent.resetPwdStrategy = if ("true" == it || "1" == it) {
                        "1"
                    } else if ("false" == it || "0" == it) {
                        "0"
                    } else {
                        it
                    }
                }
                // 重置密码 初始化 end
                (data["logo"] as String?)?.let {
                    ent.logo = it
                }
                (data["background"] as String?)?.let {
                    ent.background = it
                }
                (data["bgimageviewcontentmode"] as String?)?.let {
                    ent.bgImageViewContentMode = it
                }
                // android
                (data["android"] as Map<*, *>?)?.let {
                    // The whole android map is kept as one JSON string rather than being split
                    // into fields.
                    ent.skin = Gson().toJson(it)
                }
                (data["initpassword"] as String?)?.let {
                    ent.initpassword = it
                }
                (data["checkpwdexp"] as String?)?.let {
                    ent.checkpwdexp = it
                }
                (data["changepwdtip"] as String?)?.let {
                    ent.changepwdtip = it
                }

                // The default is written first so a missing key yields false; only the exact
                // string "true" sets it, the same rule as offlinebgload below.
                ent.forcechangepwd = false
                (data["forcechangepwd"] as String?)?.let {
                    ent.forcechangepwd = "true" == it
                }

                // 开放帐号
                ent.openauths = ""
                (data["openauths"] as List<*>?)?.let {
                    ent.openauths = Gson().toJson(it)
                }

                ent.offlinebgload = false
                (data["offlinebgload"] as String?)?.let {
                    ent.offlinebgload = "true" == it
                }

                // 密码是否加密状态
                ent.encryptpwd = ""
                (data["encryptpwd"] as String?)?.let {
                    ent.encryptpwd = it
                }

                // 支持扫码登录状态
                ent.supportqrcodelogin = ""
                (data["supportqrcodelogin"] as String?)?.let {
                    ent.supportqrcodelogin = it
                }

                // 服务中心应用分组名称
                ent.showappsgroupname = ""
                // 是否开启缓存策略
                ent.enablepagecache = true
                // 是否开启动态配置缓存
                ent.pagecachecustomizable = true

                // 翻译id
                ent.localizing = ""
                (data["localizing"] as String?)?.let {
                    ent.localizing = it
                }
            }
            // From here on fields are filled whether or not a tenantcode was returned.
            ent.litheform = ""
            (data["litheform"] as String?)?.let {
                ent.litheform = it
            }

            // ipaas标识
            ent.ipaas = ""
            (data["ipaas"] as? String)?.let {
                ent.ipaas = it
            }

            // 猎鹰服务状态
            ent.startfalconservice = false
            // Only a String equal to "true" enables the flag; any non-String value, including a
            // Boolean, leaves it false.
            when(val value = data["startfalconservice"]) {
                is String -> {
                    ent.startfalconservice = "true" == value
                }
            }

            // 默认开启
            ent.flyeye = "{\n    \"isEnable\": true,\n    \"isEnableProbe\": false,\n    \"address\": \"http://203.0.113.10:10086\"\n}"
            (data["flyeye"] as String?)?.let {
                ent.flyeye = it
            }

            ent.onlineservice = ""
            (data["onlineservice"] as String?)?.let {
                ent.onlineservice = it
            }

            // 更新sp存储
            saveEntConfigToSP()
            // 保存信息
            UserInfoDB.saveLastLoginEntInfo(ent)
        } catch (e: Exception) {
            // Any exception in the block, including a ClassCastException from the casts above, is
            // rethrown as this exception with only this message passed.
            throw MultiPlatConfigException("企业信息获取失败")
        }


        // 3. 返回结果
        return BizNoErrResult(ent, httpResult.response, arrayOf(ip, port))
    }

    // 请求配置信息
    private fun getMultiPlatConfigRequest(entName: String): BizHttpOKResult {
        // configIP and configPort are joined with no separator, so any colon before the port has
        // to be part of configPort itself.
        val website = configIP + configPort + "/multiplatconfig/env/$entName"

        val result = BizHttpRequest.sendBizHttpRequest(
            website,
            BizHttpHeader.makeHeader(),
            BizHttpMethod.GET
        ).waitForResponse().toOKResult()
        return result
    }

    /**
     * 请求租户配置信息
     *
     * @param history 登录信息
     * @return okhttp 结果
     */
    fun getTenentSettings(history: LastLoginEntHistory): BizHttpOKResult {
        // Uses the stored business address rather than configIP/configPort, and sends tenantcode
        // as the only parameter.
        val httpWebsite = history.business + "/api/auth/tenantsettings"
        val params = mapOf(
            "tenantcode" to history.tenantcode,
        )
        // 这个接口不需要 token
        val headers = BizHttpHeader.makeHeader().toMutableMap()
        // toMutableMap works on a copy, so removing token here leaves the map returned by
        // makeHeader as it was.
        headers.remove("token")

        return BizHttpRequest.sendBizHttpRequest(
            httpWebsite,
            headers,
            BizHttpMethod.POST,
            params
        ).waitForResponse().toOKResult()
    }

    /**
     * 重置当前所有配置
     */
    fun resetCurrentConfig() {
        // Clears only the business endpoint; configIP and configPort keep their values.
        BizHttpAddress.bizEndpoint = ""
    }

    // 持久保存企信配置
    private fun saveEntConfigToSP() {
        // Writes the pair currently in memory, including values given through setIPPort.
        SPHelper.edit("entConfig")
            .putString("proxy_server", configIP)
            .putString("proxy_port", configPort)
            .apply()
    }

    // 读取sp里面自定义的环境值
    private fun resetEntConfigFromSP() {
        resetCurrentConfig()
        // Stored values are turned into strings with toString, and a missing key leaves the
        // current field unchanged.
        val sp = SPHelper.getAll("entConfig")
        sp["proxy_server"]?.let {
            configIP = it.toString()
        }
        sp["proxy_port"]?.let {
            configPort = it.toString()
        }
    }

    fun getEntConfig(): String {
        // Returns the business address last set by refreshMultiPlatConfig, or empty after
        // resetCurrentConfig.
        return BizHttpAddress.bizEndpoint
    }
}
