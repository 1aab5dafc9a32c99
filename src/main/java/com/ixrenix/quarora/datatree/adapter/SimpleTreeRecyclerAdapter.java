/*
 * Shows a check box only where canCheck allows and sends its changes to check in
 * TreeRecyclerAdapter. A row tap goes to toggleExpand, which ignores leaves.
 */
package com.ixrenix.quarora.datatree.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.datatree.bean.Node;

import java.util.List;

/** The picking tree: a row tap opens or closes a node, its check box picks it. */
public class SimpleTreeRecyclerAdapter extends TreeRecyclerAdapter {

    public SimpleTreeRecyclerAdapter(RecyclerView recyclerView, Context context, List<Node> datas, int defaultExpandLevel,
                                     int iconExpand, int iconNoExpand) {
        super(recyclerView, context, datas, defaultExpandLevel, iconExpand, iconNoExpand);
    }

    @Override
    protected void onBindNode(NodeHolder holder, Node node) {
        // INVISIBLE rather than GONE keeps the box's width, so the texts of pickable and
        // unpickable rows stay aligned.
        holder.checkBox.setVisibility(canCheck(node) ? View.VISIBLE : View.INVISIBLE);
        // Dropping the old listener first keeps setChecked on a recycled holder from firing the
        // previous node's listener and changing that node.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(node.isChecked());
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> check(node, checked));
        holder.itemView.setOnClickListener(v -> toggleExpand(node));
    }
}
