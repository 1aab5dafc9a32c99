/*
 * Stacks a tab strip over a FormViewPager of fragments and acts as one form view for the fragment
 * list. refresh pushes the list to the pager and then links the tab strip to it. getData reads
 * back from the pager, and validation and check results pass straight through to the tab strip.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

import java.util.List;

public class FormTabPageView<T extends QuaroraBaseFragment> extends LinearLayout implements FormViewBehavior<List<T>> {

	FormViewPager<T> viewPager;
	FormTabView tabView;

	public FormTabPageView(Context context) {
		super(context);
		init(context);
	}

	public FormTabPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_tabpager_view, this, true);
		viewPager = (FormViewPager) findViewById(R.id.tabpage_viewpager);
		tabView = findViewById(R.id.tabpage_tablayout);
		viewPager.blockHorizontalScroll();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public FormViewData<List<T>> getData() {
		return viewPager.getData();
	}

	@Override
	public void setReadonly(boolean readonly) {
	}

	@Override
	public void refresh(FormViewData<List<T>> data) {
		// A null or empty list is ignored, leaving the earlier pages in place. The pager is
		// refreshed first because FormTabView.setupWithViewPager reads its fragments and titles
		// from the pager's data.
		if (data.getValue() != null && data.getValue().size() != 0) {
			viewPager.refresh(data);
			tabView.setupWithViewPager(viewPager);
		}
	}

	public FormViewPager getViewPager() {
		return viewPager;
	}

	public void setValidateResult(SparseBooleanArray validateResult) {
		tabView.setValidateResult(validateResult);
	}
	public void setCheckCussessResult(SparseBooleanArray result) {
		tabView.setCheckCussessResult(result);
	}

	public SparseBooleanArray getValidateResult() {
		return tabView.getValidateResult();
	}

	public FormTabView getTabView() {
		return tabView;
	}

}
