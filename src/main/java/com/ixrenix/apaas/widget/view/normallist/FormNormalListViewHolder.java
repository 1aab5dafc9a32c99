package com.ixrenix.apaas.widget.view.normallist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;

/**
 * A row of a normal list: the row's form content, its check box and its arrow; rowVM is the view
 * model that the row's content is reused for.
 */
public class FormNormalListViewHolder extends RecyclerView.ViewHolder {
    public final int viewType;
    public FormDynamicView layoutContainer;
    public CheckBox checkBox;
    public ImageView arrowView;
    private Object rowVM;

    public FormNormalListViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    public Object getRowVM() {
        return rowVM;
    }

    public void setRowVM(Object rowVM) {
        this.rowVM = rowVM;
    }
}
