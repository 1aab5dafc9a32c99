package com.ixrenix.apaas.lbs.location

/**
 * Reason category passed to onLbsFailedWithDetail together with a free-text detail string.
 */
enum class LocErrorDesc(desc: Int){
    //定位参数设置问题
    INVALID(0),
    //定位失败
    FAILED(1),
    //没有定位权限
    PERMISSSION_DENIED(2),
    //定位超时
    TIMEOUT(3),

    //其他未知异常
    UNKOWN(-1)
}
