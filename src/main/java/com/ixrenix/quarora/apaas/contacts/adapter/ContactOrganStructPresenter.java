/*
 * Drives a two-pane browser over a Node<ContactBean> tree: the left pane lists one level, and the
 * right pane lists the children of the chosen node. Each action picks the node lists, orders them
 * with sortNodeList and passes them to the view along with the current page. mPreviousList records
 * the path of nodes opened so far. initContactData seeds it with the root, rightContactClick
 * appends to it, and leftContactClick replaces its last entry, so initContactData must run before
 * any left click.
 */
package com.ixrenix.quarora.apaas.contacts.adapter;

import android.content.Context;

import com.ixrenix.quarora.apaas.contacts.IContactOrganStruct;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactOrganStructPresenter implements IContactOrganStruct.presenter{
    private Context mContext;
    private IContactOrganStruct.view mView;
    private Node<ContactBean> mRootNode;
    private int m_nCurrentPage=0;
    /**
     * The path of opened nodes, oldest first. The index-based getter and removal let the view step
     * back along it.
     */
    private List<Node<ContactBean>> mPreviousList;

    public ContactOrganStructPresenter(IContactOrganStruct.view view, Context context){
        mPreviousList = new ArrayList<Node<ContactBean>>();
        mView = view;
        mContext = context;
    }

    public void setRootNode(Node<ContactBean> root){
        mRootNode = root;
    }

    public int getCurrentPage(){
        return m_nCurrentPage;
    }

    public void setCurrentPage(int nPage){
        m_nCurrentPage = nPage;
    }
    private void savePreviousStatus(Node<ContactBean> previousNode){
        mPreviousList.add(previousNode);
    }

    private void updatePreviousStatus(Node<ContactBean> newNode){
        // Swaps out the newest entry. It throws IndexOutOfBoundsException on an empty list, which
        // is why a node must have been saved first.
        mPreviousList.remove(mPreviousList.size()-1);
        mPreviousList.add(newNode);
    }

    public Node<ContactBean> getPreviousAreaNode(int nPos){
        return mPreviousList.get(nPos);
    }

    public List<Node<ContactBean>> getPreviousList(){
        return mPreviousList;
    }

    public void remvoePreviousStatus(int nPos){
        mPreviousList.remove(nPos);
    }

    @Override
    public void initContactData() {
        // If setRootNode was never called, nothing is shown and the path stays empty.
        if (mRootNode == null) {
            return;
        }
        List<Node<ContactBean>> leftList = new ArrayList<Node<ContactBean>>();
        leftList.add(mRootNode);
        List<Node<ContactBean>> rightList = new ArrayList<Node<ContactBean>>();
        if(leftList.size() > 0) {
            savePreviousStatus(leftList.get(0));
            rightList = leftList.get(0).getChildren();
        }
        mView.updateAllView(sortNodeList(leftList),sortNodeList(rightList),m_nCurrentPage);
    }

    /**
     * description 返回上一级
     * @param present   当前节点
     */
    @Override
    public void loadPreContactData(Node<ContactBean> present) {
        List<Node<ContactBean>> leftList = new ArrayList<Node<ContactBean>>();
        if (present == null) {
            return;
        }
        // A root has no siblings, so it fills the left pane alone; otherwise the left pane shows
        // the node together with its siblings.
        if (present.getParent() == null) {
            leftList.add(present);
        } else {
            leftList = present.getParent().getChildren();
        }

        List<Node<ContactBean>> rightList = present.getChildren();
        mView.updateAllView(sortNodeList(leftList),sortNodeList(rightList),m_nCurrentPage);
    }

    /**
     * description 选中左边的item
     */
    @Override
    public void leftContactClick(Node<ContactBean> left) {
        if (left == null) {
            return;
        }
        // A left click changes the selection within the current level, so it replaces the last
        // path entry instead of adding one, and only the right pane is refreshed.
        updatePreviousStatus(left);
        List<Node<ContactBean>> rightList = left.getChildren();
        mView.updateRightView(sortNodeList(rightList),m_nCurrentPage);

    }

    /**
     * description 选中右边的item
     * @param onRightItemClick  选中右边的item
     * @param position  选中右边item的位置
     */
    @Override
    public void rightContactClick(int position, Node<ContactBean> onRightItemClick) {
        if (onRightItemClick == null) {
            return;
        }

        List<Node<ContactBean>> rightList = onRightItemClick.getChildren();
        // Clicking a node without children changes nothing. Otherwise the view is rebuilt, the
        // node's children fill the right pane, its siblings move to the left pane with the
        // position selected, and the node is pushed onto the path.
        if(rightList.size() > 0) {
            mView.createView();
            mView.updateRightView(sortNodeList(rightList),m_nCurrentPage);  //更新右边view

            //左边view也需要更新
            List<Node<ContactBean>> leftList = onRightItemClick.getParent().getChildren();
            mView.updateLeftSelectItem(position,m_nCurrentPage); //更新左边选中位置
            mView.updateLeftView(sortNodeList(leftList),position,m_nCurrentPage);

            savePreviousStatus(onRightItemClick);
        }
    }

    /**
     * 返回按类型分组的列表：类型为2的节点在前，类型为1的节点在后
     */
    public List<Node<ContactBean>> sortNodeList(List<Node<ContactBean>> nodeList)
    {
        // Two passes keep the input order within each group, e.g. [1a, 2b, 1c, 2d] becomes [2b,
        // 2d, 1a, 1c]. A node of any other type matches neither pass and is dropped.
        List<Node<ContactBean>> contactList = new ArrayList<Node<ContactBean>>();
        for (int i = 0; i <nodeList.size(); i++)
        {
            if (nodeList.get(i).getData().getType().equals("2")) {
                contactList.add(nodeList.get(i));
            }
        }
        for (int i = 0; i <nodeList.size(); i++)
        {
            if (nodeList.get(i).getData().getType().equals("1")) {
                contactList.add(nodeList.get(i));
            }
        }
        return contactList;
    }
}
