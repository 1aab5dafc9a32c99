/*
 * A form control that browses an organization tree as a stack of two-pane pages held in a
 * ViewFlipper, with OrganPresenter supplying the data. Construction inflates the layout, adds page
 * 0 and creates the presenter, which loads data and calls back the update methods with a page
 * index. Clicking a left item that has children goes to the presenter; clicking a leaf hands its
 * raw data to the goto listener. The presenter's createView pushes a new page, and a rightward
 * fling pops one. The presenter's currentPage must always equal the index of the flipper child
 * being shown, because every callback looks up its page by that index.
 */
package com.ixrenix.quarora.organization.from

import android.content.Context
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ViewFlipper

import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.quarora.organization.bean.OrganAreaNode
import com.ixrenix.quarora.organization.presenter.OrganContact
import com.ixrenix.quarora.organization.presenter.OrganPresenter
import com.ixrenix.quarora.organization.view.OrganStructCustomFrame

/**
 * 部门人员选择控件
 */
class OrganizationView @JvmOverloads constructor(private val mContext: Context) : RelativeLayout(mContext), FormViewBehavior<Any>, OrganContact.View, GestureDetector.OnGestureListener {

    private var mContextView: View? = null
    /**
     * 管理区域的集合
     */
    private var mAreaLists: MutableList<OrganAreaNode>? = null
    /**
     * Holds the ids of mAreaLists in the same order; updateAreasView rebuilds both lists together.
     */
    private var mAreaIdLists: ArrayList<String>? = null
    private var mSelectIdLists: ArrayList<String>? = null
    /**
     * Read only by initData, which runs from init, so the presenter gets whatever value this field
     * holds at that moment.
     */
    private var mRootNode: OrganAreaNode? = null
    /**
     * 选择创建左侧的组织架构
     */
    private var mViewFlipper: ViewFlipper? = null
    /**
     * Hidden while page 0 is shown and made visible once createView pushes a page.
     */
    private var mLeftMarker: ImageView? = null
    /**
     * 继承滑动动作的类
     */
    private var mDetector: GestureDetector? = null
    private var mOrganPresenter: OrganPresenter? = null
    /**
     * The left-click listener reads this field on every click, but the presenter only receives the
     * value held when initData runs.
     */
    private var gotoOnClickListener: OrganPresenter.GotoOnClickListener? = null

    init {
        initView()
    }

    fun initView() {
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById below can find them.
        mContextView = LayoutInflater.from(mContext).inflate(R.layout.layout_organization_view, this, true)
        mAreaLists = ArrayList()
        mAreaIdLists = ArrayList<String>()
        mDetector = GestureDetector(mContext, this)
        mViewFlipper = findViewById(R.id.viewFlipper) as ViewFlipper?

        val customFrame = OrganStructCustomFrame(mContext)

        customFrame.setLeftOnItemClickListener(OrgStructLtItemClickListener())
        customFrame.setRightOnItemClickListener(OrgStructRtItemClickListener())
        // This is child 0, which initData casts to OrganStructCustomFrame, so it must be added
        // before initData runs.
        mViewFlipper?.addView(customFrame)

        mLeftMarker = findViewById(R.id.iv_marker) as ImageView?
        setMarkerVisible(View.GONE)

        initData()
    }

