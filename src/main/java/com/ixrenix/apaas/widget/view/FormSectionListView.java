/*
 * A white RelativeLayout holding a full-size RecyclerView that uses SectionListAdapter and a
 * sticky linear layout manager. Rows come from a SectionCallBack, which feeds both the adapter and
 * the layout manager. The layout manager finds sticky headers by asking the callback for each
 * position's view type. notifyDataSetChanged redraws the rows and tells an optional ViewObservable
 * that the height may have changed.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.section.adapter.SectionListAdapter;
import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.section.stickyheaders.AdapterDataProvider;
import com.ixrenix.apaas.section.stickyheaders.StickyHeaderModel;
import com.ixrenix.apaas.section.stickyheaders.StickyLinearLayoutManager;
import com.ixrenix.apaas.sectionlist.SectionItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FormSectionListView<E> extends RelativeLayout implements FormViewBehavior<List<E>> {

    private SectionListAdapter sectionAdapter;
    private SectionCallBack sectionCallBack;
    private ViewObservable viewObservable;

    public FormSectionListView(Context context, boolean refreshEnable, boolean loadMoreEnable) {
        super(context);
        initView(context);
    }

    private void initView(Context cxt) {
        setBackgroundColor(Color.WHITE);
        RecyclerView recyclerView = new RecyclerView(cxt);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        addView(recyclerView);
        sectionAdapter = new SectionListAdapter(cxt);
        // Builds a new list with one entry per item each time it is called. View type 1 becomes a
        // StickyHeaderModel marker and every other type a plain Object, so only the positions
        // matter; types [1,0,0,1,0] give headers at 0 and 3. Returns null until a callback is set.
        StickyLinearLayoutManager linearLayoutManager = new StickyLinearLayoutManager(cxt, new AdapterDataProvider() {
            @Override
            public List<Object> getAdapterData() {
                if (sectionCallBack == null) {
                    return null;
                }
                List<Object> objects = new ArrayList<>();
                for (int i = 0; i < sectionCallBack.getItemCount(); i++) {
                    if (1 == sectionCallBack.getItemViewType(i)) {
                        objects.add(new StickyHeaderModel() {
                        });
                    } else {
                        objects.add(new Object());
                    }

                }

                return objects;
            }
        });
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SectionItemDecoration(cxt, LinearLayout.VERTICAL, false));
        recyclerView.setAdapter(sectionAdapter);
    }

    public void notifyDataSetChanged() {
        sectionAdapter.notifyDataSetChanged();
        // Called after the adapter update, so the observer sees the new row count.
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    /**
     * The same callback drives the adapter and the sticky-header provider, so it has to be set
     * before any rows can appear.
     */
    public void setSectionCallBack(SectionCallBack sectionCallBack) {
        this.sectionCallBack = sectionCallBack;
        sectionAdapter.setOnSectionCallBack(sectionCallBack);
    }

    @Override
    public void refresh(FormViewData<List<E>> formViewData) {
    }

    @Override
    public void setReadonly(boolean isReadonly) {
    }

    /**
     * Always null; the content lives in the SectionCallBack.
     */
    @Override
    public FormViewData<List<E>> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }
}
