/*
 * Stores per-page cache entries in a greenDAO table and keeps a global on/off flag for page
 * caching in shared preferences. Writers (updateCache, the deleteCache overloads,
 * deleteAllPageCache) and readers (isHaveCache, getCache) hand their work to Dispatcher.thread and
 * then open a session through PageCacheDB.exec; when that session is null, they skip the table.
 * Readers return results through callbacks posted with Dispatcher.main, so callers never get a
 * value directly. Row ids join page code, key and an optional keyPath, so a repeat update
 * overwrites the earlier row instead of adding one. makePageCodesWhereOrCondition turns a list of
 * page codes into one OR filter.
 */
package com.ixrenix.apaas.engine.pagecache

import android.text.TextUtils
import com.ixrenix.apaas.engine.db.PageCacheTableDao
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.SPHelper
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.query.WhereCondition

object PageCacheManager {

    init {
        SPHelper.getString(
            "default",
            "allpagecache_enable",
            "0"
        ) // 默认全部页面的缓存本地化为关闭
    }

    /**
     * The flag is stored as the string "1" or "0". Any other value, or a missing one, reads as off
     * because the default is "0".
     */
    fun allPageCacheEnable(): Boolean =
        (SPHelper.getString("default", "allpagecache_enable", "0") == "1")


    fun updateAllPageCacheEnable(on: Boolean) {
        SPHelper.putString("default", "allpagecache_enable", if (on) "1" else "0")
    }

    /**
     * Resetting turns caching on; it does not go back to the "0" default.
     */
    fun resetConfig() {
        updateAllPageCacheEnable(true)
    }

    /**
     * Unlike deleteAllPageCache, this calls PageCacheDB.exec directly on the caller's thread
     * rather than through Dispatcher.thread.
     */
    fun clearCache() {
        PageCacheDB.exec { session ->
            if (session == null) return@exec
            session.pageCacheTableDao.deleteAll()
        }
    }

    /**
     * 更新页面缓存
     * @param pageCode 页面code
     * @param key 字段名 或者 pageLoad
     * @param keyPath {组件编码/字段}会用到
     * @param trigger 导致了缓存更新 的原因 {组件onChanage；onPageLoaded}
     * @param value 字段对应的值
     */
    fun updateCache(pageCode: String, key: String, keyPath: String, trigger: String,value: String) {
        Dispatcher.thread {
            val cache = PageCacheTable().apply {
                // For pageCode "home", key "name" and keyPath "form1/name", the id is
                // "home/name/form1/name". An empty keyPath gives "home/name". Each combination
                // therefore maps to a single row.
                this.id = "$pageCode/$key" + (if(TextUtils.isEmpty(keyPath)) "" else String.format("/%s", keyPath)) //防止重复
                this.pageCode = pageCode
                this.key = key
                this.keyPath = keyPath
                this.trigger = trigger
                this.value = value
            }
            PageCacheDB.exec { session ->
                if (session == null) return@exec
                // Because the id is the row's key, insertOrReplace overwrites the earlier value
                // for the same page, key and keyPath.
                session.pageCacheTableDao.insertOrReplace(cache)
            }
        }
    }

    /**
     * 删除缓存
     * @param pageCode 页面code
     * @param key 字段名 或者 pageLoad
     */
    fun deleteCache(pageCode: String, key: String) {
        Dispatcher.thread {
            PageCacheDB.exec { session ->
                if (session == null) return@exec
                val del = session.pageCacheTableDao.queryBuilder()
                // An empty key widens the delete to every row of the page.
                if (!TextUtils.isEmpty(key))
                    del.where(
                        PageCacheTableDao.Properties.PageCode.eq(pageCode),
                        PageCacheTableDao.Properties.Key.eq(key)
                    )
                else
                    del.where(PageCacheTableDao.Properties.PageCode.eq(pageCode))
                // The delete runs as SQL and does not clear entities already held in the session's
                // identity scope.
                del.buildDelete().executeDeleteWithoutDetachingEntities()
            }
        }
    }

    /**
     * 删除页面的缓存
     * @param pageCode 页面code
     */
    fun deleteCache(pageCode: String) {
        deleteCache(arrayOf(pageCode))
    }

