package com.ixrenix.apaas.widget.view.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the view holders whose content is reused for changing rows.
 */
public class ReuseViewHolder extends RecyclerView.ViewHolder {
    public ReuseViewHolder(View itemView) {
        super(itemView);
    }
}
