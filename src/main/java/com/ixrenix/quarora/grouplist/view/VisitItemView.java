/*
 * One visit entry row, inflated from item_group_content and showing content and time text. setData
 * fills both texts and sends a click anywhere on the row to the listener, along with the bound
 * record.
 */
package com.ixrenix.quarora.grouplist.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.quarora.grouplist.bean.VisitItemRecord;
import com.ixrenix.quarora.widget_master.R;

public class VisitItemView extends RelativeLayout {

    private TextView tvVisitContent;
    private TextView tvVisitTime;

    public VisitItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_group_content, this, true);
        tvVisitContent = findViewById(R.id.tv_visit_content);
        tvVisitTime = findViewById(R.id.tv_visit_time);
    }


    public void setData(final VisitItemRecord itemRecord, final OnVisitItemClickListener itemClickListener) {
        tvVisitContent.setText(itemRecord.getVisitContent());
        tvVisitTime.setText(itemRecord.getVisitTime());
        // The listener sits on the whole row; calling setData again replaces it, along with the
        // record it reports.
        this.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                itemClickListener.onVisitItemClick(itemRecord);
            }
        });
    }

    public interface OnVisitItemClickListener {
        void onVisitItemClick(VisitItemRecord itemRecord);
    }
}
