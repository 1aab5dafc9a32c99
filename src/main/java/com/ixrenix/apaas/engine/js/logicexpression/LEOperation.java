package com.ixrenix.apaas.engine.js.logicexpression;

/** What logic expressions read from the app: ids, the true time, the user and page values. */
public interface LEOperation {
    Long getUniversalUniqueId();

    String getTrueTime();

    String getUserInfoFieldValue(String key);

    String getPageData(String key);
}
