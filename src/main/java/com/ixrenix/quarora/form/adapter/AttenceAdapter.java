/*
 * Shows attendance sign records in a list where each row stands for one inner list of records.
 * getView inflates a row or reuses it through the ViewHolder kept in its tag, then fillDatas
 * rebuilds the row's detail layout with one AttenceRecordItemView per record. addDatas replaces
 * the whole data set and asks the list to redraw.
 */
package com.ixrenix.quarora.form.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.form.view.AttenceRecordItemView;

import java.util.ArrayList;
import java.util.List;

public class AttenceAdapter extends BaseAdapter {
    private Context context;
    /**
     * One entry per row; addDatas copies the caller's rows into this list instead of keeping the
     * caller's list object.
     */
    private List<List<AttenceEntity.SignRecord>> signRecords;

    public AttenceAdapter(Context context) {
        this.context = context;
        signRecords  = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return signRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_records, parent, false);
            holder = new ViewHolder();
            holder.tvDate  = convertView.findViewById(R.id.tv_sign_record_date);
            holder.detailLayout = convertView.findViewById(R.id.layout_sign_records);

            // The holder rides on the view's tag so a recycled row skips the findViewById lookups
            // on later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillDatas(position, holder);

        return convertView;
    }

    private void fillDatas(int position, ViewHolder holder) {
        // recycled rows still hold the records of their previous position
        holder.detailLayout.removeAllViews();
        // An empty data set or an empty inner list leaves the row with no record views, since the
        // layout was already cleared above.
        if (signRecords.size() == 0) {
            return;
        }

        List<AttenceEntity.SignRecord> signRecord = signRecords.get(position);
        if (signRecord.size() == 0) {
            return;
        }
        // Item views are created afresh on every bind, so a row with three records gets three new
        // AttenceRecordItemView children each time it is shown.
        for (AttenceEntity.SignRecord record : signRecord) {
            AttenceRecordItemView item = new AttenceRecordItemView(context);
            item.setData(record);
            holder.detailLayout.addView(item);
        }
    }

    /**
     * Clearing first makes each call a replacement rather than an append; passing an empty list
     * empties the list view.
     */
    public void addDatas(List<List<AttenceEntity.SignRecord>> datas) {
        signRecords.clear();
        signRecords.addAll(datas);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView tvDate;
        public LinearLayout detailLayout;
    }
}
