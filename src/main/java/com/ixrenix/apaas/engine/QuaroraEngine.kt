/*
 * Ties engine services to the user session. startup registers the default actions, builds the
 * persistence translator, and registers a cache clearer and a lifecycle listener. The listener's
 * login, init-data and logout callbacks call userLogin, initData and userLoginOut. userLogin
 * creates new PersModule and MessageModule instances and keeps them in shared fields. userLoginOut
 * later tells those same modules about the logout; the safe calls skip them while they are still
 * null. initData loads the send queue, registers function permissions on the main thread, then
 * refreshes messages.
 */
package com.ixrenix.apaas.engine

import com.tencent.bugly.crashreport.CrashReport
import com.ixrenix.apaas.engine.bizuiengine.action.registerDefaultAction
import com.ixrenix.apaas.engine.core.message.MessageModule
import com.ixrenix.apaas.engine.core.persistence.PersModule
import com.ixrenix.apaas.engine.persistence.QuaroraTranslator
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.clearcache.ClearCacheRegister
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycle
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleRegister
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.engine.js.logicexpression.LogicalValuate
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation

object QuaroraEngine {

    /**
     * This stays null until userLogin succeeds, and each login replaces it with a new instance.
     */
    private var messageModule: MessageModule? = null
    internal var persModule: PersModule? = null

    fun startup() {
        // Action注册
        registerDefaultAction()
        /**************** 数据持久化模块 ********** */
        // 数据持久化翻译器初始化
        QuaroraTranslator.build()
        // 缓存清理注册
        ClearCacheRegister.register(StartupClear())
        // 服务生命周期注册
        ServiceLifecycleRegister.register(object : ServiceLifecycle {
            override fun onUserLogin() {
                userLogin()
            }

            override fun onInitData() {
                initData()
            }

            override fun onUserLogout() {
                userLoginOut()
            }

        })
    }

    /**
     * 登录后服务初始化
     */
    internal fun userLogin() {
        // Any failure, such as reading the last login info, is printed and swallowed. The
        // remaining steps are then skipped, and a module may stay null or be the old one.
        try {
            val enterpriseUserAccountInfo = UserInfoDB.getLastLoginInfo()
            CrashReport.putUserData(ApplicationContext.context, "entName", enterpriseUserAccountInfo.entName)
            CrashReport.putUserData(ApplicationContext.context, "account", enterpriseUserAccountInfo.account)
            /**************** 数据持久化服务 ********** */
            val userUniqueID = UserInfo.getUserUniqueID()
            persModule = PersModule()
            persModule?.onUserLogIn(userUniqueID)
            /**************** 消息模块初始化注册 ********** */
            messageModule = MessageModule()
            messageModule?.onUserLogIn(userUniqueID)
            //填充数据缓存
            IconDataManager.init(ApplicationContext.context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 登录后数据初始化顺序
     */
    internal fun initData() {
        /**************** 应用发送任务队列加载本地数据用于续任务 ********** */
        val userUniqueID = UserInfo.getUserUniqueID()
        // This uses the same user ID source as userLogin, so the queue loads that user's saved
        // tasks.
        SendQueueService.init(userUniqueID)
        /**************** 判断注册模块是否拥有该功能权限 ********** */
        UserInfo.getAccountInfo()?.functionCodes?.apply {
            // This only runs when the account info and its function codes are non-null. Both
            // script steps are posted to the main thread as one block, which keeps their order.
            Dispatcher.main {
                // The script engine must be open to register the permissions.
                UIFlyCodeBizOperation.openOperation(false)
                LogicalValuate.evaluateRegisterPermission2Function(this.toList())
            }
        }
        /**************** 应用启动后数据初始化 ********** */
        MessageService.refreshMessage(ApplicationContext.context, InitDataMessageCallback())
    }

    /**
     * 注销处理
     */
    internal fun userLoginOut() {
        // 应用发送任务队列
        SendQueueService.destory()
        // 数据持久化服务
        persModule?.onUserLogOut()
        // 消息模块
        messageModule?.onUserLogOut()
        // 图标数据清理
        IconDataManager.close()
    }

}
