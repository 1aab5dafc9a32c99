/*
 * Lists lifecycle events; EngineTaskDB stores each one's code string in a record's state field.
 */
package com.ixrenix.apaas.engine.service.sdb

enum class LifeState(val code:String) {
    /**
     * 用户登录
     */
    LOGIN("1001"),

    /**
     * 用户登出
     */
    LOGOUT("1002"),

    /**
     * 用户结束使用
     */
    FINISH("2001"),

    /**
     * 进入前台
     */
    INTO_FG("3001"),

    /**
     * 进入后台
     */
    INTO_BG("3002"),

    /**
     * 守护进程启动
     */
    START_GUARDIAN("0001"),

    /**
     * 应用崩溃
     */
    APP_CRASH("0002"),
}
