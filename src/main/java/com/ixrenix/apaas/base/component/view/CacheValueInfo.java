/*
 * Holds a value keyed by page code and control code, optionally with a key path, in the form
 * passed to PageCacheSetValueDelegate.setCacheValue; it has getters only.
 */
package com.ixrenix.apaas.base.component.view;

/**
 * 页面Cache数据
 */

public class CacheValueInfo {

    String pageCode = "";
    String ctrlCode = "";
    /**
     * No constructor or setter here changes the trigger, so it stays onvaluechange unless code in
     * this package writes the field.
     */
    String trigger = "onvaluechange";
    String value = "";
    String keyPath = "";

    public CacheValueInfo(String pageCode, String ctrlCode, String value) {
        this.pageCode = pageCode;
        this.ctrlCode = ctrlCode;
        this.value = value;
    }

    public CacheValueInfo(String pageCode, String ctrlCode, String keyPath, String value) {
        this.pageCode = pageCode;
        this.ctrlCode = ctrlCode;
        this.keyPath = keyPath;
        this.value = value;
    }

    public String getPageCode() {
        return pageCode;
    }

    public String getCtrlCode() {
        return ctrlCode;
    }

    public String getTrigger() {
        return trigger;
    }

    public String getValue() {
        return value;
    }

    public String getKeyPath() {
        return keyPath;
    }
}
