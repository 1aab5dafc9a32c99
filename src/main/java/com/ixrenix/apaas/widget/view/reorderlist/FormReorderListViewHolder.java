package com.ixrenix.apaas.widget.view.reorderlist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.widget.R;

/**
 * A row of a reorder list: its index label, its form content and its reused row view model.
 */
public class FormReorderListViewHolder extends RecyclerView.ViewHolder {
    public TextView mCount;
    public FormDynamicView layoutContainer;
    private Object rowVM;

    public FormReorderListViewHolder(View itemView) {
        super(itemView);
        mCount = itemView.findViewById(R.id.form_reorderlist_index);
        layoutContainer = itemView.findViewById(R.id.form_reorderlist_container);
    }

    public Object getRowVM() {
        return rowVM;
    }

    public void setRowVM(Object rowVM) {
        this.rowVM = rowVM;
    }
}
