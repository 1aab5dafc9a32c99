/*
 * Drives a two-list organization browser: the left list shows the nodes of one level, the right
 * list shows the children of the chosen left node. mPreviousList records one node per level
 * opened, so the view can step back to an earlier page. setRootNode and setSelectNodes must be
 * called before loadRegionDatas, which marks preselected nodes off the main thread and then fills
 * both lists. setGotoOnClickListener must be called before any leaf is clicked, because leaf
 * clicks hand the node's raw data to that listener.
 */
package com.ixrenix.quarora.organization.presenter;

import android.app.Activity;
import android.content.Context;

import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 *   机构选择框架presenter层 
 */
public class OrganPresenter implements OrganContact.Presenter {

    private OrganContact.View mView;
    private Context mContext;
    private List<OrganAreaNode> mSelectNodes;//当前已经选择节点
    private ArrayList<String> mSelectNodeIds;//初始化参数已经选择节点
    private OrganAreaNode mRootNode;//数据中根结点
    private int mCurrentPage = 0;//当前所处页,默认为0
    /**
     * The last entry is the node whose children fill the right list on the current page.
     */
    private List<OrganAreaNode> mPreviousList = new ArrayList<>();//向前切换功能记录左侧以前的页面数据
    GotoOnClickListener gotoOnClickListener;

    public OrganPresenter(OrganContact.View view, Context context) {
        mView = view;
        mContext = context;
    }

    /**
     * 设置机构根节点
     * 
     * @param node
     */
    public void setRootNode(OrganAreaNode node) {
        mRootNode = node;
    }

