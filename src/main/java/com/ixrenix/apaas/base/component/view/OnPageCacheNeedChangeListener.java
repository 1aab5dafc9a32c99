package com.ixrenix.apaas.base.component.view;

/**
 * Told when a control's value should be saved to the page cache; the delegate gives the value.
 */
public interface OnPageCacheNeedChangeListener {
    void onPageCacheNeedChange(PageCacheGetValueDelegate callback);
}
