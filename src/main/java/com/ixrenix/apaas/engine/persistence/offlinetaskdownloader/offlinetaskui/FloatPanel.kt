/*
 * Shows a floating panel on top of the current activity's window. It starts as a small anchor at
 * the right edge that slides in from off-screen, can be dragged up and down, and a tap expands it
 * to fill the window with a blurred background and a large view. FloatPanel owns a
 * FloatBackgroundView and a FloatContentView, and it animates by swapping the content view's
 * constraints under ChangeBounds transitions. isExpand, panelTopMargin, contentTopMargin and
 * isAnimating are shared between the touch handler and the expand and collapse paths. Callers set
 * the miniature and grand views, call show(), and later call dismiss(), which collapses first if
 * the panel is expanded.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.DisplayUtil
import kotlin.math.abs

/**
 * Extends ConstraintLayout so the content view can be moved, and animated, just by changing its
 * constraints to this panel.
 */
internal class FloatPanel(context: Context) : ConstraintLayout(context) {
    /**
     * Anchor size in dp for the collapsed panel; it is converted with DisplayUtil.dp2px each time
     * it is used.
     */
    private val anchorWidth = 100f
    private val anchorHeight = 90f

    private val centerWidth = 300f
    private val centerHeight = 150f

    /**
     * Raw screen Y of the last accepted touch, so each MOVE applies only the change since then.
     */
    private var moveYStart = 0
    /**
     * Top margin of the collapsed panel in the decor view; set by show(), updated by drags, and
     * reused by unexpandPanel so collapsing returns to the dragged position.
     */
    private var panelTopMargin = 0
    var isExpand = false
        private set
    /**
     * Set by any vertical move, so the following UP is consumed as the end of a drag and not as a
     * tap.
     */
    private var maybeMove = false

    private lateinit var backgroundView: FloatBackgroundView
    internal lateinit var contentView: FloatContentView
    /**
     * Start as dp values and are turned into px once in init; property initializers run before the
     * init block.
     */
    private var moveMin: Int = 30
    private var moveMax: Int = 60

    /**
     * While true, onTouchEvent consumes every event and does nothing with it.
     */
    private var isAnimating = false

    /**
     * Content view's top in decor coordinates just before expanding; it is the target top of the
     * collapse animation.
     */
    private var contentTopMargin = 0

    /**
     * Asked when the user taps outside the content while expanded; true keeps the panel expanded,
     * while false or null collapses it.
     */
    private var detectIsDismissPanel: (() -> Boolean)? = null
    init {
        setBackgroundColor(Color.TRANSPARENT)
        backgroundView = FloatBackgroundView(context)
        backgroundView.visibility = View.GONE
        // Added first, so it draws below the content view.
        addView(backgroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        contentView = FloatContentView(context)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The content's left edge is tied to the panel's right edge, so it starts fully
        // off-screen; top and bottom constraints center it vertically.
        layoutParams.leftToRight = ConstraintSet.PARENT_ID
        layoutParams.topToTop  = ConstraintSet.PARENT_ID
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        addView(contentView, layoutParams)

        // 缩略图特性显示时，需要控制缩略图的最小，最大展示的移动范围
        moveMin = DisplayUtil.dp2px(moveMin)
        moveMax = DisplayUtil.dp2px(moveMax)

    }

    fun getDetectIsDismissPanel(): (() -> Boolean)? {
        return detectIsDismissPanel
    }
    fun setDetectIsDismissPanel(call: (() -> Boolean)?) {
        this.detectIsDismissPanel = call
    }

    /**
     * Returns null when the context is not an Activity or the activity is destroyed or finishing;
     * every entry point that calls it then returns early.
     */
    fun getActivity(): Activity? {
        val currentActivity = context as? Activity
        if (currentActivity == null || currentActivity.isDestroyed || currentActivity.isFinishing) { return null }
        return currentActivity
    }

    private fun getDecorView(): ViewGroup? {
        val currentActivity = getActivity() ?: return null
        return currentActivity.window?.decorView as? ViewGroup
    }

    fun setMiniatureView(view: View) {
        contentView.setMiniatureView(view)

    }

    fun setGrandView(view: View) {
        contentView.setGrandView(view)
    }

    fun show() {
        val currentActivity = getActivity() ?: return
        val decorView = getDecorView() ?: return
        val anchorWidthPx = DisplayUtil.dp2px(anchorWidth)
        val anchorHeightPx = DisplayUtil.dp2px(anchorHeight)
        // With a 1080 px screen and a 300 px anchor, the panel's left margin is 780 and its top is
        // 100 dp in px.
        val coord = caleAnchorRightSideCoord(currentActivity)
        panelTopMargin = coord.second // 默认，初始为默认显示在侧边的位置
        val layoutParams = LayoutParams(anchorWidthPx, anchorHeightPx)
        layoutParams.setMargins(coord.first, coord.second, layoutParams.rightMargin, layoutParams.bottomMargin)
        decorView.addView(this, layoutParams)

        contentView.setMiniatureViewVisiable(true) // 显示缩略图
        contentView.setGrandViewVisiable(false) // 隐藏大图

        // 延迟后从屏幕右侧外滑入到父容器右侧
        Dispatcher.mainDelay(600) {
            val transition = ChangeBounds()
            // The transition must begin before the params change, so ChangeBounds animates from
            // off-screen to the right-aligned spot.
            TransitionManager.beginDelayedTransition(contentView, transition)

            val layoutParams = contentView.layoutParams as LayoutParams
            layoutParams.rightToRight = ConstraintSet.PARENT_ID
            // Cleared so that only the right-edge constraint places the content.
            layoutParams.leftToRight = LayoutParams.UNSET
            contentView.layoutParams = layoutParams
            contentView.requestLayout()
        }
        // Ignores touches for 1000 ms, which covers the 600 ms delay and most of the slide-in.
        blockTouch()
    }

    fun dismiss() {
        val decorView = getDecorView() ?: return

        // 滑出屏幕右侧，动画结束后从 decorView 中移除
        fun slideOut() {
            val transition = ChangeBounds()
            transition.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // The panel is removed only after the slide-out ends, so the animation stays
                    // visible.
                    decorView.removeView(this@FloatPanel)
                }
            })
            TransitionManager.beginDelayedTransition(contentView, transition)

