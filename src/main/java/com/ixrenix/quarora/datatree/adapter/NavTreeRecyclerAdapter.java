/*
 * Hides the check box and turns a row tap into one of two actions: it opens or closes a node with
 * children, or it reports a leaf to the listener given through setNavSelectListener.
 */
package com.ixrenix.quarora.datatree.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.datatree.bean.Node;

import java.util.List;

/** The navigation tree: a tap opens a node with children, and picks a leaf. */
public class NavTreeRecyclerAdapter extends TreeRecyclerAdapter {
    private NavSelectListener navSelectListener;

    public interface NavSelectListener {
        void onSelect(Node node);
    }

    public NavTreeRecyclerAdapter(RecyclerView recyclerView, Context context, List<Node> datas, int defaultExpandLevel,
                                  int iconExpand, int iconNoExpand) {
        super(recyclerView, context, datas, defaultExpandLevel, iconExpand, iconNoExpand);
    }

    public void setNavSelectListener(NavSelectListener navSelectListener) {
        this.navSelectListener = navSelectListener;
    }

    @Override
    protected void onBindNode(NodeHolder holder, Node node) {
        holder.checkBox.setVisibility(View.GONE);
        // Set on each bind because holders are recycled, so the lambda always refers to the node
        // this row shows now; with no listener set, a leaf tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (node.isLeaf()) {
                if (navSelectListener != null) navSelectListener.onSelect(node);
            } else {
                toggleExpand(node);
            }
        });
    }
}
