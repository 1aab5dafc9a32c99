package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bizuiengine.bean.CacheBean

/**
 * The draft cache of a page: on when `enable` is "1"; the link parameters named by [keys] make
 * the cache key; a submit by an action in [submitEvents] clears the draft.
 */
class PageCacheSetting(cacheBean: CacheBean) {
    val isEnable: Boolean = cacheBean.enable == "1"
    val keys: List<String> = cacheBean.keys.toList()
    val submitEvents: List<String> = cacheBean.submitEvents.toList()
}