            val contentViewLayoutParams = contentView.layoutParams as LayoutParams
            contentViewLayoutParams.rightToRight = LayoutParams.UNSET  // 取消到父容器右侧的约束
            contentViewLayoutParams.leftToRight = ConstraintSet.PARENT_ID  // 左侧约束到父容器右侧，移出屏幕
            contentView.layoutParams = contentViewLayoutParams
            contentView.requestLayout()
        }

        // 如果短时间关闭时已经进行到展示状态，则先取消展示状态，在消失
        if (isExpand) {
            // unexpandPanel runs this completion 500 ms after its collapse transition ends.
            unexpandPanel(completion = {
                slideOut()
            })
        } else {
            slideOut()
            blockTouch()
        }
    }


    /**
     * Returns (left, top) for the collapsed panel: the screen width minus the anchor width in px,
     * and a fixed 100 dp from the top.
     */
    private fun caleAnchorRightSideCoord(activity: Activity): Pair<Int, Int> {
        val screenWidth = DisplayUtil.screenWidth()
        val screenHeight = DisplayUtil.screenHeight()

        val anchorWidthPx = DisplayUtil.dp2px(anchorWidth)
        val anchorHeightPx = DisplayUtil.dp2px(anchorHeight)

        val anchorY = DisplayUtil.dp2px(100f)

        return (screenWidth - anchorWidthPx) to (anchorY)
    }

    // 单手触摸拖动，针对上下往移动
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) { return super.onTouchEvent(event) }

        if (isAnimating) { return true }

        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x.toInt()
                val y = event.y.toInt()

                // Returning false on DOWN, for a touch on the collapsed panel outside the content,
                // means this view gets no further events of that gesture.
                if (!isExpand && isContainCoord(this, x ,y) && !isContentViewContainCoord(x, y)) {
                    return false
                }

                // rawY is used because the panel moves during the drag, which would shift local
                // coordinates.
                moveYStart = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                if (isExpand) { return true }

                val y = event.rawY.toInt()
                val distance = y - moveYStart
                if (abs(distance) > 0) {
                    maybeMove = true
                }
                val top = top + distance
                val bottom = bottom + distance
                // Rejects moves that would bring the top within moveMin of the window top, or the
                // bottom within moveMax of its bottom; 1920 is used when there is no decor view.
                // moveYStart is left unchanged, so the next move is measured from the last
                // accepted spot. For example, top 300 and distance -250 give 50, which fails
                // against a moveMin of 90 px.
                if (top <= moveMin || bottom >= (getDecorView()?.height ?: 1920) - moveMax) { return false }
                moveYStart = y

                panelTopMargin = top
                // layout() moves the panel at once; the margins are updated too, so later layout
                // passes and collapsing keep the position.
                layout(left, top, right, bottom)
                (layoutParams as MarginLayoutParams).setMargins(
                    (layoutParams as MarginLayoutParams).leftMargin,
                    panelTopMargin,
                    (layoutParams as MarginLayoutParams).rightMargin,
                    (layoutParams as MarginLayoutParams).bottomMargin
                )
            }
            MotionEvent.ACTION_UP -> {
                if (maybeMove) {
                    maybeMove = false
                    return true
                }

                if (isExpand) {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    // Taps on the content while expanded are not handled here.
                    if (isContentViewContainCoord(x, y)) { return false }
                    if (isBackgoundContainCoord(x, y) && backgroundView.visibility == View.VISIBLE) {
                        if (detectIsDismissPanel?.invoke() != true) {
                            // 有回调，且外部返回可取消时才不继续，否则直接关闭界面到缩略图状态
                            // 没有回调时，同样关闭界面
                            unexpandPanel()
                            isExpand = false // 关闭后，记录当前拖动的大图状态展示状态（即false）
                        }
                    }
                    return true
                }

                // A tap on the collapsed panel with no drag expands it.
                isExpand = true
                maybeMove = false
                expandPanel()
            }
        }
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Works in two phases: first the panel grows to the full window while the content is pinned at
     * its old top, then after layout the content animates to the center.
     */
    private fun expandPanel() {
        val currentActivity = getActivity() ?: return
        val layoutParams = layoutParams as? MarginLayoutParams ?: return
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.height = LayoutParams.MATCH_PARENT
        layoutParams.setMargins(0, 0, 0, 0)
        setLayoutParams(layoutParams)
        requestLayout()

        // 展示背景毛玻璃效果
        backgroundView.makeBlur()
        backgroundView.visibility = View.VISIBLE

        val contentViewLayoutParams = contentView.layoutParams as LayoutParams
        val contentViewParentView = contentView.parent as View
        // The parent is this panel, so this adds the panel's top to the content's offset, giving
        // the content's top in the window.
        contentTopMargin = contentViewParentView.top + contentView.top
        // Pinning the content at the panel's current top keeps it in place while the panel becomes
        // full screen.
        contentViewLayoutParams.setMargins(0, top, 0, 0)
        contentViewLayoutParams.topToTop = ConstraintSet.PARENT_ID
        contentViewLayoutParams.bottomToBottom = LayoutParams.UNSET
        contentView.layoutParams = contentViewLayoutParams
        contentView.requestLayout()

        // Waits for the layout with the new size; the listener removes itself, so the animation
        // starts once.
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                Dispatcher.main {
                    val transition = ChangeBounds().apply {
                        addListener(object : TransitionListenerAdapter() {
                            override fun onTransitionEnd(transition: Transition) {
                                // The large view appears only after the content has finished
                                // moving.
                                contentView.setGrandViewVisiable(true)
                            }
                        })
                    }
                    TransitionManager.beginDelayedTransition(contentView, transition)

                    val layoutParams = contentView.layoutParams as LayoutParams
                    layoutParams.setMargins(0, 0, 0, 0)
                    // Constraining all four sides to the parent with zero margins centers the
                    // wrap_content content.
                    layoutParams.leftToLeft = ConstraintSet.PARENT_ID
                    layoutParams.rightToRight = ConstraintSet.PARENT_ID
                    layoutParams.topToTop = ConstraintSet.PARENT_ID
                    layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
                    contentView.layoutParams = layoutParams
                    contentView.requestLayout()

                    // 隐藏缩略图
                    contentView.setMiniatureViewVisiable(false)
                    contentView.setGrandViewInvisible()
                }
            }
        })
        blockTouch()
    }

    /**
     * Reverses expandPanel. The content first animates back to contentTopMargin at the right edge
     * while the panel is still full screen; when that ends, the panel shrinks to the anchor.
     */
    private fun unexpandPanel(completion:(()->Unit)? = null) {
        // 收起时先隐藏大图
        val currentActivity = getActivity() ?: return
        contentView.setGrandViewInvisible()

        val transition = ChangeBounds()
        transition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                contentView.setMiniatureViewVisiable(true, true)
                val panelLayoutParams = layoutParams as? MarginLayoutParams ?: return
                val anchorWidthPx = DisplayUtil.dp2px(anchorWidth)
                val anchorHeightPx = DisplayUtil.dp2px(anchorHeight)
                val coord = caleAnchorRightSideCoord(currentActivity)
                panelLayoutParams.width = anchorWidthPx
                panelLayoutParams.height = anchorHeightPx
                // panelTopMargin is used instead of the default top, so a dragged position is
                // kept.
                panelLayoutParams.setMargins(coord.first, panelTopMargin, panelLayoutParams.rightMargin, panelLayoutParams.bottomMargin)
                layoutParams = panelLayoutParams
                requestLayout()
                val contentViewLayoutParams = contentView.layoutParams as? LayoutParams?: return
                contentViewLayoutParams.setMargins(0, 0, 0, 0)
                contentViewLayoutParams.leftToLeft = LayoutParams.UNSET
                contentViewLayoutParams.rightToRight = ConstraintSet.PARENT_ID
                contentViewLayoutParams.topToTop = ConstraintSet.PARENT_ID
                contentViewLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID
                contentView.layoutParams = contentViewLayoutParams
                contentView.requestLayout()

                // The blur is hidden only after the collapse, so it stays behind the animation.
                backgroundView.visibility = View.GONE
                completion?.let {
                    Dispatcher.mainDelay(500) {
                        it()
                    }
                }
            }
        })

        TransitionManager.beginDelayedTransition(contentView, transition)

        val contentViewLayoutParams = contentView.layoutParams as LayoutParams
        contentViewLayoutParams.setMargins(0, contentTopMargin, 0, 0)
        contentViewLayoutParams.leftToLeft = LayoutParams.UNSET
        contentViewLayoutParams.rightToRight = ConstraintSet.PARENT_ID
        contentViewLayoutParams.topToTop = ConstraintSet.PARENT_ID
        contentViewLayoutParams.bottomToBottom = LayoutParams.UNSET
        contentView.layoutParams = contentViewLayoutParams
        contentView.requestLayout()

        contentView.setMiniatureViewInvisible()
        contentView.setGrandViewVisiable(false) // 隐藏大图
        // Touches are blocked for 1000 ms while collapsing.
        blockTouch()
    }

    /**
     * Checks x against 0..view.right and y against 0..view.bottom, with both ends included.
     */
    private fun isContainCoord(view: View, x: Int, y: Int): Boolean {
        val viewWidth = view.right
        val viewHeight = view.bottom
        return (x >= 0 && x <= viewWidth) && (y >= 0 && y <= viewHeight)
    }

    /**
     * Subtracts the content's left and top to get content-local coordinates, edges included; with
     * left 700 and width 300, x = 950 gives 250, which is inside.
     */
    private fun isContentViewContainCoord(x: Int, y: Int): Boolean {
        val contentViewX = contentView.left
        val contentViewY = contentView.top
        val contentViewWidth = contentView.width
        val contentViewHeight = contentView.height

        val xInContentViewCoord = x - contentViewX
        val yInContentViewCoord = y - contentViewY
        return (xInContentViewCoord >= 0 && xInContentViewCoord <= contentViewWidth) && (yInContentViewCoord >= 0 && yInContentViewCoord <= contentViewHeight)
    }

    /**
     * Same test as isContentViewContainCoord, applied to the background view.
     */
    private fun isBackgoundContainCoord(x: Int, y: Int): Boolean {
        val backViewX = backgroundView.left
        val backViewY = backgroundView.top
        val backViewWidth = backgroundView.width
        val backViewHeight = backgroundView.height

        val xInBackViewCoord = x - backViewX
        val yInBackViewCoord = y - backViewY
        return (xInBackViewCoord >= 0 && xInBackViewCoord <= backViewWidth) && (yInBackViewCoord >= 0 && yInBackViewCoord <= backViewHeight)
    }

    // 动画期间屏蔽触摸
    private fun blockTouch() {
        // Each call starts its own timer, and an earlier pending timer still clears the flag at
        // its own time.
        isAnimating = true
        Dispatcher.mainDelay(1000) {
            isAnimating = false
        }
    }


}