    private fun onBackEvent() {
        if (mViewFlipper != null && mViewFlipper!!.childCount == 1) {
            return
        }

        mViewFlipper?.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_in))
        mViewFlipper?.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_out))

        // showPrevious runs before the current page is removed, so the out-animation plays on the
        // page that is leaving. For example, with pages 0..2 and page 2 showing, page 1 is shown,
        // child 2 is removed and currentPage becomes 1.
        mViewFlipper?.showPrevious()

        //移除掉当前的视图
        var nowPage = mOrganPresenter!!.currentPage
        mViewFlipper?.removeViewAt(nowPage)
        nowPage -= 1
        mOrganPresenter!!.currentPage = nowPage

        val preSize = mOrganPresenter!!.previousList.size - 1
        mOrganPresenter!!.reMovePreviousStatus(preSize)
        //更新，左侧显示区域
        val index = mOrganPresenter!!.previousList.size - 1
        val node = mOrganPresenter!!.getPreviousAreaNode(index)
        mOrganPresenter!!.loadPreRegionDatas(node)
    }

    fun initData() {
        mOrganPresenter = OrganPresenter(this, mContext)
        mOrganPresenter!!.setRootNode(mRootNode)
        mOrganPresenter!!.setSelectNodes(mSelectIdLists)
        val view = mViewFlipper?.getChildAt(0) as OrganStructCustomFrame
        view.setLtSelectPosition(0)
        // currentPage is reset before loading so the presenter's callbacks refresh page 0.
        mOrganPresenter!!.currentPage = 0
        mOrganPresenter!!.loadRegionDatas()
        mOrganPresenter!!.setGotoOnClickListener(gotoOnClickListener)
    }

    fun setGotoOnClickListener(gotoOnClickListener: OrganPresenter.GotoOnClickListener?) {
        this.gotoOnClickListener = gotoOnClickListener
    }


    /**
     * 刷新部门人员选择控件
     */
    fun updateAreasView(areaBeanList: List<OrganAreaNode>?) {
        // Null or empty input leaves both lists empty rather than keeping the old areas.
        if (areaBeanList == null || areaBeanList.isEmpty()) {
            mAreaLists!!.clear()
            mAreaIdLists!!.clear()
            return
        }

        mAreaLists!!.clear()
        mAreaLists!!.addAll(areaBeanList)
        mAreaIdLists!!.clear()
        for (node in areaBeanList) {
            mAreaIdLists!!.add(node.id)
        }

    }

    fun setRootNode(param: OrganAreaNode?) {
        this.mRootNode = param
    }

    override fun refresh(param: FormViewData<Any>?) {

    }

    override fun getData(): FormViewData<Any>? {
        // The live mAreaLists reference is passed, so later calls to updateAreasView change the
        // list this result points to.
        val list = mAreaLists
        return FormViewData<Any>(list)
    }

    override fun setBackgroundColor(backgroundColor: Int) {

    }

    override fun setReadonly(readonly: Boolean) {

    }

    override fun getView(): View? {
        return this
    }


    override fun updateAllView(leftNodes: List<OrganAreaNode>, rightNodes: List<OrganAreaNode>, page: Int) {
        if (mViewFlipper != null) {
            val viewCount = mViewFlipper!!.childCount
            // page is a flipper child index. The cast assumes every child is an
            // OrganStructCustomFrame, which holds because initView and createView only ever add
            // that type.
            val viewFlipper = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            viewFlipper.reloadOrganStruct(leftNodes, rightNodes)
        }
    }

    override fun updateRightView(rightNodes: List<OrganAreaNode>, page: Int) {
        if (mViewFlipper != null) {
            val viewCount = mViewFlipper!!.childCount
            val viewFlipper = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            viewFlipper.reloadRtOrganStruct(rightNodes)
        }
    }

    override fun updateLeftView(leftNodes: List<OrganAreaNode>, page: Int) {
        if (mViewFlipper != null) {
            val viewCount = mViewFlipper!!.childCount
            val viewFlipper = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            viewFlipper.reloadLtOrganStruct(leftNodes)
        }
    }

    override fun updateLeftSelectItem(selectPosition: Int, page: Int) {
        if (mViewFlipper != null) {
            val viewCount = mViewFlipper!!.childCount
            val viewFlipper = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            viewFlipper.setLtSelectPosition(selectPosition)
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // Every event reaches the detector before the children get it, so a fling is still seen
        // when it starts over a list. super still delivers the event to the children.
        mDetector!!.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The result of the detector is returned. Because onDown returns false, this view does not
        // claim a gesture that starts on it.
        return mDetector!!.onTouchEvent(event)
    }

    /**
     * 手势的监听：方法
     * 只监听，向右滑动（返回上一个）
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Only a horizontal movement of more than 100 pixels counts. If e1.x=300 and e2.x=150, the
        // difference is 150, a leftward swipe, and it is ignored. If e1.x=100 and e2.x=250, the
        // difference is -150, so the view goes back one page.
        if (e1.x - e2.x > FLING_MIN_DISTANCE) {

        } else if (e1.x - e2.x < -FLING_MIN_DISTANCE) {
            // On the first page there is nothing to go back to, so the fling is not consumed.
            if (mViewFlipper != null && mViewFlipper!!.displayedChild == 0) {
                return false
            }

            //退回到第一页时隐藏左侧图标
            if (mViewFlipper != null && mViewFlipper!!.displayedChild == 1) {
                mLeftMarker?.visibility = View.GONE
            }

            onBackEvent()

            return true
        }
        return false
    }


    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }


    override fun createView() {
        val customFrame = OrganStructCustomFrame(mContext)
        customFrame.setLeftOnItemClickListener(OrgStructLtItemClickListener())
        customFrame.setRightOnItemClickListener(OrgStructRtItemClickListener())
        mViewFlipper?.addView(customFrame)

        mViewFlipper?.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in))
        mViewFlipper?.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out))

        //进行记录当前页面
        mOrganPresenter!!.currentPage = mOrganPresenter!!.currentPage + 1
        mViewFlipper?.showNext()

        setMarkerVisible(View.VISIBLE)
    }

    /**
     * 设置显示左侧的图标
     */
    private fun setMarkerVisible(value: Int) {
        // The animation is assigned on every call, including when the marker is being hidden.
        mLeftMarker?.visibility = value
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.proxy_anim_in)
        mLeftMarker?.animation = animation
    }

    companion object {
        private const val FLING_MIN_DISTANCE = 100
    }


    /**
     * 左侧点击
     */
    inner class OrgStructLtItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(lv: AdapterView<*>, view: View, position: Int, arg3: Long) {
            // The page is taken from currentPage, not from lv, so it always acts on the page now
            // showing.
            val node = lv.adapter.getItem(position) as OrganAreaNode
            val viewCount = mViewFlipper?.getChildAt(mOrganPresenter!!.currentPage) as OrganStructCustomFrame
            // A node with children opens its sub-level through the presenter. A node with none
            // counts as the deepest level, and its rawData is cast to a Map and passed on. Nothing
            // happens if no listener is set.
            if (node.children.getChildrenNodes().size > 0) {
                viewCount.setLtSelectPosition(position)
                viewCount.setRightViewAnim()
                mOrganPresenter!!.leftRegionClick(node)
            }else{
                //已经到最小的
                val data = node.rawData as Map<String?, Any?>
                gotoOnClickListener?.exeEvent(data)
            }
        }
    }

    /**
     * 右侧点击
     */
    inner class OrgStructRtItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(lv: AdapterView<*>, view: View, position: Int, arg3: Long) {
            val node = lv.adapter.getItem(position) as OrganAreaNode

            // TextUtils.isEmpty is true for both null and "", so nodes without an id are ignored.
            if (!TextUtils.isEmpty(node.id)) {
                mOrganPresenter!!.rightRegionClick(position, node)
            }
        }
    }

}
