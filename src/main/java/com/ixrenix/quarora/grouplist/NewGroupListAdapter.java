/*
 * ListView adapter with the same visit-record rows and reset and append methods as
 * GroupListAdapter, built on BaseAdapter.
 */
package com.ixrenix.quarora.grouplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class NewGroupListAdapter extends BaseAdapter {

    private Context context;
    private List<VisitRecord> visitRecords;
    final LinearLayout.LayoutParams params;

    public NewGroupListAdapter(Context context) {
        this.context = context;
        this.visitRecords = new ArrayList<>();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.inner_item_height));
        params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.inner_margin_top), 0, 0);
    }

    @Override
    public int getCount() {
        return visitRecords.size();
    }

    @Override
    public VisitRecord getItem(int position) {
        return visitRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused; a new row is inflated only when none is given. With a
        // null root, layout attributes on the layout's root element are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list, null);
        }
        // Without a view holder, all three views are looked up again on every getView call.
        TextView tvVisitDate = convertView.findViewById(R.id.tv_visit_date);
        TextView tvVisitName = convertView.findViewById(R.id.tv_visit_name);
        LinearLayout innerLayout = convertView.findViewById(R.id.inner_item_layout);

        VisitRecord visitRecord = visitRecords.get(position);
        tvVisitDate.setText(visitRecord.getVisitData());
        tvVisitName.setText(visitRecord.getUserName());
        // Clears any child views a recycled row still holds from the record it showed before.
        innerLayout.removeAllViews();

        return convertView;
    }

    /**
     * Copies the records into the adapter's own list, so later changes to the caller's list do not
     * change the rows.
     */
    public void resetData(List<VisitRecord> data) {
        visitRecords.clear();
        visitRecords.addAll(data);
        notifyDataSetChanged();
    }

    public void appendData(List<VisitRecord> data) {
        visitRecords.addAll(data);
        notifyDataSetChanged();
    }
}