    /**
     * 设置初始化已经选中的节点
     * 
     * @param idList
     */
    public void setSelectNodes(ArrayList<String> idList) {
        mSelectNodeIds = idList;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    /***
     * 保存以前状态
     * 
     * @param nodeBean
     */
    private void savePreviousStatus(OrganAreaNode nodeBean) {
        mPreviousList.add(nodeBean);
    }

    /***
     * 用新节点替换最后保存的状态
     * 
     * @param node
     */
    private void updatePreviousStatus(OrganAreaNode node) {
        // Requires a non-empty list; a left click stays on the same level, so the current level's
        // entry is swapped rather than a new one pushed.
        mPreviousList.remove(mPreviousList.size() - 1);
        mPreviousList.add(node);
    }

    public OrganAreaNode getPreviousAreaNode(int position) {
        return mPreviousList.get(position);
    }

    public List<OrganAreaNode> getPreviousList() {
        return mPreviousList;
    }

    /**
     * Removes by index through the int overload, not by object, so the argument must be a position
     * in the list.
     */
    public void reMovePreviousStatus(int size) {
        mPreviousList.remove(size);
    }

    /**
     * 加载地区数据
     */
    @Override
    public void loadRegionDatas() {
        final ProgressDialog dlg = new ProgressDialog((Activity) mContext, "数据加载中，请稍候！");
        // Tree marking runs on a worker thread; the dialog close and view update are posted back
        // to the main thread, where views may be touched.
        Dispatcher.Companion.thread(() -> {
            initSelectNodes(mSelectNodeIds);//初始化节点
            Dispatcher.Companion.main(() -> {
                dlg.closeProgress();//关闭弹出框
                if (mRootNode == null) {
                    return null;
                }
                List<OrganAreaNode> rightDatas = new ArrayList<>();
                List<OrganAreaNode> leftDatas = mRootNode.children.getChildrenNodes();
                // For example, if the root has children A and B, the left list shows A and B, the
                // right list shows A's children, and A becomes the first recorded level.
                if (leftDatas.size() > 0) {
                    savePreviousStatus(leftDatas.get(0));
                    rightDatas = leftDatas.get(0).children.getChildrenNodes();
                }
                mView.updateAllView(leftDatas, rightDatas, mCurrentPage);
                return null;
            });
            return null;
        });
    }

    /**
     * 初始化已经选择节点
     */
    private void initSelectNodes(List<String> idList) {
        if (null == idList || null == mRootNode || idList.isEmpty() || mRootNode.children.getChildrenNodes().size() <= 0) {
            return;
        }
        // Walks each top-level subtree depth-first with an explicit stack, visiting every node
        // once; each visit scans the whole id list, so the cost grows with nodes times ids.
        Stack<OrganAreaNode> stackNode = new Stack<OrganAreaNode>();//非递归算法
        for (OrganAreaNode nodeInit : mRootNode.children.getChildrenNodes()) {
            stackNode.push(nodeInit);
            //遍历所有的数据,包含选中的数据
            while (!stackNode.isEmpty()) {
                OrganAreaNode nodeTemp = stackNode.pop();
                boolean tag = isContains(idList, nodeTemp);
                if (tag) {//初始化时选中
                    nodeTemp.select = true;//选中节点
                    if (null == mSelectNodes) {
                        mSelectNodes = new ArrayList<OrganAreaNode>();
                    }
                    mSelectNodes.add(nodeTemp);
                }
                List<OrganAreaNode> tempList = nodeTemp.children.getChildrenNodes();
                if (tempList.size() > 0) {
                    for (OrganAreaNode nodeRe : tempList) {
                        stackNode.push(nodeRe);
                    }
                }
            }
            stackNode.clear();
        }
    }

    private boolean isContains(List<String> list, OrganAreaNode nodeTemp) {
        for (String s : list) {
            // Only an exact string match marks a node; ids are not parsed here.
            if (nodeTemp.id.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载上一个地区数据
     */
    @Override
    public void loadPreRegionDatas(OrganAreaNode node) {
        if (null == node) {
            return;
        }
        // parentNode must be set; for a top-level node it is the synthetic root, so the left list
        // shows the whole top level again.
        List<OrganAreaNode> leftDatas = node.parentNode.children.getChildrenNodes();
        List<OrganAreaNode> rightDatas = node.children.getChildrenNodes();
        mView.updateAllView(leftDatas, rightDatas, mCurrentPage);
    }

    /**
     * 左侧列表点击
     * 
     * @param node
     */
    @Override
    public void leftRegionClick(OrganAreaNode node) {
        if (null == node) {
            return;
        }
        List<OrganAreaNode> children = node.children.getChildrenNodes();
        // A node with children refills only the right list; a node without children ends the
        // browse and passes its raw data to the listener.
        if (children.size() > 0) {
            updatePreviousStatus(node);
            mView.updateRightView(children, mCurrentPage);
        } else {
        	Map<String, Object> map =node.getRawData();
            gotoOnClickListener.exeEvent(map);
        }
    }

    public void setGotoOnClickListener(GotoOnClickListener gotoOnClickListener) {
        this.gotoOnClickListener = gotoOnClickListener;
    }

    /**
     * 右侧列表item点击
     * 
     * @param selectedPosition
     * @param node
     */
    @Override
    public void rightRegionClick(int selectedPosition, OrganAreaNode node) {
        if (null == node) {
            return;
        }
        List<OrganAreaNode> children = node.children.getChildrenNodes();
        // Opens one level deeper: the view gets a new page, the right list shows this node's
        // children, the left list shows the node and its siblings with the clicked position
        // highlighted, and the node is pushed as the new level.
        if (children.size() > 0) {
            mView.createView();
            mView.updateRightView(children, mCurrentPage);
            List<OrganAreaNode> leftDatas = node.parentNode.children.getChildrenNodes();
            mView.updateLeftSelectItem(selectedPosition, mCurrentPage);
            mView.updateLeftView(leftDatas, mCurrentPage);
            savePreviousStatus(node);
        } else {
        	Map<String, Object> map =node.getRawData();
            gotoOnClickListener.exeEvent(map);
        }
    }

    public interface GotoOnClickListener {
        public void exeEvent(Map<String, Object> node);
    }

}
