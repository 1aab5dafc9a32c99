/*
 * Hosts a drill-down organization browser: each level is a RecipientOrganContentView page in the
 * activity's ViewFlipper, with a left list and a right list. RecipientOrganPresenter owns the
 * current page index and a stack of previous levels, and it calls back updateAllView,
 * updateLeftView, updateRightView and updateLeftSelectItem with a page index, or createView to
 * push a new level. onBackEvent pops a level, or finishes the activity when only one page is left.
 * It is reached by a right swipe, the back key or the home menu item. Selection changes are
 * recomputed from the root node through RecipientConvertModel and forwarded to
 * IOrganSelectedDataListener.
 */
package ixrenix.quarora.workreports.recipient.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ixrenix.apaas.widget.view.QuaroraBaseFragment;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.RecipientConvertModel;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.RecipientOrganPresenter;
import ixrenix.quarora.workreports.recipient.interfaces.IOrganSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.IRecipientOrgan;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientOrganItemClickListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.recipient.view.RecipientOrganContentView;

/**
 * 该类定义了单位选择的View和操作控制
 *
 */

public class RecipientOrganFragment extends QuaroraBaseFragment implements IRecipientOrgan.view, ISelectedUpdateListener, RecipientOrganItemClickListener {

    private IOrganSelectedDataListener iOrganSelectedDataListener;
    /**
     * Minimum horizontal travel, in pixels, before a fling counts as a back swipe.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    private RecipientOrganPresenter mPresenter = null; //Presenter
    public ViewFlipper mViewFlipper;//容器
    private GestureDetector mDetector;//定义手势检测器对象
    private View view;
    private List<Node<RecipientBean>> selectNodeList;
    private List<Node<RecipientBean>> recipientBeanList;
    private Node<RecipientBean> rootNode;
    /**
     * Only read, never assigned in this class, so the "0" branch in onActivityCreated always runs.
     */
    private String multiselectable = "0";
    private String token, tenantCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        recipientBeanList = ((RecipientActivity) getActivity()).getAllRecipient();
        selectNodeList = ((RecipientActivity) getActivity()).getSelectNodes();
        // The host must be a RecipientActivity. The root node is the tree from which selections
        // are recomputed.
        rootNode = ((RecipientActivity) getActivity()).getRootNode();
    }

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_organ, null);
        mViewFlipper = getActivity().findViewById(R.id.viewFlipper);
        // 得到手势检测器对象
        mDetector = new GestureDetector(getContext(), new MyGestureListener(getContext()));
        // Touches on the fragment's root view go to the gesture detector. MyGestureListener.onDown
        // returns true, so the detector keeps getting the gesture and onFling can fire.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewFlipper = getActivity().findViewById(R.id.viewFlipper);
        // Creates page 0. token and tenantCode must already be set through setUserInfo, because
        // each page receives them at construction.
        RecipientOrganContentView content = new RecipientOrganContentView(getActivity(), mDetector, this, token, tenantCode);
        content.setSelectedUpdateListener(this);
        mViewFlipper.addView(content); //添加布局到容器
        if (multiselectable.equals("0")) {
            // In single-select mode the flipper's layout params are replaced with wrap_content and
            // zero margins.
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(0, 0, 0, 0);
            mViewFlipper.setLayoutParams(linearParams);
        }
        initData();
    }

    /**
     * Must run after page 0 has been added, because it casts child 0. The presenter needs the root
     * node and page 0 set before initContactData loads the first level.
     */
    private void initData() {
        mPresenter = new RecipientOrganPresenter(this, getContext());
        mPresenter.setRootNode(rootNode);
        int page = 0;
        ((RecipientOrganContentView) mViewFlipper.getChildAt(page)).setLtSelectPosition(page);
        mPresenter.setCurrentPage(page);
        selectNodeList = RecipientConvertModel.getSelectNodes(rootNode);
        mPresenter.initContactData();
    }

    public void setUserInfo(String token, String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Clears the selection only on the page at the presenter's current index, then redraws that
     * page.
     */
    public void cancelOrgStructSelected() {
        if (mViewFlipper.getChildCount() > 0) {
            int current_view = mPresenter.getCurrentPage();
            RecipientOrganContentView currentOrgContent = (RecipientOrganContentView) mViewFlipper.getChildAt(current_view);
            currentOrgContent.clearSelectedLists();
            currentOrgContent.updateOrganStruct();
        }
    }

    /**
     * 后退
     */
    private void onBackEvent() {
        // Example: pages [A, B, C] with current page 2. showPrevious displays B first, so the page
        // being removed is no longer the one shown; removeViewAt(2) then drops C and the current
        // page becomes 1.
        if (mViewFlipper.getChildCount() == 1) {
            getActivity().finish();
        } else {
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out));
            mViewFlipper.showPrevious();
            // 删除当前页
            int current_view = mPresenter.getCurrentPage();
            mViewFlipper.removeViewAt(current_view);
            mPresenter.setCurrentPage(current_view - 1);// 修改当前页下标.
            // 修改上一层左边选中的下标
            int index = mPresenter.getPreviousList().size() - 1; // 上一层集合最后下标
            mPresenter.remvoePreviousStatus(index);
            // 设置上一次的node数据
            int lastpreIndex = mPresenter.getPreviousList().size() - 1;
            Node<RecipientBean> newnode = mPresenter.getPreviousAreaNode(lastpreIndex);
            mPresenter.loadPreData(newnode);
        }
    }

    /**
     * 更新左边右边数据
     *
     * @param leftNodes 左边数据
     * @param rightNode 右边数据
     * @param flag      第几页
     */
    @Override
    public void updateAllView(List<Node<RecipientBean>> leftNodes, List<Node<RecipientBean>> rightNode, int flag) {
        // flag is the page index supplied by the presenter. Only this method checks the cast page
        // for null; the other update methods use it directly.
        if (mViewFlipper.getChildCount() > 0) {
            int current_view = flag;
            RecipientOrganContentView currentOrgContent = (RecipientOrganContentView) mViewFlipper.getChildAt(current_view);
            if (currentOrgContent != null) {
                // The right list is passed unsorted here, unlike in updateRightView, where it goes
                // through sortNodeList.
                currentOrgContent.reloadOrganStruct(leftNodes, rightNode);
            }
        }
    }

    /**
     * 更新右边数据
     */
    @Override
    public void updateRightView(List<Node<RecipientBean>> rightNodes, int flag) {
        if (mViewFlipper.getChildCount() > 0) {
            int current_view = flag;
            RecipientOrganContentView currentOrgContent = (RecipientOrganContentView) mViewFlipper.getChildAt(current_view);
            currentOrgContent.reloadRtOrganStruct(sortNodeList(rightNodes));
        }
    }

    /**
     * 更新左边数据
     */
    @Override
    public void updateLeftView(List<Node<RecipientBean>> leftNodes, int arg, int flag) {
        if (mViewFlipper.getChildCount() > 0) {
            int current_view = flag;
            RecipientOrganContentView currentOrgContent = (RecipientOrganContentView) mViewFlipper.getChildAt(current_view);
            currentOrgContent.reloadLtOrganStruct(sortNodeList(leftNodes), arg);
        }
    }

    /**
     * 左边选中状态
     */
    @Override
    public void updateLeftSelectItem(int arg, int flag) {
        if (mViewFlipper.getChildCount() > 0) {
            int current_view = flag;
            RecipientOrganContentView currentOrgContent = (RecipientOrganContentView) mViewFlipper.getChildAt(current_view);
            currentOrgContent.setLtSelectPosition(arg);
        }
    }

    @Override
    public void notifyContactSelect(List<Node<RecipientBean>> selectNodes) {

    }

    /**
     * 更新选中状态
     */
    @Override
    public void updateSelectViewStatus(List<Node<RecipientBean>> selectNodes) {

    }

    @Override
    public void createView() {
        RecipientOrganContentView content = new RecipientOrganContentView(getContext(), mDetector, this, token, tenantCode);
        content.setSelectedUpdateListener(this);
        mViewFlipper.addView(content); //添加布局到容器
        // 动画
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out));
        int current_view = mPresenter.getCurrentPage() + 1;
        mPresenter.setCurrentPage(current_view);

        mViewFlipper.showNext();
    }

    @Override
    public void notifyUpdateMultiSelect() {
        //将选中的数据传递到activity
        selectNodeList = RecipientConvertModel.getSelectNodes(rootNode);
        if (iOrganSelectedDataListener != null) {
            iOrganSelectedDataListener.notifyOrgDataSelect(selectNodeList);
        }
    }

    /**
     * 左边item点击
     */
    @Override
    public void leftItemClick(Node<RecipientBean> node, int currenIndex) {
        // The cast and child lookup happen before the null check on node. A null node leaves the
        // view unchanged.
        RecipientOrganContentView currentOrgContent = (RecipientOrganContentView) mViewFlipper.getChildAt(mPresenter.getCurrentPage());
        if (node != null) {
            currentOrgContent.setLtSelectPosition(currenIndex);
            currentOrgContent.setRightViewAnim();
            mPresenter.leftContactClick(node);
        }
    }

    /**
     * 右边item点击
     */
    @Override
    public void RightItemClick(Node<RecipientBean> node, int selectItemPosition) {
        // Clicks on nodes with no data are ignored. The presenter receives the row position along
        // with the node.
        if (node != null && node.getData() != null) {
            mPresenter.rightContactClick(selectItemPosition, node);
        }
    }

    /**
     * 排序，部门排在第一位，人员排在第二位
     */
    public List<Node<RecipientBean>> sortNodeList(List<Node<RecipientBean>> rtNodeList) {
        // Two passes over the list: type "2" nodes first, then type "1" nodes, each group in input
        // order; nodes of any other type are dropped. Example: [1a, 2b, 1c, 3d] becomes [2b, 1a,
        // 1c]. A node with a null type throws here.
        List<Node<RecipientBean>> vplist = new ArrayList<Node<RecipientBean>>();
        for (int i = 0; i < rtNodeList.size(); i++) {
            if (rtNodeList.get(i).getData().getType().equals("2")) {
                vplist.add(rtNodeList.get(i));
            }
        }
        for (int i = 0; i < rtNodeList.size(); i++) {
            if (rtNodeList.get(i).getData().getType().equals("1")) {
                vplist.add(rtNodeList.get(i));
            }
        }
        return vplist;
    }

    /**
     * 手势监听器
     *
     */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        GestureDetector gDetector;
        Context context;

        public MyGestureListener(Context con) {
            context = con;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            if (e1 == null || e2 == null)
                return result;

            // x is positive when the finger moves left. Only mostly horizontal flings are
            // considered, where |y| < |x|.
            float x = e1.getX() - e2.getX();
            float y = e1.getY() - e2.getY();
            if (Math.abs(y) < Math.abs(x)) {
                // A leftward fling beyond the threshold does nothing and returns false.
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {

                } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE && mViewFlipper.getDisplayedChild() != 0) {

                    mViewFlipper.getDisplayedChild();
                    // A rightward fling of more than 50 px goes back a level unless the first page
                    // is showing.
                    onBackEvent();
                    result = true;
                }

            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release triggers onBackEvent. The press is not consumed and passes
                // on to other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    onBackEvent();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The action bar's up button goes back one level, like the back key.
            if (id == android.R.id.home) {
                onBackEvent();
                return true;
            }
        return super.onOptionsItemSelected(item);
    }


    public void setIOrganSelectedDataListener(IOrganSelectedDataListener iOrganSelectedDataListener) {
        this.iOrganSelectedDataListener = iOrganSelectedDataListener;
    }

    /**
     * A null or empty list is ignored. Otherwise the incoming selection is written into
     * recipientBeanList, the selection is recomputed from the root, and the presenter reloads the
     * first level.
     */
    public void refreshView(List<Node<RecipientBean>> data) {
        if (data != null && data.size() > 0) {
            RecipientConvertModel.updateSelectNodes(data, recipientBeanList);
            selectNodeList = RecipientConvertModel.getSelectNodes(rootNode);
            mPresenter.initContactData();
        }
    }
}
