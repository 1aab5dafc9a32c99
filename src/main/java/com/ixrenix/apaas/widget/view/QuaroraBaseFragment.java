/*
 * Abstract fragment base that holds a title and an icon drawable for a host to read. onCreateView
 * hands layout creation to the subclass through initContentView. The self-type T lets setTitle and
 * setIconRes be chained and return the concrete subclass.
 */
package com.ixrenix.apaas.widget.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类，带标题和图标
 */
public abstract class QuaroraBaseFragment<T extends QuaroraBaseFragment> extends Fragment {

    public static final int Default_ICON = -1;
    private String title;
    private Drawable iconDrawable = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initContentView(inflater, container, savedInstanceState);
    }

    protected abstract View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public String getTitle() {
        return title;
    }

    public Drawable getIconRes() {
        return iconDrawable;
    }

    /**
     * An unchecked cast; it is correct only when the subclass passes its own type as T.
     */
    public T setIconRes(Drawable drawable) {
        iconDrawable = drawable;
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    /**
     * Returns true by default; subclasses override it to reject invalid input.
     */
    public boolean onValidate() {
        return true;
    }


}
