package com.ixrenix.apaas.engine.bizuiengine.protocol;

import java.util.List;

/**
 * A container that filters its rows by cached values (the `cachedatarequest` action): the outer
 * groups must all match, any condition inside a group is enough.
 */
public interface CacheSearchProtocol {
    void searchCache(List<? extends List<CacheConditionProperty>> properties);
}
