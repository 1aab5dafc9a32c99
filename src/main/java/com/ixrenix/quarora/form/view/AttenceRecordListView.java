/*
 * Lists the sign records for one group as a header with date and name above a column of
 * AttenceRecordItemView rows. FormListView calls the delegate to inflate the group template into
 * each slot and then to fill it. fillItemData sorts the group, fills the header from the first
 * record and adds one row per record.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.Collections;
import java.util.List;

public class AttenceRecordListView extends FormListView<List<AttenceEntity.SignRecord>> {

    public AttenceRecordListView(Context context) {
        super(context);
        initView(context);
    }

    public AttenceRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Both constructors install the same delegate, so the view works whether it is built in
        // code or from XML.
        setDelegate(new FormListViewDelegate<List<AttenceEntity.SignRecord>>() {
            @Override
            public boolean updateIsCheck(List<AttenceEntity.SignRecord> item, int viewType) {
                return false;
            }

            @Override
            public void fillItemView(LinearLayout view) {
                LayoutInflater inflater = LayoutInflater.from(view.getContext());
                inflater.inflate(R.layout.item_sign_records, view, true);

            }

            @Override
            public void fillItemData(View convertView, LinearLayout slotView, List<AttenceEntity.SignRecord> item, int viewType) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slotView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);


                TextView tvRecordDate = slotView.findViewById(R.id.tv_sign_record_date);
                TextView tvRecordName = slotView.findViewById(R.id.tv_sign_record_name);

                LinearLayout linearLayout = slotView.findViewById(R.id.layout_sign_records);
                // Rows from an earlier bind are removed before new ones are added.
                linearLayout.removeAllViews();

                // Sorts the passed list in place by the records' own ordering, so the caller's
                // list is reordered too and the header uses the first record after sorting.
                Collections.sort(item);

                // An empty group stops here after clearing the rows, so the header texts keep what
                // they held before.
                if (item.size() == 0) return;

                tvRecordDate.setText(item.get(0).getDate());
                tvRecordName.setText(item.get(0).getName());
                tvRecordName.setVisibility(VISIBLE);


                for (int i = 0, size = item.size(); i < size; i++) {

                    AttenceRecordItemView recordItemView = new AttenceRecordItemView(context);

                    // If any record in the group has ext "1", the name header is hidden for the
                    // whole group.
                    if (item.get(i).getExt().equals("1"))
                        tvRecordName.setVisibility(GONE);

                    recordItemView.setData(item.get(i));

                    // The first row loses its top line, and the last row loses its bottom line and
                    // divider; a single row gets both.
                    if (i == 0) recordItemView.hideTopLine();
                    if (i == size - 1) recordItemView.hideBottomLine();


                    linearLayout.addView(recordItemView);
                }

            }

            @Override
            public void renderItemView(LinearLayout view, int viewType) {

            }

            @Override
            public void onItemClickEvent(List<AttenceEntity.SignRecord> item, int viewType) {

            }
        });

    }


}
