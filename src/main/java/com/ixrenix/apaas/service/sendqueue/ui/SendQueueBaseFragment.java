/*
 * Abstract base for the send-queue pages: onCreateView hands view creation to the subclass's
 * initContentView, and refresh lets the host reload a page on demand. Title and icon live in
 * fields with setters that return the subclass type T, so a concrete fragment can chain calls.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class SendQueueBaseFragment<T extends SendQueueBaseFragment> extends Fragment {

    private String title;
    /**
     * Starts at Default_ICON (-1) until setIconRes is called.
     */
    private int iconRes = Default_ICON;
    public static final int Default_ICON = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initContentView(inflater, container, savedInstanceState);
    }


    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public T setIconRes(int iconRes) {
        this.iconRes = iconRes;
        // Unchecked cast that holds only when T is the subclass itself, as in
        // SendQueueListFragment extending SendQueueBaseFragment<SendQueueListFragment>.
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    /**
     * 初始化内容View
     */
    protected abstract View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * The default accepts; a subclass can override it to reject.
     */
    public boolean onValidate() {
        return true;
    }

    /**
     * 刷新当前页面
     */
    public abstract void refresh();
}
