/*
 * Binds each VisitRecord to an item_group_list row: three header texts, plus one VisitItemView per
 * item record stacked in an inner LinearLayout. Layout params for the inner views are built once
 * from dimension resources and then reused, and every child view gets the click listener passed in
 * at construction.
 */
package com.ixrenix.quarora.grouplist.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.quarora.grouplist.bean.VisitItemRecord;
import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;

import java.util.List;

public class GroupListAdapter extends BaseQuickAdapter<VisitRecord, GroupListAdapter.GroupListVH> {

    private LinearLayout.LayoutParams params;
    private VisitItemView.OnVisitItemClickListener itemClickListener;

    public GroupListAdapter(List<VisitRecord> data, VisitItemView.OnVisitItemClickListener itemClickListener) {
        super(R.layout.item_group_list, data);
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(GroupListVH helper, VisitRecord item) {
        helper.tvVisitDate.setText(item.getVisitData());
        helper.tvVisitName.setText(item.getUserName());
        helper.tvVisitLongTime.setText(item.getTimeLength());
        // A recycled holder still carries the previous record's item views, so they are cleared
        // before the new ones are added.
        helper.innerLayout.removeAllViews();
        // The params are created lazily because reading the dimensions needs mContext; one
        // instance is shared by every inner view of every row.
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.inner_item_height));
            params.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.inner_margin_top), 0, 0);
        }
        // A null item list throws here, because the for-each loop dereferences it; an empty list
        // leaves the inner layout empty.
        for (VisitItemRecord itemRecord : item.getVisitItemRecords()) {
            VisitItemView visitItemView = new VisitItemView(mContext);
            visitItemView.setData(itemRecord, itemClickListener);
            helper.innerLayout.addView(visitItemView, params);
        }
    }


    /**
     * Caches the four views, looked up once for each inflated row.
     */
    static class GroupListVH extends BaseViewHolder {

        TextView tvVisitDate;
        TextView tvVisitLongTime;
        TextView tvVisitName;
        LinearLayout innerLayout;

        public GroupListVH(View view) {
            super(view);
            tvVisitDate = view.findViewById(R.id.tv_visit_date);
            tvVisitLongTime = view.findViewById(R.id.tv_visit_long_time);
            tvVisitName = view.findViewById(R.id.tv_visit_name);
            innerLayout = view.findViewById(R.id.inner_item_layout);
        }

    }
}
