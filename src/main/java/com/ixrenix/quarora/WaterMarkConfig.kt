package com.ixrenix.quarora

/** Which parts the tenant's photo watermark shows: time, user name, page name, address. */
class WaterMarkConfig(
    val needTime: Boolean = true,
    val needUserName: Boolean = true,
    val needPageName: Boolean = true,
    val needAddress: Boolean = true
)
