/*
 * Callback that receives a CacheValueInfo to store as page cache.
 */
package com.ixrenix.apaas.base.component.view;

public interface PageCacheSetValueDelegate {
    void setCacheValue(CacheValueInfo cacheValueInfo);
}
