/*
 * Drives a drill-down organization browser in which a ViewFlipper holds one two-list page per
 * level, with organizations on the left and the chosen node's sub-organizations and contacts on
 * the right. init loads all beans off the main thread. It then flags whether any organization has
 * a null parent, builds the Node tree and hands its root to ContactOrganStructPresenter. The
 * presenter's current page must equal the flipper child index on screen, because each update
 * method and the back handling index pages by it. The back key, the home button and a rightward
 * swipe each pop one page or finish.
 */
package com.ixrenix.quarora.apaas.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.apaas.contacts.ContactOrganItemClickListener;
import com.ixrenix.quarora.apaas.contacts.ContactsDataGenerator;
import com.ixrenix.quarora.apaas.contacts.IContactOrganStruct;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.OrganStructItemSelectListener;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactOrganStructPresenter;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;
import com.ixrenix.quarora.apaas.contacts.view.ContactOrganStructView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录（viewflipper+组织机构），用户可沿左边组织机构树进行逐级查找
 * Description:
 * 该页包含左右两个列表，左边为组织机构，右边为下级组织和联系人；点击联系人进入联系人详情页。
 */
public class ContactOrganStructActivity extends NavigationActivity implements IContactOrganStruct.view, OrganStructItemSelectListener, ContactOrganItemClickListener {
    private ContactOrganStructPresenter mPresenter = null;
    private ViewFlipper mViewFlipper;//切视图
    /**
     * Set by ifAllCompany(List) and read by convertData2Node, so it must be computed before the
     * tree is built.
     */
    public  boolean ifAllCompany = false;// 是否存在父节点为空的组织节点
    private String multiselectable = "0";
    private static final int FLING_MIN_DISTANCE = 100;//手势拉动的距离
    private Node<ContactBean> mRootNode;
    /**
     * Touch-down coordinates, rounded to the nearest pixel; they stay -1 until the first
     * ACTION_DOWN.
     */
    private int initX = -1;//x坐标初始值
    private int initY = -1;// y坐标初始值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_organstruct);
        initView();
        initData();
    }

    private void initView() {
        //初始化标题
        navigationBar.setTitle(MultiLanguageKt.translate(getResources().getString(R.string.organization)));
        //初始化切视图
        mViewFlipper = findViewById(R.id.viewFlipper);
        ContactOrganStructView organStructView = new ContactOrganStructView(this,this);
        mViewFlipper.addView(organStructView);
        if (multiselectable.equals("0")) {
        }
    }

    private void initData() {
        mPresenter = new ContactOrganStructPresenter(this, this);
        init();
    }

    /**
     * 是否展示全组织，全员工
     *
     * @param orgData, 包含所有全公司、全部门、全员工数据
     */
    public boolean ifAllCompany(List<ContactBean> orgData) {
        // Reset first so a reload without any parentless organization clears a flag left from an
        // earlier call.
        ifAllCompany = false;
        for (ContactBean bean:orgData) {
            if ("2".equals(bean.getType())&&bean.getParentNodeID() == null){
                ifAllCompany = true;
            }
        }
        return ifAllCompany;
    }
    /**
     * 数据预处理，转化为Node树。
     *
     * @param mContactBeanList, 刚获取的数据。
     */
    public Node<ContactBean> convertData2Node(List<ContactBean> mContactBeanList) {
        //对获取到的数据源data进行Node节点的设置，并保存到linkedHashMap方便Node查找父节点
        Node<ContactBean> tempNode = new Node<>();
        // Contacts are keyed by contactId and organizations by NodeID in one map. Insertion order
        // follows the query result, so children are attached in that order. A later item with an
        // equal key replaces the earlier node but keeps its original position.
        Map<String, Node<ContactBean>> linkedHashMap = new LinkedHashMap<>();
        for (ContactBean item : mContactBeanList) {
            Node<ContactBean> node = new Node<>(item);
            if (item.getType().equals("1")) {
                linkedHashMap.put(item.getContactId(), node);
            } else {
                linkedHashMap.put(item.getNodeID(), node);
            }
        }
        //每个节点的子节点可能为非叶子节点(公司或者部门，组织)，也可能是叶子节点(员工)
        String mNodeID = null;
        //维护数据之间的父子关系
        for (Map.Entry<String, Node<ContactBean>> item : linkedHashMap.entrySet()) {
            tempNode = new Node<>();
            tempNode = item.getValue();
            if ("1".equals(item.getValue().getData().getType())) {//树结构维护父子关系
                // A contact's parent is the organization whose id equals its NodeID; a contact
                // whose organization is absent stays detached and cannot be reached from the root.
                Node<ContactBean> mParenNode = linkedHashMap.get(item.getValue().getData().getNodeID());
                if (mParenNode != null) {
                    tempNode.setParent(mParenNode);
                    mParenNode.addChild(tempNode);
                }
            } else {
                Node<ContactBean> mParenNode = linkedHashMap.get(item.getValue().getData().getParentNodeID());
                // With the flag set, only an organization whose parent id is null becomes root,
                // and one whose parent id names a missing node stays detached. Without the flag,
                // any organization whose parent is not found becomes root. A later candidate
                // overwrites mNodeID, so the last one in query order wins. Example: A (parent
                // null), B (parent A) and contact c (node B) give root A, with child B and
                // grandchild c.
                if (ifAllCompany) {//只针对全公司的情况：父节点id为null的组织节点作为根节点
                    if (mParenNode != null) {
                        tempNode.setParent(mParenNode);
                        mParenNode.addChild(tempNode);
                    }else{
                        if (item.getValue().getData().getParentNodeID() == null) {
                            mNodeID = item.getValue().getData().getNodeID();//根节点
                        }
                    }
                } else {
                    //只管添加树的关系，其他一律不管
                    if (mParenNode != null) {
                        tempNode.setParent(mParenNode);
                        mParenNode.addChild(tempNode);
                    }else{
                        mNodeID = item.getValue().getData().getNodeID();//根节点
                    }
                }
            }
        }
        // If no root was found, mNodeID is null and the lookup returns the node stored under a
        // null key, if any, otherwise null.
        return linkedHashMap.get(mNodeID);
    }


    /**
     * init 初始化组件数据
     */
    public void init() {
        // The query runs on a worker thread, and the tree and views are built on the main thread;
        // an empty result leaves the page without data.
        Dispatcher.Companion.thread(() -> {
            List<ContactBean> contactBeanList = ContactsDataGenerator.getContactData();
            Dispatcher.Companion.main(() -> {
                   if(contactBeanList!=null&&contactBeanList.size()>0){
                        // Must run before convertData2Node, which reads the flag this call sets.
                        ifAllCompany(contactBeanList);
                        mRootNode = convertData2Node(contactBeanList);
                        mPresenter.setRootNode(mRootNode);
                       //初始化左边联系人列表选中的position
                        ((ContactOrganStructView) mViewFlipper.getChildAt(0)).setLtSelectPosition(0);
                        //初始化presenter中当前页码，若currentPage=0，代表当前显示的是mViewFlipper中索引是0的那一项。
                        mPresenter.setCurrentPage(0);
                        mPresenter.initContactData();
                    }
                return null;
            });
            return null;
        });
    }

    /**
     * onBackEvent 监听onkeyDown或者onOptionsItemSelected 页面返回事件
     */
    private void onBackEvent() {
        // With a single page left there is no level to return to, so the activity closes.
        if (mViewFlipper.getChildCount() == 1) {
            finish();
        } else {
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            // showPrevious runs before removeViewAt so the page being removed is no longer on
            // screen. For example, on page 2 of pages 0–2, page 1 is shown, view 2 is removed and
            // the current page becomes 1.
            mViewFlipper.showPrevious();
            int page = mPresenter.getCurrentPage();//当前页码
            mViewFlipper.removeViewAt(page);
            mPresenter.setCurrentPage(page - 1);
            // The presenter's history is popped once, then the entry now last is reloaded to
            // restore the previous level's lists.
            int position = mPresenter.getPreviousList().size() - 1;
            mPresenter.remvoePreviousStatus(position);
            int areaposition = mPresenter.getPreviousList().size() - 1;
            Node<ContactBean> node = mPresenter.getPreviousAreaNode(areaposition);
            mPresenter.loadPreContactData(node);
        }
    }

    /**
     * 没有下级的情况，对应到联系人详情
     */
    @Override
    public void clickEvent(Node<ContactBean> treeNode) {
        Intent detailIntent = new Intent(ContactOrganStructActivity.this, ContactsDetailActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable requires ContactBean to be Serializable; the bean is passed under the
        // key contactdetail.
        bundle.putSerializable("contactdetail", treeNode.getData());
        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }

    @Override
    public void updateAllView(List<Node<ContactBean>> ltList, List<Node<ContactBean>> rtList, int page) {
        // Each update targets the flipper child at the given page, so page must be a valid child
        // index; with no children the call does nothing.
        if (mViewFlipper.getChildCount() > 0) {
            ((ContactOrganStructView) mViewFlipper.getChildAt(page)).reloadOrganStruct(ltList, rtList);
        }
    }

    @Override
    public void updateRightView(List<Node<ContactBean>> sourceList, int page) {
        if (mViewFlipper.getChildCount()>0){
            ((ContactOrganStructView)  mViewFlipper.getChildAt(page)).reloadRtOrganStruct(sortNodeList(sourceList));
        }
    }

    @Override
    public void updateLeftView(List<Node<ContactBean>> sourceList, int selectedPosition, int page) {
        if (mViewFlipper.getChildCount()>0){
            ((ContactOrganStructView)  mViewFlipper.getChildAt(page)).reloadLtOrganStruct(sortNodeList(sourceList),selectedPosition);
        }
    }

    @Override
    public void updateLeftSelectItem(int selectedPosition, int page) {
        if (mViewFlipper.getChildCount()>0){
            ((ContactOrganStructView) mViewFlipper.getChildAt(page)).setLtSelectPosition(selectedPosition);
        }
    }


    @Override
    public void createView() {
        // The new page is appended and the current page is advanced to its index before the
        // flipper slides left to show it, keeping both counts in step.
        ContactOrganStructView organStructView = new ContactOrganStructView(this,this);
        mViewFlipper.addView(organStructView);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        mPresenter.setCurrentPage(mPresenter.getCurrentPage()+1);
        mViewFlipper.showNext();
    }



    /**
     * 监听返回键的keydown事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to onBackEvent; other keys return false without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int curPage = mViewFlipper.getDisplayedChild();
            onBackEvent();
            return true;
        }
        return false;
    }

    /**
     * 标题栏返回页面操作的监听事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                int page = mViewFlipper.getDisplayedChild();
                onBackEvent();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /*
    左侧列表子元素的监听，切换到下一级的列表显示
     */
    @Override
    public void leftItemClick(Node<ContactBean> node, int selectPosition) {
        // Uses the view of the presenter's current page, so the selection and animation apply to
        // the page on screen.
        ContactOrganStructView organStructView = (ContactOrganStructView) mViewFlipper.getChildAt(mPresenter.getCurrentPage());
        if (node != null) {
            organStructView.setLtSelectPosition(selectPosition);//左边选中状态
            organStructView.setRightViewAnim();//点击左侧节点，着色右侧的选中效果
            mPresenter.leftContactClick(node);//左侧节点点击后的数据处理
        }
    }

    @Override
    public void RightItemClick(Node<ContactBean> node, int selectPosition) {
        if (node != null && node.getData() != null) {
            mPresenter.rightContactClick(selectPosition, node);
        }
    }

    /**
     * 节点排序：组织节点在前，联系人节点在后
     */
    public List<Node<ContactBean>> sortNodeList(List<Node<ContactBean>> nodeList){
        // Stable partition: organizations ('2') come first, then contacts ('1'), each keeping its
        // input order, and any other type is dropped. Example: [c1, o1, c2, o2] becomes [o1, o2,
        // c1, c2].
        List<Node<ContactBean>> sortslist = new ArrayList<Node<ContactBean>>();
        for(int i =0;i<nodeList.size();i++){
            if(nodeList.get(i).getData().getType().equals("2")){
                sortslist.add(nodeList.get(i));
            }
        }
        for(int i =0;i<nodeList.size();i++){
            if(nodeList.get(i).getData().getType().equals("1")){
                sortslist.add(nodeList.get(i));
            }
        }
        return sortslist;
    }

    /**
     * 监听手势的右滑事件,手势返回事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initX = (int) (ev.getX() + 0.5f);
                initY = (int) (ev.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_UP:
                int currentX = (int) (ev.getX() + 0.5f);
                int currentY = (int) (ev.getY() + 0.5f);
                int changeX = currentX - initX;
                int changeY = Math.abs(currentY - initY);
                //x轴上向右滑动的距离大于一定值，并且y轴上滑动的距离小于一定值
                if (changeX > 0 && Math.abs(changeX) > 150 && changeY < FLING_MIN_DISTANCE) {
                    onBackEvent();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
