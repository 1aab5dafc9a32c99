package com.ixrenix.apaas.app.enceladus.service.location.record

import android.content.Context
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService

/**
 * 从离线数据生成用户定位配置
 */
object LocationConfigGenerator {

    /**
     * 用户是否需要持续保持定位的检测
     * @return Boolean
     */
    fun needPersistentLocation(context: Context): Boolean {
        return generateLocConfig(context)
    }

    /**
     * The current user's stored config is deleted first, so no config is left when the table or
     * the matching row is missing.
     */
    private fun generateLocConfig(context: Context): Boolean {
        val accountInfo = UserInfo.getAccountInfo()
        accountInfo?.mbCode?.let {
            PersistentLocRepository.delUserConfig(it)
        }
        var hasGot = false
        if (!checkOfflineTableIsExist( context)) {
            return hasGot
        }
        val configs = ArrayList<LocationConfigBean>()
        var userConfigList: List<Map<String, String>>? = null
        try {
            // A failed query is logged and treated as no rows.
            userConfigList = exeSql2OfflineData( context,
                    "select * from kx_sys_config")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (userConfigList != null) {
            for (sysConfig in userConfigList) {
                if (sysConfig["syskey"] != null) {
                    // Only passivelocateset rows count: sysvalue is the period in minutes,
                    // sysvalue1 and sysvalue2 the start and end times.
                    if (sysConfig["syskey"] == "passivelocateset") {
                        val config = LocationConfigBean()
                        config.userId = UserInfo.getAccountInfo()!!.mbCode
                        config.generateTime = TrueTimeService.getTime()
                        config.period = sysConfig["sysvalue"]
                        config.startTime = sysConfig["sysvalue1"]
                        config.endTime = sysConfig["sysvalue2"]
                        // Version keeps its default when sysvalue3 is absent.
                        if (sysConfig["sysvalue3"] != null) {
                            config.version = sysConfig["sysvalue3"]
                        }
                        configs.add(config)
                    }
                }
            }
        }
        // Only the first matching row is stored; any later ones are ignored.
        if (configs.size > 0) {
            hasGot = true
            PersistentLocRepository.addUserConfig(configs[0])
        }
        return hasGot
    }

    fun getLocationConfig(mbcode: String): LocationConfigBean? {
        return PersistentLocRepository.getUserConfig(mbcode)
    }


    private fun checkOfflineTableIsExist(context: Context): Boolean {
        return try {
            OfflineData.isTableExist("kx_sys_config")
        } catch (e: Exception) {
            e.printStackTrace()
            // Any error while checking counts as the table being absent.
            false
        }
    }

    /**
     * 执行sql语句返回数据
     * @param sqlContent
     */
    @Throws(Exception::class)
    private fun exeSql2OfflineData(context: Context, sqlContent: String): List<Map<String, String>> {
        return OfflineData.execSelectSQL(sqlContent)
    }
}
