/*
 * Settings screen built from two grids of tag rows: the sorted grid, whose icons delete entries
 * and whose items can be dragged in TOUCH mode, and the unsorted grid, whose icons add entries.
 * Each grid has its own adapter, and both read counts and titles through one callback, told apart
 * by an isSorted flag; deletes, adds and moves are reported back through it. The owner changes its
 * data and then calls notifyDataSetChanged for the grid that changed.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.huxq17.handygridview.HandyGridView;
import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;

public class WorkMomentsSettingView extends LinearLayout implements FormViewBehavior {

    public interface WorkMomentsSettingViewCallBack {
        int getCount(boolean isSorted);
        String getItem(int position, boolean isSorted);
        void onItemMoved(int from, int to, boolean isSorted); // 排序或者左右移动
        void onDeleteItem(int index); // 删除
        void onAddItem(int index); // 增加
    }

    private WorkMomentsSettingViewCallBack callBack;
    private WorkMomentsSettingViewAdapter sortAdapter;
    private WorkMomentsSettingViewAdapter unSortAdapter;
    private Context context;

    public WorkMomentsSettingView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_work_moments_setting, this, true);
        HandyGridView handyGridView = findViewById(R.id.work_moments_setting_sorted_grid);
        HandyGridView unSortGridView = findViewById(R.id.work_moments_setting_not_sort_grid);
        // Only the sorted grid gets a mode set here.
        handyGridView.setMode(HandyGridView.MODE.TOUCH);
        sortAdapter = new WorkMomentsSettingViewAdapter(true);
        unSortAdapter = new WorkMomentsSettingViewAdapter(false);
        handyGridView.setAdapter(sortAdapter);
        unSortGridView.setAdapter(unSortAdapter);
    }

    public void setCallBack(WorkMomentsSettingViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void notifyDataSetChanged(boolean isSorted) {
        if (isSorted) {
            sortAdapter.notifyDataSetChanged();
        } else {
            unSortAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }

    private class WorkMomentsSettingViewAdapter extends BaseAdapter implements OnItemMovedListener {

        boolean isSorted; // 是否是已排序列表
        private GridView gridView;

        WorkMomentsSettingViewAdapter(boolean isSorted) {
            this.isSorted = isSorted;
        }

        @Override
        public int getCount() {
            // Without a callback both grids are empty; setting one later takes effect on the next
            // notifyDataSetChanged.
            return callBack == null ? 0 : callBack.getCount(isSorted);
        }

        @Override
        public String getItem(int position) {
            return callBack == null ? "" : callBack.getItem(position, isSorted);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when items move.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(gridView == null) {
                gridView = (GridView) parent;
            }
            WorkMomentsSettingTagView settingTagView;
            // Reuses the recycled row when the grid offers one; text, icon type and listener are
            // all rebound below, so no earlier state carries over.
            if (convertView == null) {
                settingTagView = new WorkMomentsSettingTagView(context);
            } else {
                settingTagView = (WorkMomentsSettingTagView) convertView;
            }
            settingTagView.setText(getItem(position));
            settingTagView.setTagType(isSorted ? WorkMomentsSettingTagView.TagType.DELETE : WorkMomentsSettingTagView.TagType.ADD);
            // A new listener replaces the old one on each bind, so a recycled row reports the
            // position it was last bound to.
            settingTagView.setListener(tagView -> {
                if (null == callBack) {
                    return;
                }
                if (isSorted) {
                    callBack.onDeleteItem(position);
                } else {
                    callBack.onAddItem(position);
                }
            });
            return settingTagView;
        }

        @Override
        public boolean isFixed(int index) {
            return false;
        }

        @Override
        public void onItemMoved(int from, int to) {
            if (callBack == null) {
                return;
            }
            callBack.onItemMoved(from, to, isSorted);
        }
    }
}
