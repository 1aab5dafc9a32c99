package com.ixrenix.apaas.base.component.view;

/**
 * Hands over the value a control wants kept in the page cache.
 */
public interface PageCacheGetValueDelegate {
    CacheValueInfo getCacheValue();
}
