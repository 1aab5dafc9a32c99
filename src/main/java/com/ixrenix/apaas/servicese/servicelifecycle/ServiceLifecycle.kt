package com.ixrenix.apaas.servicese.servicelifecycle

/**
 * Desc 服务生命周期
 *
 */
interface ServiceLifecycle {

    /**
     * APP回到前台
     */
    fun onForceground() {}

    /**
     * APP切到后台
     */
    fun onBackground() {}

    /**
     * 用户登录
     */
    fun onUserLogin() {}

    /**
     * 初始化数据
     */
    fun onInitData() {}

    /**
     * 用户登出
     */
    fun onUserLogout() {}
}
