/*
 * Decides whether a form page caches its control values, builds the key they are stored under, and
 * runs saving, clearing and restoring through PageCacheManager. The setting and the key are built
 * from the page reached through the Callback on first read and then kept for this object's
 * lifetime. Clearing and restoring first ask PageCacheManager asynchronously whether any of the
 * page's pageCacheKey entries exist. Both skip pages whose __pagestatus is "3". Both may show a
 * confirm/discard dialog before deleting entries or handing restored values to the completion
 * callback.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import android.app.Activity

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.CacheBean
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.showTip

class PageCacheOperation(val callback: Callback) {
    private var _cacheSetting: PageCacheSetting? = null
    private var _cacheKey: String? = null
    /**
     * Blocks a second execCleanPageCacheIfNeed call while the isHaveCache lookup is still pending;
     * it is reset as soon as the lookup answers.
     */
    private var execing:Boolean = false

    /**
     * Built once on first read and cached, so later changes to the page bean or the global switch
     * are not picked up.
     */
    val cacheSetting: PageCacheSetting get() = _cacheSetting ?: makeCacheSetting().also { _cacheSetting = it }
    val isCacheEnable: Boolean get() = cacheSetting.isEnable
    val cacheKey: String get() = _cacheKey ?: makeCacheKey().also { _cacheKey = it }

    /**
     * The global switch wins: when it is off, enable is forced to "0". Otherwise the page's own
     * cache bean is used. Without one, caching is on only if some handler has a datasubmit or
     * visitworkdatasubmit action.
     */
    private fun makeCacheSetting(): PageCacheSetting {
        val formPage = callback.formPage

        val cacheBean = formPage.pageBean.cache
        if (!PageCacheManager.allPageCacheEnable()) {
            val cache = JsonObject()
            cache.addProperty("enable", "0")
            return PageCacheSetting(CacheBean(cache))
        }
        if (cacheBean != null) {
            return PageCacheSetting(cacheBean)
        }

        val datasubmitEvent = formPage.pageBean.handlers?.find { event ->
            event.actions.find { it.type == "datasubmit" || it.type == "visitworkdatasubmit" } != null
        }
        if (datasubmitEvent != null) {
            val cache = JsonObject()
            cache.addProperty("enable", "1")
            return PageCacheSetting(CacheBean(cache))
        } else {
            val cache = JsonObject()
            cache.addProperty("enable", "0")
            return PageCacheSetting(CacheBean(cache)) //没有提交事件且页面未配置缓存时，默认关闭
        }
    }

    /**
     * Builds the key from formID plus "/value" for each configured key found in the __linkparam
     * map, in the order of the keys. Missing values are skipped. For example, formID "F1" with
     * keys [a, b] and __linkparam {b: 7} gives "F1/7".
     */
    private fun makeCacheKey(): String {
        val formPage = callback.formPage
        var key = formPage.formID
        val settingSize = cacheSetting.keys.size
        if (settingSize == 0) {
            return key
        }

        val navigationParams = formPage.navigationParams

        if (!navigationParams.isNullOrEmpty()) {
            cacheSetting.keys.forEach {
                // If __linkparam is absent or is not a HashMap, the safe cast yields null and
                // nothing is appended.
                val value = (navigationParams["__linkparam"] as? HashMap<String, Any?>)?.get(it)
                if (value != null) {
                    key += "/$value"
                }
            }

        }
        return key
    }

    // 保存缓存
    fun saveCache(info: CacheValueInfo) {
        // Stores one entry per control code and key path under this object's cacheKey.
        PageCacheManager.updateCache(
            pageCode = cacheKey,
            key = info.ctrlCode,
            keyPath = info.keyPath,
            trigger = info.trigger,
            value = info.value
        )
    }

    //立即执行清除页面缓存
    fun execCleanPageCacheImmediate(){
        // 删除旧页面缓存
        val formPage = callback.formPage
        // Deletes every page key without asking and without checking whether entries exist.
        PageCacheManager.deleteCache(formPage.pageCacheKey.toTypedArray())
    }

    //执行清除缓存事件（如果当前有缓存并且用户点击清除按钮才清除）
    fun execCleanPageCacheIfNeed(completion: () -> Unit){
        val formPage = callback.formPage
        // With no activity, no dialog can be shown, so the method returns without calling
        // completion.
        val activity = formPage.activity ?: return
        //如果在执行中则直接返回
        if (execing) return
        execing = true
        val cacheKeys = formPage.pageCacheKey.toTypedArray()
        PageCacheManager.isHaveCache(cacheKeys) { haveCache ->
            execing = false
            // A page in status "3" completes at once, and its cache is left untouched.
            val isDestroyPage =
                (formPage.dataVMSet.readVM { it.firstMemoryVM("__pagestatus") }?.fetchStringValue() == "3")
            if (!haveCache || isDestroyPage) {
                completion()
            } else {
                // If the activity is already gone, no dialog is shown and completion is never
                // called.
                if (activity.isDestroyed || activity.isFinishing) return@isHaveCache
                activity.showTip(
                    title = "询问",
                    content = "是否缓存页面数据",
                    leftText = "确定",
                    rightText = "废弃"
                ) { type ->
                    when (type) {
                        // "确定" keeps the cache. "废弃" deletes all page keys before completing. Any
                        // other button type does nothing, and completion stays uncalled.
                        TipDialog.ButtonType.POSITIVE -> completion()
                        TipDialog.ButtonType.NEGATIVE -> {
                            PageCacheManager.deleteCache(pageCodes = cacheKeys)
                            completion()
                        }

                        else -> {

                        }
                    }
                }
            }
        }
    }

    /**
     * 恢复页面缓存事件
     * @param isAutoRestore  是否不询问用户直接恢复缓存
     * @param completion 回调 返回的是页面缓存数据或为null（代表用户废弃了缓存）
     */
    fun restorePageCache(isAutoRestore: Boolean, completion: (caches: List<CacheValueInfo>?) -> Unit) {
        // When caching is disabled, only auto restore goes on. None of the early returns here or
        // in the lookup calls completion.
        if (!isAutoRestore && !this.isCacheEnable){
            return
        }
        //页面status为3 不需要恢复
        val formPage = callback.formPage
        val isDestroyPage =
            (formPage.dataVMSet.readVM { it.firstMemoryVM("__pagestatus") }?.fetchStringValue() == "3")
        if (isDestroyPage){
            return
        }
        val cacheKeys = formPage.pageCacheKey.toTypedArray()  //pagecode
        PageCacheManager.isHaveCache(pageCodes = cacheKeys) { haveCache ->
            if (!haveCache) return@isHaveCache
            // The activity is read only after the lookup answers, because the dialog path needs
            // it.
            val activity = formPage.activity ?: return@isHaveCache
            if (isAutoRestore) {
                autoRestorePageCache(
                    activity = activity,
                    cacheKeys = cacheKeys,
                    completion = completion
                )
            } else {
                askRestorePageCache(
                    activity = activity,
                    cacheKeys = cacheKeys,
                    completion = completion
                )
            }
        }
    }

    // 自动恢复缓存
    private fun autoRestorePageCache(activity: Activity, cacheKeys: Array<String>, completion: (caches: List<CacheValueInfo>?) -> Unit) {
        getCache(cacheKeys, completion)
    }

    // 询问用户是否恢复页面缓存
    private fun askRestorePageCache(activity: Activity, cacheKeys: Array<String>, completion: (caches: List<CacheValueInfo>?) -> Unit) {
        activity.showTip(
            title = "询问",
            content = "是否使用缓存",
            leftText = "确定",
            rightText = "废弃"
        ) { type ->
            when (type) {
                // Confirming loads the entries. Discarding deletes them and reports null, so
                // callers can tell a discard apart from a restore.
                TipDialog.ButtonType.POSITIVE -> getCache(cacheKeys, completion)
                TipDialog.ButtonType.NEGATIVE -> {
                    PageCacheManager.deleteCache(pageCodes = cacheKeys)
                    completion(null)
                }
                else -> {

                }
            }
        }
    }

    // 获取缓存并返回
    private fun getCache(cacheKeys: Array<String>, completion: (caches: List<CacheValueInfo>?) -> Unit) {
        // Reads only the first key with an empty keyPath argument. first() throws if the key array
        // is empty.
        PageCacheManager.getCache(cacheKeys.first(), "") {
            // When a span probe is present, it records the key, keyPath and value of each restored
            // entry.
            callback.formPage.pageProbeManager.spanProbe?.also { probe ->
                probe.addEvent(
                    "pagecache", mutableMapOf(
                        "cachekey" to cacheKeys.first(),
                        "cache" to it.map { cache ->
                            mutableMapOf(
                                "key" to cache.key,
                                "keyPath" to cache.keyPath,
                                "value" to cache.value
                            )
                        }
                    )
                )
            }

            completion(it.map { cache ->
                CacheValueInfo(
                    cache.pageCode,
                    cache.key,
                    cache.keyPath,
                    cache.value
                )
            })
        }
    }


    /**
     * Supplies the page. It is read on each use, so every operation works on the current page.
     */
    interface Callback {
        val formPage: FormPage2
    }


}
