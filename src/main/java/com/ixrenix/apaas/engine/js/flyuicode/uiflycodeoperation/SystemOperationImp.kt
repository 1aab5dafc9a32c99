/*
 * Answers script queries about the app, the device, the login and the tenant by reading shared
 * singletons such as TokenStore, UserInfo, TrueTimeService and PageNavigation. Most results are
 * copied into maps with fixed string keys that scripts rely on. Every method that needs a
 * logged-in account first checks UserInfo.getAccountInfo(). When it is null, those methods return
 * an empty map, an empty list or false, except isFirstLoginOfToday, which returns true. console
 * writes only when the current UIFlyCodeThread operation is a TraceOperation.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.formatTimestamp

/**
 *
 * 系统操作接口
 *
 */
internal interface SystemOperationImp : BaseOperation, SystemOperation {

    companion object {
        private val TAG = SystemOperationImp::class.java.simpleName
    }

    /**
     *
     * 控制台打印日志，日志内容msg保存在标签名“console”中
     *
     * @param msg 消息内容
     */
    override fun console(msg: Any) {
        ((UIFlyCodeThread.currentOperation() as? TraceOperation) ?: return).spanProbe?.setAttribute("console",msg.toString())
    }

    /**
     *
     * 获取app上下文信息
     *
     * @return 包含context结构的字典，keys:token、tokenExpires、refreshToken、httpAddress、versionName、versionCode、sysVersion、deviceInfo，1)token：登录Token;2)tokenExpires：Token过期时间；3)refreshToken：用于请求刷新Token;4)httpAddress：远程地址;5)versionName：app版本名；6)versionCode：app版本号；7)sysVersion：手机系统版本；8)deviceInfo：手机设备型号
     */
    override fun context(): Map<*, *> {
        // Values are stored as they are, so token fields can be null in the map when no one is
        // logged in.
        val map = mutableMapOf<String,Any?>()
        map["token"] = TokenStore.token
        map["tokenExpires"] = TokenStore.tokenExpires
        map["refreshToken"] = TokenStore.refreshToken
        map["httpAddress"] = MultiPlatConfig.getEntConfig()
        /*app版本名称和版本号*/
        val info = DeviceUtil.getClientVersion()
        // Reads the client version result by position, with the name at index 0 and the code at
        // index 1, so it needs at least two entries.
        map["versionName"] = info[0]
        map["versionCode"] = info[1]

        map["sysVersion"] = DeviceUtil.getSysVersion()
        map["deviceInfo"] = DeviceUtil.getDeviceInfo()
        return map
    }

    /**
     *
     * 功能点权限校验，一次查询一到多个必须同时存在的功能点
     *
     * @param functions 功能点编号列表
     * @return 是否包含
     */
    override fun functionCheck(functions: List<String>): Boolean {
        // Returns false if there is no account or no function-code list, and also at the first
        // requested code that is missing. For example, ["A","B"] checked against ["A"] returns
        // false at "B". The trailing elvis only fires when the code list is null, because forEach
        // yields Unit.
        UserInfo.getAccountInfo()?.run {
            getFunctionCodes()?.run {
                functions.forEach {
                    if (!contains(it)) return false
                }
            } ?: return false
        } ?: return false
        // An empty functions list reaches this point as true, as long as an account with a
        // function-code list exists.
        return true
    }

    /**
     *
     * 获取权限功能编码列表,获取当前登录人下存在的功能点编码
     *
     * @return 功能点编码列表
     */
    override fun getFunctionCodes(): List<*> {
        // map { it } copies the codes into a new list, and the method returns an empty list when
        // there is no account or no codes.
        return UserInfo.getAccountInfo()?.functionCodes?.map { it } ?: emptyList<String>()
    }

    /**
     *
     * 获取可信时间
     *
     * @return 可信时间戳
     */
    override fun getTrueTime(): String {
        return TrueTimeService.getTrueTime()
    }

    /**
     *
     * 获取唯一ID
     *
     * @return 唯一ID
     */
    override fun getUniversalUniqueId(): String {
        return ServiceID.getID()
    }

