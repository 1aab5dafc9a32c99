/*
 * Reports a page start as a probe of type "pagebegin", carrying the group ID, page name and native
 * or webapp flag under lowercase keys.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

class PageBeginProbe(val groupId: String, // 组ID
                     val pageName: String, // 页面名称
                     val native: String, // 是否原生开发 webapp 或 native
): Probe() {

    override val type: String
        get() = "pagebegin"

    override fun getProperties(): Map<String, Any> = mutableMapOf(
            "native" to native,
            "pagename" to pageName,
            "groupid" to groupId
        )
}
