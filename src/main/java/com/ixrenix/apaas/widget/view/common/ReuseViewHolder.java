package com.ixrenix.apaas.widget.view.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the view holders whose content is reused for changing rows.
 */
public class ReuseViewHolder extends RecyclerView.ViewHolder {
    /** The row view model that this holder's content shows. */
    private Object rowVM;

    public ReuseViewHolder(View itemView) {
        super(itemView);
    }

    public Object getRowVM() {
        return rowVM;
    }

    public void setRowVM(Object rowVM) {
        this.rowVM = rowVM;
    }
}
