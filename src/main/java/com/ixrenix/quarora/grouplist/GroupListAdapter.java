/*
 * RecyclerView adapter that lists visit records, showing each one's date and user name in an
 * item_group_list row. Callers replace the list with resetData or extend it with appendData, and
 * both redraw every row.
 */
package com.ixrenix.quarora.grouplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupListItemViewHolder> {

    private Context context;
    private List<VisitRecord> visitRecords;
    /**
     * Full-width layout params whose height and top margin come from dimension resources, computed
     * once in the constructor.
     */
    final LinearLayout.LayoutParams params;

    public GroupListAdapter(Context context) {
        this.context = context;
        this.visitRecords = new ArrayList<>();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.inner_item_height));
        params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.inner_margin_top), 0, 0);
    }

    @Override
    public GroupListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);
        return new GroupListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupListItemViewHolder holder, int position) {
        VisitRecord visitRecord = visitRecords.get(position);
        holder.getTvVisitDate().setText(visitRecord.getVisitData());
        holder.getTvVisitName().setText(visitRecord.getUserName());
        // Clears the inner layout so a recycled holder shows no child views left from an earlier
        // row.
        holder.getInnerLayout().removeAllViews();
    }

    @Override
    public int getItemCount() {
        return visitRecords.size();
    }

    /**
     * Finds the three row views once per inflated row, so binding does not search the view tree
     * again.
     */
    class GroupListItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvVisitDate;
        private TextView tvVisitName;
        private LinearLayout innerLayout;

        public GroupListItemViewHolder(View itemView) {
            super(itemView);
            this.tvVisitDate = itemView.findViewById(R.id.tv_visit_date);
            this.tvVisitName = itemView.findViewById(R.id.tv_visit_name);
            this.innerLayout = itemView.findViewById(R.id.inner_item_layout);
        }

        public TextView getTvVisitDate() {
            return tvVisitDate;
        }

        public void setTvVisitDate(TextView tvVisitDate) {
            this.tvVisitDate = tvVisitDate;
        }

        public TextView getTvVisitName() {
            return tvVisitName;
        }

        public void setTvVisitName(TextView tvVisitName) {
            this.tvVisitName = tvVisitName;
        }

        public LinearLayout getInnerLayout() {
            return innerLayout;
        }

        public void setInnerLayout(LinearLayout innerLayout) {
            this.innerLayout = innerLayout;
        }
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not change the rows. A null list throws at addAll after the old rows are already cleared.
     */
    public void resetData(List<VisitRecord> data) {
        visitRecords.clear();
        visitRecords.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end and rebinds every row, not only the new ones.
     */
    public void appendData(List<VisitRecord> data) {
        visitRecords.addAll(data);
        notifyDataSetChanged();
    }
}
