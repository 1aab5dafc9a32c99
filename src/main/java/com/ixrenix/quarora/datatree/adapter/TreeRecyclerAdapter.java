/*
 * Builds mAllNodes once in the order TreeHelper sorts them, then rebuilds mVisibleNodes from it on
 * each refreshVisible, keeping that order; the RecyclerView rows are exactly mVisibleNodes.
 * Expansion and check state live on the Node objects, so toggleExpand and check change the nodes
 * and then notify. Subclasses decide in onBindNode how taps and the check box behave. Call
 * setMultiselectable and setIntermediateselectmode before the user picks, since check reads them
 * on each call.
 */
package com.ixrenix.quarora.datatree.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.datatree.TreeHelper;
import com.ixrenix.quarora.datatree.bean.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree in a RecyclerView: a row per visible node (a root, or one whose parents are all open),
 * indented by its depth, with an open/close icon and a check box. A search shows only the matching
 * nodes and their parents. Picks one node, or several when multiselectable; "related" and
 * "shortcut" pick a node's branch with it and a parent once all its children are picked.
 */
public abstract class TreeRecyclerAdapter extends RecyclerView.Adapter<TreeRecyclerAdapter.NodeHolder> {
    protected final Context mContext;
    protected final List<Node> mAllNodes;
    protected final List<Node> mVisibleNodes = new ArrayList<>();
    protected boolean multiselectable;
    protected String intermediateselectmode;
    /**
     * Null means no search; otherwise it holds the nodes to show, whatever their parents'
     * expansion.
     */
    private List<Node> searchResult;

    public TreeRecyclerAdapter(RecyclerView recyclerView, Context context, List<Node> datas, int defaultExpandLevel,
                               int iconExpand, int iconNoExpand) {
        mContext = context;
        // Each node carries both icon ids, so the icon can be chosen from the node alone.
        for (Node node : datas) {
            node.iconExpand = iconExpand;
            node.iconNoExpand = iconNoExpand;
        }
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        refreshVisible();
    }

    public List<Node> getAllNodes() {
        return mAllNodes;
    }

    public void setMultiselectable(boolean multiselectable) {
        this.multiselectable = multiselectable;
    }

    public void setIntermediateselectmode(String intermediateselectmode) {
        this.intermediateselectmode = intermediateselectmode;
    }

    /** Marks the node of the same id as the one picked before. */
    public void setSingleSelectNode(Node selected) {
        if (selected == null) return;
        for (Node node : mAllNodes) {
            // Matched by id because the node passed in may be another instance, such as a copy;
            // nodes already checked stay checked.
            if (TextUtils.equals(node.getId(), selected.getId())) node.setChecked(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Only sets the filter; searchNodeByName also rebuilds the visible rows and redraws.
     */
    public void setSearchContent(String content) {
        searchResult = TextUtils.isEmpty(content) ? null : TreeHelper.searchNodeByName(content, mAllNodes);
    }

    public void searchNodeByName(String name) {
        setSearchContent(name);
        refreshVisible();
        notifyDataSetChanged();
    }

    protected void refreshVisible() {
        mVisibleNodes.clear();
        for (Node node : mAllNodes) {
            // In search mode expansion is ignored. Otherwise, with A open, its child B closed and
            // B's child C, A and B are shown and C is not.
            if (searchResult != null ? searchResult.contains(node) : node.isRoot() || allParentsOpen(node)) {
                mVisibleNodes.add(node);
            }
        }
    }

    /**
     * A root has no parent, so the loop does not run and the root counts as open.
     */
    private static boolean allParentsOpen(Node node) {
        for (Node p = node.getParent(); p != null; p = p.getParent()) {
            if (!p.isExpand()) return false;
        }
        return true;
    }

    protected void toggleExpand(Node node) {
        if (node.isLeaf()) return;
        // Closing also closes every node below through Node.setExpand, so reopening shows only the
        // first level again.
        node.setExpand(!node.isExpand());
        node.setIcon(node.isExpand() ? node.iconExpand : node.iconNoExpand);
        refreshVisible();
        notifyDataSetChanged();
    }

    protected void check(Node node, boolean checked) {
        // Single choice clears every node first, this one included, so unchecking the only pick
        // leaves nothing checked.
        if (!multiselectable) {
            for (Node other : mAllNodes) other.setChecked(false);
        }
        node.setChecked(checked);
        // Other modes, and single choice, change only the tapped node.
        if (multiselectable && ("related".equals(intermediateselectmode) || "shortcut".equals(intermediateselectmode))) {
            checkBranch(node, checked);
            // Ancestors are settled from the nearest one up, so each sees its children's new
            // state. With parent P of X and Y, checking X alone leaves P unchecked, checking Y too
            // checks P, and then unchecking X unchecks P and every ancestor above it.
            for (Node p = node.getParent(); p != null; p = p.getParent()) {
                boolean all = true;
                for (Node child : p.getChildren()) all &= child.isChecked();
                p.setChecked(all);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Recurses once per level, so the stack depth follows the tree depth.
     */
    private static void checkBranch(Node node, boolean checked) {
        for (Node child : node.getChildren()) {
            child.setChecked(checked);
            checkBranch(child, checked);
        }
    }

    /** "disable": only leaves can be picked; the other modes let a node with children be picked too. */
    protected boolean canCheck(Node node) {
        // A null mode counts as not "disable", so any node can be picked.
        return node.isLeaf() || !"disable".equals(intermediateselectmode);
    }

    @NonNull
    @Override
    public NodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NodeHolder(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull NodeHolder holder, int position) {
        Node node = mVisibleNodes.get(position);
        // Indents by 32 raw pixels per level, with no density scaling: a level 2 node gets 64 px
        // of left padding.
        holder.itemView.setPadding(node.getLevel() * 32, 16, 16, 16);
        if (node.isLeaf()) {
            // Cleared because holders are reused and might still show a parent node's icon.
            holder.icon.setImageDrawable(null);
        } else {
            holder.icon.setImageResource(node.isExpand() ? node.iconExpand : node.iconNoExpand);
        }
        holder.text.setText(node.getText());
        onBindNode(holder, node);
    }

    protected abstract void onBindNode(NodeHolder holder, Node node);

    @Override
    public int getItemCount() {
        return mVisibleNodes.size();
    }

    public static class NodeHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final CheckBox checkBox;
        public final TextView text;

        NodeHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            icon = new ImageView(context);
            checkBox = new CheckBox(context);
            text = new TextView(context);
            // Sizes are raw pixels; the text takes weight 1, so it fills the width left after the
            // icon and the box.
            row.addView(icon, new LinearLayout.LayoutParams(48, 48));
            row.addView(checkBox);
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
