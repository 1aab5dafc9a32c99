package com.ixrenix.apaas.lib.treelist.child;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.R;

/**
 * One row of a tree list column: its text and the marker shown for categories.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public ImageView imageView;

    public ChildViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.treelist_item_text);
        imageView = itemView.findViewById(R.id.treelist_item_icon);
    }
}
