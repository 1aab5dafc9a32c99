/*
 * Caches a rollback row's text view, so each bind sets the node name without searching the layout
 * again.
 */
package com.ixrenix.apaas.engine.approval.ui.rollback;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;

public class RollbackViewHolder extends RecyclerView.ViewHolder {
    TextView content;
    public RollbackViewHolder(View itemView, int type) {
        super(itemView);
        content = itemView.findViewById(R.id.rollback_content);
    }
}
