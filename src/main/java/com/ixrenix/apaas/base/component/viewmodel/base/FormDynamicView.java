/*
 * Form child that holds one content view at a time, each time wrapping it in a new YogaLayoutS
 * added to this LinearLayout. appendView replaces whatever was there before, and deleteView
 * removes a view from the current wrapper. removeAllViews clears both this view and the wrapper
 * and drops the reference to the wrapper. Both insertView forms do nothing and return null.
 */
package com.ixrenix.apaas.base.component.viewmodel.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.view.IFormLayout;

/**
 * form布局的子控件，具有一定的动态性。
 */
public class FormDynamicView extends LinearLayout implements IFormLayout {
    public YogaLayoutS layout;
    /**
     * Read only in appendView, so it must be set before appendView to affect the wrapper's size.
     */
    private boolean matchContent = false;//布局内的view是否充满容器

    public FormDynamicView(Context context) {
        super(context);
    }

    public FormDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Context getLayoutContext() {
        return getContext();
    }

    public void setMatchContent(boolean match) {
        this.matchContent = match;
    }

    @Override
    public YogaNode appendView(View view, YogaLayoutS.LayoutParams layoutParams) {
        // Clearing first keeps a single wrapper; the removeAllViews override also nulls the layout
        // field before it is reassigned below.
        if (this.layout != null) {
            this.layout.removeAllViews();
            removeAllViews();
        }
        YogaLayoutS contentLayoutS = new YogaLayoutS(getContext());
        YogaLayoutS.LayoutParams params = new YogaLayoutS.LayoutParams();
        // When true, the wrapper fills the width and wraps its height; otherwise default params
        // are used.
        if (matchContent) {
            params = new YogaLayoutS.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentLayoutS.addView(view, layoutParams);
        addView(contentLayoutS, params);
        this.layout = contentLayoutS;
        // Returns null instead of a YogaNode, so callers get no node to attach.
        return null;
    }

    @Override
    public YogaNode insertView(View view, View afterView, YogaLayoutS.LayoutParams layoutParams) {
        return null;
    }

    @Override
    public YogaNode insertView(View view, Integer index, YogaLayoutS.LayoutParams layoutParams) {
        return null;
    }

    @Override
    public void deleteView(View view) {
        if (this.layout != null) {
            this.layout.removeView(view);
        }
    }

    @Override
    public void deleteAllViews() {
        this.removeAllViews();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        if (this.layout != null) {
            this.layout.removeAllViews();
            layout = null;
        }
    }

    @Override
    public boolean isContainView(View view) {
        if (layout == null) {
            return false;  //未包含
        }
        return layout.isContainView(view);
    }
}