    /**
     *
     * 获取当前登录人信息
     *
     * @return 登录人信息
     */
    override fun getUser(): Map<*, *> {
        /*登录人信息*/
        val userInfo = UserInfo.getAccountInfo() ?: return emptyMap<Any,Any>()
        // Some script-facing keys are spelled differently from the properties they read, such as
        // userinfoName, refpositionID and subpdCodes, so callers must use the key spellings.
        val map = mutableMapOf<String, Any?>()
        map["accountCode"] = userInfo.accountCode
        map["userinfoName"] = userInfo.userInfoName
        map["userinfoID"] = userInfo.userInfoID
        map["tenantName"] = userInfo.tenantName
        map["tenantCode"] = userInfo.tenantCode
        map["orgName"] = userInfo.orgName
        map["orgCode"] = userInfo.orgCode
        map["positionID"] = userInfo.positionID
        map["positionName"] = userInfo.positionName
        map["mbCode"] = userInfo.mbCode
        map["refpositionID"] = userInfo.refPositionID
        map["appCode"] = userInfo.appCode
        map["appCodes"] = userInfo.appCodes
        map["categoryCode"] = userInfo.categoryCode
        map["subpdCodes"] = userInfo.subPdCodes

        return map
    }

    /**
     *
     * 获取当前租户信息
     *
     * @return 当前租户信息
     */
    override fun tenant(): Map<*, *> {
        // If UserInfo has no tenant, the result is an empty map rather than a map of nulls.
        val tenant = UserInfo.getTenant() ?: return emptyMap<Any,Any>()
        val map = mutableMapOf<String, Any?>()
        map["code"] = tenant.code
        map["name"] = tenant.name
        map["accountCode"] = tenant.accountCode
        map["cloudServ"] = tenant.cloudServMap
        map["productVersions"] = tenant.productVersionsArray

        return map
    }

    /**
     * 获取导航节点下页面信息列表
     *
     * @param key 导航节点code
     * @return 页面信息列表
     */
    override fun navinfo(key: String): List<*> {
        // An empty key or a missing login skips the navigation lookup entirely.
        if(key.isEmpty() || UserInfo.getAccountInfo() == null){
            return emptyList<Any>()
        }
        return PageNavigation.getNavigationNode(key)
            .map {
                // Each navigation node becomes a HashMap with exactly these four keys, and the
                // nodes keep the order returned by getNavigationNode.
                hashMapOf("pagecode" to it.pagecode, "title" to it.title, "description" to it.description, "icon" to it.icon)
            }
    }

    /**
     *
     * 获取ossKey获取完整文件地址
     *
     * @param providerKey    ossKey值
     * @param time     时间戳
     * @param fileName 文件名
     * @param completionHandler 返回完整可访问的fileUrl
     */
    override fun getOssFileUrl(providerKey : String, time: String, fileName:String ,completionHandler: (String) -> Unit) {
        // The URL is delivered through completionHandler instead of being returned, so callers
        // must not expect it once this method returns.
        OSSStorageService.getFileFullUrl(providerKey,time,fileName,completionHandler)
    }

    /**
     *
     * 判断今天是不是第一次登录
     *
     * @return 是不是
     */
    override fun isFirstLoginOfToday(): Boolean {
        // With no account, or with an account that has no mbCode, the method falls through and
        // returns true.
        UserInfo.getAccountInfo()?.run {
            val mbCode = this.mbCode ?: return true
            // The login record is kept per mbCode in the "default" preferences, and "0" is used
            // when no record exists.
            val sum = SPUtils.getString(
                ApplicationContext.getContext(),
                "default",
                "loginTimesOfToday$mbCode",
                "0"
            )
            // Let D be today's true time formatted with DateFormat.yMd. A stored "D/1" or "0"
            // gives true, while "D/2", or a value carrying any other day, gives false.
            if (sum != "${TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)}/1" && sum != "0") {//登录次数不是第一次
                return false
            }
        }
        return true
    }

}
