/*
 * Keeps a flat list of cascade nodes for a RecyclerView and shows the visible subset as indented
 * rows that expand, collapse and carry selection marks. mAllNodes holds every node. Each change to
 * it clears the child lists, re-runs CascadeHelper.getSortedNodes, filters mNodes from the result
 * and refreshes the whole list. Row clicks toggle expansion and then notify the node listener.
 * Subclass checkbox code calls setMultiSelected or setSingleSelected, whose behaviour depends on
 * interMediateSelectMode. Inside a CascadeSelectActivity, a single selection hands the chosen node
 * to the select listener and closes that activity.
 */
package com.ixrenix.quarora.cascade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.cascade.CascadeHelper;
import com.ixrenix.quarora.cascade.OnCascadeCBClickListener;
import com.ixrenix.quarora.cascade.OnCascadeNodeClickListener;
import com.ixrenix.quarora.cascade.activity.CascadeSelectActivity;
import com.ixrenix.quarora.cascade.bean.CascadeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply onCreateViewHolder and the abstract onBindViewHolder. The overridden
 * onBindViewHolder here sets the indentation and the row click handler before delegating to them.
 */
public abstract class BaseCascadeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The shown code compares this against "individual", "related", "gather", "shortcut" and
     * "disable". Any other value, including null, takes the default branches.
     */
    protected String interMediateSelectMode;//多级联动选择方式
    protected boolean multiSelectAble;
    private CascadeNode singleSelectNode;//单选节点
    private String searchContent = "";
    private OnCascadeNodeClickListener onCascadeNodeClickListener;
    private OnCascadeCBClickListener onCascadeCBClickListener;
    private ActivityInnerService.CascadeSelectListener cascadeSelectListener;
    /**
     * Rows actually shown. This list is rebuilt from mAllNodes on every change, so its indexes are
     * the adapter positions.
     */
    protected List<CascadeNode> mNodes = new ArrayList<>();//可见节点
    /**
     * Every node regardless of expansion. It is reassigned with the result of each getSortedNodes
     * call.
     */
    protected List<CascadeNode> mAllNodes = new ArrayList<>();//所有节点
    protected Context mContext;
    protected LayoutInflater mInflater;
    private int defaultExpandLevel = 0;
    private int iconExpand = -1;
    private int iconNoExpand = -1;
    private String hideRoot;//是否隐藏根节点
    /**
     * Used as a set holding the current single selection; every stored value is true.
     */
    private Map<CascadeNode, Boolean> nodeSelectMap = new HashMap<>();

    public BaseCascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> data, int defaultExpandLevel, int iconExpand, int iconNoExpand, String hideRoot) {
        this.iconExpand = iconExpand;
        this.iconNoExpand = iconNoExpand;
        for (CascadeNode cascadeNode : data) {
            // Child lists are emptied so getSortedNodes starts every node without stale children.
            cascadeNode.getChildren().clear();
            cascadeNode.setIconExpand(iconExpand);
            cascadeNode.setIconNoExpand(iconNoExpand);
        }
        this.defaultExpandLevel = defaultExpandLevel;
        mContext = context;
        this.hideRoot = hideRoot;
        // With hideRoot "1" the expand level passed on is 0 instead of defaultExpandLevel.
        mAllNodes = CascadeHelper.getSortedNodes(data, "1".equals(hideRoot) ? 0 : defaultExpandLevel);
        //过滤出可见的Node
        mNodes = CascadeHelper.filterVisibleNode(searchContent, mAllNodes);
        mInflater = LayoutInflater.from(context);
    }

    //设置Node点击事件监听
    public void setOnTreeNodeClickListener(OnCascadeNodeClickListener onCascadeNodeClickListener) {
        this.onCascadeNodeClickListener = onCascadeNodeClickListener;
    }

    //设置按钮点击监听
    public void setOnCascadeCBClickListener(OnCascadeCBClickListener onCascadeCBClickListener) {
        this.onCascadeCBClickListener = onCascadeCBClickListener;
    }

    public BaseCascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> data, int defaultExpandLevel) {
        this(mTree, context, data, defaultExpandLevel, -1, -1, "0");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CascadeNode node = mNodes.get(position);
        // Indents 30 px per level, so a level 2 node gets 60 px on the left.
        holder.itemView.setPadding(node.getLevel() * 30, 3, 3, 3);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time and mNodes may have shrunk since, so
                // out-of-range clicks are dropped.
                if (mNodes.size()==0)return;
                if (position >= mNodes.size())return;
                // Read before expandOrCollapse replaces mNodes, so the listener gets the node that
                // was actually clicked.
                CascadeNode clickedNode = mNodes.get(position);
                expandOrCollapse(position);
                if (onCascadeNodeClickListener!=null){
                    onCascadeNodeClickListener.onClick(clickedNode,position);
                }
            }
        });
        onBindViewHolder(node, holder, position);
    }
    public abstract void onBindViewHolder(CascadeNode node, RecyclerView.ViewHolder holder, final int position);


    @Override
    public int getItemCount() {
        return mNodes.size();
    }

    public void addDataAll(List<CascadeNode> mLists,int defaultExpandLevel) {
        mAllNodes.clear();
        // Index -1 appends, so after the clear mAllNodes holds only mLists.
        addData(-1,mLists,defaultExpandLevel);
    }
    public void addData(int index,List<CascadeNode> list,int defaultExpandLevel) {
        this.defaultExpandLevel = defaultExpandLevel;
        notifyData(index, list);
    }

    public void addData(int index, List<CascadeNode> mLists) {
        notifyData(index, mLists);
    }
    public void addData( List<CascadeNode> list) {
        addData(list,defaultExpandLevel);
    }

    public void addData( List<CascadeNode> mlistData,int defaultExpandLevel) {
        this.defaultExpandLevel = defaultExpandLevel;
        notifyData(-1, mlistData);
    }

    public void addData( CascadeNode node) {
       addData(node,defaultExpandLevel);
    }

    public void addData( CascadeNode node,int defaultExpandLevel) {
        List<CascadeNode> mListsData = new ArrayList<>();
        mListsData.add(node);
        this.defaultExpandLevel = defaultExpandLevel;
        notifyData(-1,mListsData);
    }
    public void removeData( CascadeNode node) {
        if (node == null) return;
        removeDeleteNode(node);
        for (CascadeNode node1 : mAllNodes) {
            // Child lists are emptied only after removal, because removeDeleteNode needs them to
            // find descendants.
            node1.getChildren().clear();
        }
        mAllNodes = CascadeHelper.getSortedNodes(mAllNodes, defaultExpandLevel);
        mNodes = CascadeHelper.filterVisibleNode(searchContent, mAllNodes);
        notifyDataSetChanged();
    }
    public void removeData( List<CascadeNode> mListsData) {
        if (mListsData == null||mListsData.isEmpty()) return;
        for (CascadeNode node : mListsData) {
            removeDeleteNode(node);
        }
        for (CascadeNode node : mAllNodes) {
            node.getChildren().clear();
        }
        mAllNodes = CascadeHelper.getSortedNodes(mAllNodes, defaultExpandLevel);
        mNodes = CascadeHelper.filterVisibleNode(searchContent, mAllNodes);
        notifyDataSetChanged();
    }
    /**
     * Walks the node's child lists depth first, removing descendants before the node itself.
     * Removal uses equals, so a node not in mAllNodes changes nothing.
     */
    private void removeDeleteNode( CascadeNode node) {
        if (node == null) return;
        List<CascadeNode> childs = node.getChildren();
        if (childs != null && !childs.isEmpty()) {
            for (CascadeNode afterNode : childs) {
                removeDeleteNode(afterNode);
            }
        }
        mAllNodes.remove(node);
    }


    /**
     * Shared path for every addData overload. Index -1 appends; any other index inserts there and
     * must lie within 0..size of mAllNodes. New nodes get the adapter's icons, existing nodes lose
     * their newAdd flag, and all child lists are emptied before the re-sort.
     */
    private void notifyData(int index, List<CascadeNode> mListsData) {
        for (int i = 0; i < mListsData.size(); i++) {
            CascadeNode node = mListsData.get(i);
            node.getChildren().clear();
            node.setIconExpand(iconExpand);
            node.setIconNoExpand(iconNoExpand);
        }
        for (int i = 0; i < mAllNodes.size(); i++) {
            CascadeNode node = mAllNodes.get(i);
            node.getChildren().clear();
            node.setNewAdd(false);
        }
        if (index != -1) {
            mAllNodes.addAll(index, mListsData);
        } else {
            mAllNodes.addAll(mListsData);
        }
        mAllNodes = CascadeHelper.getSortedNodes(mAllNodes, defaultExpandLevel);
        mNodes = CascadeHelper.filterVisibleNode(searchContent, mAllNodes);
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, not a copy. Changing it directly skips the re-sort and refresh.
     */
    public List<CascadeNode> getAllNodes() {
        if (mAllNodes ==null){
            mAllNodes = new ArrayList<>();
        }
        return mAllNodes;
    }


    /**
     * 响应条目的点击事件 展开或者关闭某节点
     */
    public void expandOrCollapse(int position) {
        // Leaf nodes are ignored. The visible list is re-filtered with searchContent, because
        // searchNodeByName does not store its term.
        CascadeNode node = mNodes.get(position);
        if (node != null) {
            if (!node.isLeaf()) {
                node.setExpand(!node.isExpand());
                mNodes = CascadeHelper.filterVisibleNode(searchContent, mAllNodes);
                notifyDataSetChanged();
            }
        }
    }

    //根据名称过滤出某些节点
    public void searchNodeByName(String searchName) {
        // Filters with the given name instead of searchContent and also passes hideRoot.
        mNodes = CascadeHelper.filterVisibleNode(searchName, mAllNodes, true,hideRoot);
        notifyDataSetChanged();
    }

    /**
     * In "individual" mode only this node changes and no refresh is made here. In other modes the
     * choice spreads to all descendants, then the ancestors are recomputed, then the list
     * refreshes.
     */
    protected void setMultiSelected(final CascadeNode cascadeNode, boolean isSelected) {
        if ("individual".equals(interMediateSelectMode)){//如果没有关联关系,则仅仅设置自身是否选中即可
            cascadeNode.setIsselected(isSelected);
        }else {
            cascadeNode.setIsselected(isSelected);
            setChildSelected(cascadeNode, isSelected);
            setParentSelected(cascadeNode, isSelected);
            notifyDataSetChanged();
        }

        //回调点击事件
        boolean nodeSelected = false;
        // Only visible rows are checked, so a selected node under a collapsed parent does not
        // count.
        for (CascadeNode node : mNodes) {
            if (node.getIsselected()) {
                nodeSelected = true;
                break;
            }
        }

        if (onCascadeCBClickListener != null) {
            onCascadeCBClickListener.onClick(nodeSelected);//返回是否选中
        }
    }

    //向上同步
    private void setParentSelected(CascadeNode cascadeNode, boolean isSelected) {
        // A parent becomes selected only when every child is; for example, 2 of 3 selected
        // children leave it unselected. The check repeats up to the root.
        if (cascadeNode == null || cascadeNode.getParent() == null) return;
        CascadeNode parent = cascadeNode.getParent();

        boolean hasAllSelected = true;

        for (CascadeNode node : parent.getChildren()) {
            if (!node.getIsselected()) {
                hasAllSelected = false;
                break;
            }
        }

        if (hasAllSelected) {
            parent.setIsselected(true);
        } else {
            parent.setIsselected(false);
        }
        setParentSelected(parent, isSelected);
    }

    /**
     * The "individual", "related" and "gather" modes allow any node; other modes allow only
     * leaves. If nodeSelectMap is non-empty, every node in it is unselected and replaced by this
     * node, even when isSelected is false.
     */
    protected void setSingleSelected(CascadeNode cascadeNode, boolean isSelected) {
        if ("individual".equals(interMediateSelectMode)||"related".equals(interMediateSelectMode)||"gather".equals(interMediateSelectMode)){//如果是独立、关联或汇集选择，无论是否是叶子节点都可以选中
            // On an empty map a deselect records nothing.
            if (nodeSelectMap.size() == 0) {
                if (isSelected) {
                    nodeSelectMap.put(cascadeNode, true);
                }
            } else {
                for (Map.Entry<CascadeNode, Boolean> node : nodeSelectMap.entrySet()) {
                    CascadeNode key = node.getKey();
                    key.setIsselected(false);
                }
                nodeSelectMap.clear();
                nodeSelectMap.put(cascadeNode, true);
            }
            cascadeNode.setIsselected(isSelected);
        }else if (cascadeNode.isLeaf()) {
            if (nodeSelectMap.size() == 0) {
                if (isSelected) {
                    nodeSelectMap.put(cascadeNode, true);
                }
            } else {
                for (Map.Entry<CascadeNode, Boolean> node : nodeSelectMap.entrySet()) {
                    CascadeNode key = node.getKey();
                    key.setIsselected(false);
                }
                nodeSelectMap.clear();
                nodeSelectMap.put(cascadeNode, true);
            }
            cascadeNode.setIsselected(isSelected);
        }
        //数据刷新
        notifyDataSetChanged();
        //注册了接口,返回选中节点数据,并且关闭界面
        if (mContext != null) {
            // Runs for every mode, including a non-leaf that the branches above left unchanged. It
            // only takes effect when the adapter's context is a CascadeSelectActivity.
            if (mContext instanceof CascadeSelectActivity) {
                CascadeSelectActivity activity = (CascadeSelectActivity) mContext;
                List<CascadeNode> cascadeNodes=new ArrayList<>();
                cascadeNodes.add(cascadeNode);
                // The listener receives only a selected node. It is cleared after a selection,
                // so it fires at most once per registration.
                if (isSelected && cascadeSelectListener!=null){
                    cascadeSelectListener.onSelect(cascadeNodes);
                }
                if (isSelected) {
                    activity.finish();
                    cascadeSelectListener = null;
                } else if (onCascadeCBClickListener != null) {
                    onCascadeCBClickListener.onClick(false);
                }
            }
        }

    }


    //向下同步
    public void setChildSelected(CascadeNode cascadeNode, boolean isSelected) {
        // Gives the node and every descendant the same selected value, depth first.
        if (!cascadeNode.isLeaf()) {
            cascadeNode.setIsselected(isSelected);
            for (CascadeNode node : cascadeNode.getChildren()) {
                setChildSelected(node, isSelected);
            }
        } else {
            cascadeNode.setIsselected(isSelected);
        }
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        // Only stored here; it takes effect at the next rebuild or expand, not immediately.
        this.searchContent = searchContent;
    }

    public void setMultiSelectAble(boolean multiSelectAble) {
        this.multiSelectAble = multiSelectAble;
    }

    public void setSingleSelectNode(CascadeNode node) {
        this.singleSelectNode = node;
        // Seeds the map so the next single selection clears this node. The node's own selected
        // flag is not touched here.
        if (node != null) {
            nodeSelectMap.put(node, true);
        }
    }

    public void setInterMediateSelectMode(String interMediateSelectMode) {
        this.interMediateSelectMode = interMediateSelectMode;
    }

    public void setCascadeSelectListener(ActivityInnerService.CascadeSelectListener cascadeSelectListener) {
        this.cascadeSelectListener = cascadeSelectListener;
    }
}
