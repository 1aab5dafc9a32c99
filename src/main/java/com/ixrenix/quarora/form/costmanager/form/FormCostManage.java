/*
 * Shows a vertical list of CostBean rows as a form component: the constructors build one
 * RecyclerView backed by ExpenseManageAdapter, and refresh or updateViewData later swap the rows.
 * The view and the adapter share one list instance, so every update clears and refills that list
 * in place and then notifies the adapter. Tapping a row opens the form page named by that row's
 * page code through FormPageActivityEntry.
 */
package com.ixrenix.quarora.form.costmanager.form;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.quarora.form.costmanager.bean.CostBean;
import com.ixrenix.quarora.form.costmanager.decoration.SpaceItemDecoration;
import com.ixrenix.quarora.form.costmanager.view.ExpenseManageAdapter;

import java.util.ArrayList;
import java.util.List;

public class FormCostManage extends LinearLayout implements FormViewBehavior<List<CostBean>> {
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Same instance the adapter holds; replace its contents, never the reference, or the adapter
     * keeps drawing the old list.
     */
    private List<CostBean> mCostLists;
    private ExpenseManageAdapter mExpenseManageAdapter;

    public FormCostManage(Context context) {
        this(context, null);
    }

    public FormCostManage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCostManage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Runs after mContext is set, because building the list views reads mContext.
        setContentView();
    }

    private void setContentView() {
        // recycler 布局
        mRecyclerView = new RecyclerView(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(0);
        mRecyclerView.addItemDecoration(itemDecoration);

        // 初始化数据
        mCostLists = new ArrayList<>();
        mExpenseManageAdapter = new ExpenseManageAdapter(mContext, mCostLists);
        mExpenseManageAdapter.setItemClickListener(new ExpenseManageAdapter.ItemClickListener() {
            @Override
            public void itemClick(CostBean node) {
                // A row without a page code only logs and stays on this screen.
                if (TextUtils.isEmpty(node.getPageCode())) {
                    Log.v("FormCostManage", "page code is null or empty!");
                    return;
                }
                try {
                    // The view's context is cast to Activity; a failure here, including a cast
                    // error for a non-Activity context, is caught below and only printed.
                    FormPageActivityEntry.INSTANCE.start((Activity) getContext(), node.getPageCode(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mExpenseManageAdapter);

        // add view to parent layout
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOrientation(VERTICAL);
        addView(mRecyclerView, layoutParams);
    }

    public void updateViewData(List<CostBean> costBeans) {
        if (mExpenseManageAdapter != null) {
            // Clearing and then adding keeps the adapter's reference valid; for example, three
            // rows updated with a two-item list leave exactly those two, and notifyDataSetChanged
            // rebinds every row.
            mCostLists.clear();
            mCostLists.addAll(costBeans);
            mExpenseManageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh(FormViewData<List<CostBean>> data) {
        // Unwraps the framework value and takes the same path as a direct update.
        updateViewData(data.getValue());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
