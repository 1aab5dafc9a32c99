/*
 * Combines a tab strip and a pager, both inflated from one layout, into a single form view over a
 * list of FunctionFragment pages. refresh passes the same page list to the pager and then to the
 * tabs, and links the tabs to the pager only after that, so the tabs are set up against a pager
 * that already holds the pages.
 */
package com.ixrenix.apaas.widget.view.functionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormHomeTabView;
import com.ixrenix.apaas.widget.view.FormViewPager;

import java.util.List;

public class FormFunctionPageView extends LinearLayout implements FormViewBehavior<List<FunctionFragment>> {

    FormHomeTabView<FunctionFragment> homeTab;
    FormViewPager<FunctionFragment> viewPager;

    public FormFunctionPageView(Context context) {
        super(context);
        init(context);
    }

    public FormFunctionPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so findViewById on this view can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_functionmenu_view, this, true);
        homeTab = findViewById(R.id.formview_functionmenu_hometab);
        viewPager = findViewById(R.id.formview_functionmenu_viewpager);
    }

    @Override
    public void refresh(FormViewData<List<FunctionFragment>> viewData) {
        viewPager.refresh(viewData);
        homeTab.refresh(viewData);
        homeTab.setupWithViewPager(viewPager);
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public FormViewData<List<FunctionFragment>> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }
}