    fun deleteCache(pageCodes: Array<String>) {
        // Without this return, an empty array would add no filter and the delete would remove
        // every row.
        if (pageCodes.isEmpty()) return
        Dispatcher.thread {
            PageCacheDB.exec { session ->
                if (session == null) return@exec
                val del = session.pageCacheTableDao.queryBuilder()
                makePageCodesWhereOrCondition(del, pageCodes)
                del.buildDelete().executeDeleteWithoutDetachingEntities()
            }
        }
    }

    /**
     * 删除所有的缓存
     */
    fun deleteAllPageCache() {
        Dispatcher.thread {
            PageCacheDB.exec { session ->
                if (session == null) return@exec
                session.pageCacheTableDao.deleteAll()
            }
        }
    }

    fun isHaveCache(pageCode: String, isHaveCache: (hasCache: Boolean) -> Unit) {
        isHaveCache(arrayOf(pageCode), isHaveCache)
    }

    fun isHaveCache(pageCodes: Array<String>, isHaveCache: (hasCache: Boolean) -> Unit) {
        Dispatcher.thread {
            PageCacheDB.exec { session ->
                var hasCache = false
                if (session != null) {
                    val qb = session.pageCacheTableDao.queryBuilder()
                    // An empty array gets no filter here, so the check then reports whether any
                    // row exists at all. The lazy list holds an open cursor, which is why it is
                    // closed right after its size is read.
                    val caches = makePageCodesWhereOrCondition(qb, pageCodes).listLazyUncached()
                    hasCache = caches.size > 0
                    caches.close()
                }
                Dispatcher.main {
                    isHaveCache(hasCache)
                }
            }
        }
    }

    /**
     * 获取页面的缓存
     * @param pageCode 页面code
     * @param key 字段名 或者 pageLoad
     * @param cache 回调列表
     */
    fun getCache(pageCode: String, key: String, cache: (caches: Array<PageCacheTable>) -> Unit) {
        Dispatcher.thread {
            PageCacheDB.exec { session ->
                val caches = mutableListOf<PageCacheTable>()
                // A null session still triggers the callback, with an empty array.
                if (session != null) {
                    val qb = session.pageCacheTableDao.queryBuilder()
                    caches.addAll(
                        if (!TextUtils.isEmpty(key))
                            qb.where(
                                PageCacheTableDao.Properties.PageCode.eq(pageCode),
                                PageCacheTableDao.Properties.Key.eq(key)
                            ).list()
                        else
                            qb.where(
                                PageCacheTableDao.Properties.PageCode.eq(pageCode)
                            ).list()
                    )
                }
                Dispatcher.main {
                    cache(caches.toTypedArray())
                }
            }
        }
    }

    /**
     * 按页面code拼接 OR 查询条件
     */
    internal fun makePageCodesWhereOrCondition(qb: QueryBuilder<*>, pageCodes: Array<String>) =
        qb.apply {
            // greenDAO's whereOr takes two conditions plus optional extras. So one code uses
            // where, two codes fill both slots, and longer lists put the rest into the extra
            // array; with five codes, codes 2 to 4 land at indexes 0 to 2. An empty array adds no
            // condition. The method returns qb itself.
            when (pageCodes.count()) {
                1 -> where(PageCacheTableDao.Properties.PageCode.eq(pageCodes[0]))
                2 -> whereOr(
                    PageCacheTableDao.Properties.PageCode.eq(pageCodes[0]),
                    PageCacheTableDao.Properties.PageCode.eq(pageCodes[1])
                )
                else -> {
                    if (pageCodes.size >= 3) {
                        val conditions = arrayOfNulls<WhereCondition>(pageCodes.size - 2)
                        for (i in 2 until pageCodes.size) {
                            conditions[i - 2] = PageCacheTableDao.Properties.PageCode.eq(pageCodes[i])
                        }
                        whereOr(
                            PageCacheTableDao.Properties.PageCode.eq(pageCodes[0]),
                            PageCacheTableDao.Properties.PageCode.eq(pageCodes[1]),
                            *conditions // 这个功能是 Kotlin 的 spread operator
                        )
                    }
                }
            }
        }
}
