/*
 * Drives a two-pane organization browser. The left pane lists a node with its siblings, and the
 * right pane lists the children of the opened node. Each drill-down into a node with children asks
 * the view to create a new page. mPreviousList records the node opened on each page, and
 * getPreviousAreaNode reads it back as a breadcrumb. setRootNode must come before initContactData,
 * which does nothing without a root. The lists built in initContactData and loadPreData pass
 * through sortNodeList, which puts organizations first.
 */
package ixrenix.quarora.workreports.recipient;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.recipient.interfaces.IRecipientOrgan;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientOrganPresenter implements IRecipientOrgan.presenter {

    /**
     * Passed to every view update. The presenter itself only changes it through setCurrentPage,
     * which ignores negative values.
     */
    private int m_nCurrentPage = 0; //当前所在view的index
    /**
     * One entry per opened page, in page order.
     */
    private List<Node<RecipientBean>> mPreviousList = new ArrayList<>(); //已前面级别的联系人集合
    private IRecipientOrgan.view mView;
    private Context mContext;
    private Node<RecipientBean> mRootNode;//接收人根节点
    public RecipientOrganPresenter(IRecipientOrgan.view view,Context context){
        this.mView = view;
        this.mContext = context;
    }

    public void setRootNode(Node<RecipientBean> rootNode) {
        this.mRootNode = rootNode;
    }



    public int getCurrentPage() {
        return m_nCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        if(currentPage>=0){
            this.m_nCurrentPage = currentPage;
        }
    }

    //保存前面级别的节点，用于上一页显示历史记录
    private void savePreviousStatus(Node<RecipientBean> contactBeanNode){
        mPreviousList.add(contactBeanNode);

    }

    //更新历史记录结点的数据条目
    private void updatePreviousStatus(Node<RecipientBean> contactBeanNode){
        // Replaces the last entry, so a left click changes which node the current page shows
        // without adding a page. On an empty list, remove(-1) throws, so initContactData has to
        // have run first.
        mPreviousList.remove(mPreviousList.size()-1);
        mPreviousList.add(contactBeanNode);
    }

    /**
     * A negative position returns null. A position past the end throws IndexOutOfBoundsException.
     */
    public Node<RecipientBean> getPreviousAreaNode(int position){
        if(position < 0){
            return null;
        }
        return mPreviousList.get(position);
    }

    public List<Node<RecipientBean>> getPreviousList() {
        return mPreviousList;
    }

    //移除前面级别组织的联系人信息
    public void remvoePreviousStatus(int position){
        mPreviousList.remove(position);
    }

    @Override
    public void initContactData() {
        if(mRootNode == null){
            return;
        }
        List<Node<RecipientBean>> mLeftNodeList = new ArrayList<>(); //左侧 联系人信息
        List<Node<RecipientBean>> mRightNodeList ; //右侧 联系人信息
        // The root is shown alone on the left and its children on the right, and it becomes the
        // first breadcrumb entry.
        mLeftNodeList.add(mRootNode);
        mRightNodeList = new ArrayList<>();
        if(mLeftNodeList.size()>0){
            savePreviousStatus(mLeftNodeList.get(0));
            mRightNodeList = mLeftNodeList.get(0).getChildren();
        }
        mView.updateAllView(sortNodeList(mLeftNodeList),sortNodeList(mRightNodeList),m_nCurrentPage);

    }

    /**
     * 加载上一级别的组织信息
     * @param contactBeanNode
     */
    @Override
    public void loadPreData(Node<RecipientBean> contactBeanNode) {
        List<Node<RecipientBean>> mLeftNodeList = new ArrayList<>();//左侧 联系人信息
        List<Node<RecipientBean>> mRightNodeList ; //右侧 联系人信息

        if(contactBeanNode != null){
            // A node without a parent is shown alone, because it has no sibling list.
            if(contactBeanNode.getParent() == null){ //TODO 表示当前节点为root node 根节点
                mLeftNodeList.add(contactBeanNode);
            }else {
                // The parent's child list, which includes the node itself.
                mLeftNodeList = contactBeanNode.getParent().getChildren();//TODO 同级所有节点
            }
            mRightNodeList = contactBeanNode.getChildren();//TODO 子级所有节点

            mView.updateAllView(sortNodeList(mLeftNodeList),sortNodeList(mRightNodeList),m_nCurrentPage);

        }
    }

    /**
     * 右侧联系人选择事件
     * @param contactBeanNode
     */
    @Override
    public void rightContactClick(int oldRightItemPostion, Node<RecipientBean> contactBeanNode) {
        // 左侧显示同级节点，右侧显示其子级节点
        if(contactBeanNode !=null) {
            List<Node<RecipientBean>> orgNodeList = contactBeanNode.getChildren();//TODO 所有组织结构 子级列表
            // Nodes without children, such as people, do nothing here. For example, clicking
            // organization A under the root creates a page whose right side shows A's children and
            // whose left side shows the root's children with oldRightItemPostion highlighted. A is
            // then appended to mPreviousList. The right-side list here is not sorted.
            if(orgNodeList.size()>0){
                mView.createView();//TODO 创建新页面 动态创建
                //TODO 重新加载右侧Recycleview
                mView.updateRightView(orgNodeList,m_nCurrentPage);
                List<Node<RecipientBean>> leftNodeList = contactBeanNode.getParent().getChildren();//TODO 所有组织结构 同级列表
                mView.updateLeftSelectItem(oldRightItemPostion,m_nCurrentPage);
                mView.updateLeftView(leftNodeList,oldRightItemPostion,m_nCurrentPage);
                savePreviousStatus(contactBeanNode);
            }
        }

    }
    /**
     * 左侧联系人选择事件
     * @param contactBeanNode
     */
    @Override
    public void leftContactClick(Node<RecipientBean> contactBeanNode) {
        if(contactBeanNode != null) {
            // Reuses the current page. Its left list is unchanged, and only the right list and the
            // last breadcrumb entry follow the clicked node.
            updatePreviousStatus(contactBeanNode);
            mView.updateRightView(contactBeanNode.getChildren(),m_nCurrentPage);
        }
    }

    /**
     * Returns a new list and leaves the input untouched: type "2" entries first, then type "1",
     * each kept in input order. Any other type is dropped. For example, [p1, o1, p2, o2] becomes
     * [o1, o2, p1, p2].
     */
    public List<Node<RecipientBean>> sortNodeList(List<Node<RecipientBean>> list){
        List<Node<RecipientBean>> allOrgList = new ArrayList<>();

        for (int i =0;i<list.size();i++){
            if(list.get(i).getData().getType().equals("2")){
                allOrgList.add(list.get(i));
            }
        }
        for(int i =0;i<list.size();i++){
            if(list.get(i).getData().getType().equals("1")){
                allOrgList.add(list.get(i));
            }
        }
        return allOrgList;
    }
}
