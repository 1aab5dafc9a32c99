package com.ixrenix.apaas.base.component.view;

/**
 * Counts the pages a list has loaded: reset on a fresh load, one up for each appended page.
 */
public class PageHelper {
    private int pageIndex = 0;

    public void reset() {
        pageIndex = 0;
    }

    public void pageNext() {
        pageIndex++;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
