/*
 * Renders a form field that lets the user pick one or more nodes from a cascade tree and shows the
 * picks inside the form. CascadeBuilder collects string flags and listeners, builder() copies them
 * onto the view, and initView() binds the child views and wires either a single text row or a tag
 * flow with an add button. A tap opens the picker through ActivityInnerService with the node list
 * from setCascadeNodes and the current selection. A selection handed to setSelectedNodes redraws
 * the field. Deleting a tag in multi-select mode clears that node and, in "gather" or "related"
 * mode, recomputes selection flags down its subtree and up its ancestors.
 */
package com.ixrenix.quarora.cascade.form

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.cascade.OnCascadeNodeDelListener
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout
import com.ixrenix.quarora.widget_master.R

/**
 * The mode passed to the base group is 1 only when multiSelectAble is exactly "1"; any other
 * string, including "true", yields 0.
 */
class FormCascadeView(context: Context, builder: CascadeBuilder) :
    FormBaseViewGroup(context, builder.uiMode, if ("1" == builder.multiSelectAble) 1 else 0),
    FormViewBehavior<Any> {

    /**cascade nodes*/
    private var mCascadeNodes: List<CascadeNode> = ArrayList()

    /** single select cascade node*/
    private lateinit var mTextContent: TextView

    /**single select show layout*/
    private lateinit var singleLayout: ConstraintLayout

    /**single select node show image */
    private lateinit var mImageView: ImageView

    /**multi select show button*/
    private lateinit var mButton: Button

    /**mutil select show node flow layout*/
    lateinit var flowLayout: TagFlowLayout

    /**title*/
    private var mTitle: String? = null

    /**single text style "full" or "summary"*/
    var mTextStyle: String = "summary"

    /**select single or mutil*/
    private var multiSelectAble: String = "0"

    /*** If Intermediate Selection Mode is "gather" or "related", Automatically select sub-node information */
    private var interMediateSelectMode: String = "disable"

    /**whether the top-level node is hidden, "0" or "1" */
    private var hideRoot: String = "0"

    /**Is it required "false" "true"'*/
    private var isRequire: Boolean = false

    /**hit text*/
    private var mPlaceholder: String = "请选择"

    /**Is there a search button "0" or "1"*/
    private var searchAble: String = "1"

    /**UI Mode: plain    card     compact  free   basic grid*/
    private var uiMode: String = "plain"

    /**whether the clear button is hidden, "0" or "1"*/
    private var hiddenClearBtn: String = "0"

    /**select nodes*/
    private var selectedNodes: MutableList<CascadeNode> = ArrayList()

    /**cascade select listener*/
    private var cascadeSelectListener: ActivityInnerService.CascadeSelectListener? = null

    //cascade selected node del listener
    var onCascadeNodeDelListener: OnCascadeNodeDelListener? = null

    //view change listener
    private var viewObservable: ViewObservable? = null

    /**
     * The fluent setters return the same builder so calls can be chained, and every value keeps
     * its default until set. mContext is lateinit, so it must be set before create().
     */
    class CascadeBuilder {
        lateinit var mContext: Context
        var mTitle: String? = null
        var mTextStyle: String = "summary"
        var uiMode: String = "plain"
        var isRequire: Boolean = false
        var isReadOnly: Boolean = false
        var mPlaceholder: String = "请选择"
        var hideRoot: String = "0"
        var searchAble: String = "1"
        var multiSelectAble: String = "0"
        var interMediateSelectMode: String = "disable"
        var hiddenCleanBtn: String = "0"
        var cascadeSelectListener: ActivityInnerService.CascadeSelectListener? = null
        var onCascadeNodeDelListener: OnCascadeNodeDelListener? = null

        fun setContext(context: Context): CascadeBuilder {
            mContext = context
            return this
        }

        fun setTitle(title: String): CascadeBuilder {
            mTitle = title
            return this
        }

        fun setTextStyle(textStyle: String): CascadeBuilder {
            mTextStyle = textStyle
            return this
        }

        fun setUiMode(uiMode: String): CascadeBuilder {
            this.uiMode = uiMode
            return this
        }

        fun setRequire(isRequire: Boolean): CascadeBuilder {
            this.isRequire = isRequire
            return this
        }

        fun setReadOnly(isReadOnly: Boolean): CascadeBuilder {
            this.isReadOnly = isReadOnly
            return this
        }

        fun setPlaceholder(placeholder: String): CascadeBuilder {
            mPlaceholder = placeholder
            return this
        }

        fun setHideRoot(hideRoot: String): CascadeBuilder {
            this.hideRoot = hideRoot
            return this
        }

        fun setSearchAble(searchAble: String): CascadeBuilder {
            this.searchAble = searchAble
            return this
        }

        fun setMultiSelectAble(multiSelectAble: String): CascadeBuilder {
            this.multiSelectAble = multiSelectAble
            return this
        }

        fun setInterMediateSelectMode(interMediateSelectMode: String): CascadeBuilder {
            this.interMediateSelectMode = interMediateSelectMode
            return this
        }

        fun setHiddenClearBtn(hiddenClearBtn: String): CascadeBuilder {
            this.hiddenCleanBtn = hiddenClearBtn
            return this
        }

        fun setCascadeSelectListener(cascadeSelectListener: ActivityInnerService.CascadeSelectListener): CascadeBuilder {
            this.cascadeSelectListener = cascadeSelectListener
            return this
        }

        fun setOnCascadeNodeDelListener(onCascadeNodeDelListener: OnCascadeNodeDelListener): CascadeBuilder {
            this.onCascadeNodeDelListener = onCascadeNodeDelListener
            return this
        }

        /**
         * Builds a new view whose init block copies these settings and then sets up the child
         * views.
         */
        fun create(): FormCascadeView {
            return FormCascadeView(mContext, this)
        }

        /**
         * Copies these settings onto an existing view, but initView(true) returns at once. The
         * layout mode, click wiring, placeholder, read-only look and title set up when the view
         * was created stay as they were; only the fields change.
         */
        fun viewReuse(view: FormCascadeView): FormCascadeView {
            view.builder(this)
            view.initView(true)
            return view
        }
    }

    /**
     * builder() must run first so that initView() reads the configured mode, placeholder,
     * read-only flag and title instead of the field defaults.
     */
    init {
        builder(builder)
        initView(false)
    }


    private fun builder(builder: CascadeBuilder) {
        mTitle = builder.mTitle
        mTextStyle = builder.mTextStyle
        this.uiMode = builder.uiMode
        isRequire = builder.isRequire
        isReadOnly = builder.isReadOnly
        mPlaceholder = builder.mPlaceholder
        hideRoot = builder.hideRoot
        searchAble = builder.searchAble
        multiSelectAble = builder.multiSelectAble
        interMediateSelectMode = builder.interMediateSelectMode
        hiddenClearBtn = builder.hiddenCleanBtn
        cascadeSelectListener = builder.cascadeSelectListener
        onCascadeNodeDelListener = builder.onCascadeNodeDelListener
    }

    /**
     * With viewReuse true nothing here runs. Otherwise the lateinit views are bound here, and
     * every later method that touches them depends on this having run.
     */
    private fun initView(viewReuse: Boolean) {
        if (viewReuse) {
            return
        }
        // mode belongs to the base group and is what setMultiSelectAble, setMultiSelectNodes and
        // resetLayout branch on, so it has to be set before they run below.
        this.mode = uiMode
        singleLayout = findViewById(R.id.single_layout)
        mTextContent = findViewById(R.id.cascade_content)
        mImageView = findViewById(R.id.cascade_nav)
        mButton = findViewById(R.id.cascade_btn)
        flowLayout = findViewById(R.id.cascade_multi_layout)
        val icon = IconDataManager.getIcon(
            context,
            "chevron-right",
            ThemeColor.flatLightBlack(),
            20
        )
        mImageView.setImageBitmap(icon)

        //set multi select or signle select
        setMultiSelectAble(multiSelectAble)

        //set hit content
        if (mPlaceholder.isEmpty()) {
            // An empty placeholder falls back to the default text. A blank one such as " " is
            // shown as is here, while updateSecondPageView later replaces a blank placeholder.
            mTextContent.text = "请选择"
        } else {
            mTextContent.text = mPlaceholder
        }
        // setReadonly just below switches an editable field to black. Its closing redraw then sets
        // the placeholder color again while nothing is selected.
        mTextContent.setTextColor(ThemeColor.xpePlaceholderTextColor())

        //single select is readOnly
        this.setReadonly(isReadOnly)

        //set title、require
        this.titleView.setTitle(mTitle)
        this.titleView.setRequire(isRequire)
        //set layout parameter
        resetLayout()
    }

    /**
     * The inflated content is not attached here (attachToRoot is false); the base group decides
     * where it goes.
     */
    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_cascade_view, this, false)
    }

    override fun getView(): View {
        return this
    }

    /**
     * Left empty, so form data handed to refresh does not change this view; the selection is
     * driven through setSelectedNodes instead.
     */
    override fun refresh(data: FormViewData<Any>) {
    }

    /**
     * Applies the read-only state, then redraws the current selection so the text, colors and tag
     * close buttons match it.
     */
    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        if (isReadOnly) {
            if (mTextContent.text.isNotEmpty()) {
                // In read-only mode a field still showing the default placeholder text is emptied,
                // so an unfilled read-only field reads blank; a custom placeholder is left in
                // place.
                if (mTextContent.text == "请选择") mTextContent.text = ""
            }
            mTextContent.setTextColor(ThemeColor.xpePlaceholderTextColor())
            // Read-only hides the add button in multi-select mode (GONE) but only makes the
            // chevron INVISIBLE in single mode, so the single row keeps its width.
            if ("1" == this.multiSelectAble) {
                mButton.visibility = View.GONE
            } else {
                mImageView.visibility = View.INVISIBLE
            }
        } else {
            if ("1" == this.multiSelectAble) {
                mButton.visibility = View.VISIBLE
            } else {
                mImageView.visibility = View.VISIBLE
            }
            mTextContent.setTextColor(Color.BLACK)
        }
        // Each call rebuilds the display from selectedNodes, which is an empty list until
        // setSelectedNodes supplies one.
        updateSelectedNode()
    }

    private fun updateSelectedNode() {
        if ("1" == multiSelectAble) {
            setMultiSelectNodes(selectedNodes)
        } else {
            setSingleSelectNode(selectedNodes)
        }

    }

    override fun setRequired(isRequired: Boolean) {
        this.isRequire = isRequired
        titleView.setRequire(isRequired)
    }

    /**
     * Shows or hides the error text and error line together, and sets msg even when the result is
     * legal. The observer is told about the height change when one was registered through
     * setViewObservable.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        if (isLegal) {
            errorTextView.visibility = GONE
        } else {
            errorTextView.visibility = VISIBLE
        }
        errorTextView.text = msg
        errorLineView.visibility = if (isLegal) GONE else VISIBLE
        if (null != viewObservable) {
            viewObservable!!.onViewHeightChange()
        }
    }

    /**
     * resetLayout is rerun after every layout pass because the basic and grid background radius
     * depends on the measured height, which is 0 before the first layout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        this.resetLayout()
    }

    /**
     * set multi select or single select
     */
    private fun setMultiSelectAble(multiSelectAble: String) {
        // Only the exact string "1" selects multi mode. In basic and grid modes multi-select
        // reuses the single text row and chevron. In other modes it shows a tag flow plus a
        // button, and that button becomes the tap target.
        if ("1" == multiSelectAble) {
            if ("basic" == mode || "grid" == mode) {
                mTextContent.visibility = View.VISIBLE
                mImageView.visibility = View.VISIBLE
                flowLayout.visibility = View.GONE
                mButton.visibility = View.GONE
                singleLayout.setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        jumpToCascadeActivity()
                    }
                })
            } else {
                mTextContent.visibility = View.GONE
                mImageView.visibility = View.GONE
                flowLayout.visibility = View.VISIBLE
                mButton.visibility = View.VISIBLE
                mButton.setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        jumpToCascadeActivity()
                    }
                })
            }
        } else {
            mTextContent.visibility = View.VISIBLE
            mImageView.visibility = View.VISIBLE
            mButton.visibility = View.GONE
            flowLayout.visibility = View.GONE

            singleLayout.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    jumpToCascadeActivity()
                }
            })
        }
    }

    /**
     * jump to cascade view
     */
    private fun jumpToCascadeActivity() {
        // Read-only fields ignore taps here, even though the click listeners stay attached.
        if (isReadOnly) {
            return
        }
        //route parameter
        val bundle = Bundle().apply {
            // All options travel to the picker as strings under these keys, and the title may be
            // null.
            putString("title", mTitle)
            putString("multiSelectAble", multiSelectAble)
            putString("searchAble", searchAble)
            putString("hiddenClearBtn", hiddenClearBtn)
            putString("interMediateSelectMode", interMediateSelectMode)
            putString("hideRoot", hideRoot)
        }
        // The picker gets the full tree, the current selection list and the select listener from
        // the builder. This method does not redraw the field; that happens when setSelectedNodes
        // is called.
        ActivityInnerService.startCascadeInnerActivity(
            context,
            mCascadeNodes,
            selectedNodes,
            bundle,
            cascadeSelectListener
        )
    }

    /**
     * set data source
     */
    fun setCascadeNodes(cascadeNodes: List<CascadeNode>) {
        // Stores the list by reference. It is what the picker receives and what
        // updateAllNodeStatus searches, so it should be set before the user taps the field.
        mCascadeNodes = cascadeNodes
    }

    /**
     * set Observable
     */
    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * set selected node
     */
    fun setSelectedNodes(cascadeNodes: MutableList<CascadeNode>) {
        // The list is kept by reference, so removals done by the tag close buttons also change the
        // list later passed to the picker.
        selectedNodes = cascadeNodes
        if ("1" == multiSelectAble) {
            setMultiSelectNodes(cascadeNodes)
        } else {
            setSingleSelectNode(cascadeNodes)
        }
    }

    /**
     * set single select nodes
     */
    fun setSingleSelectNode(cascadeNodes: List<CascadeNode>) {
        // Single mode shows every node in the list joined on one line, not just the first.
        updateSecondPageView(cascadeNodes)
    }

    /**
     *   set multi select
     */
    fun setMultiSelectNodes(cascadeNodes: MutableList<CascadeNode>) {
        // In basic and grid modes multi-select is drawn as the joined text line, like single mode,
        // and the chevron is hidden when read-only.
        if ("basic" == mode || "grid" == mode) {
            mButton.visibility = View.GONE
            updateSecondPageView(cascadeNodes)
            if (isReadOnly) {
                mImageView.visibility = View.INVISIBLE
            }
            return
        }
        // A fresh adapter is built on every call, so each tag view reflects the current read-only
        // flag and text style.
        flowLayout.adapter = object : TagAdapter<Any>(cascadeNodes) {
            override fun getView(parent: FlowLayout, position: Int, t: Any): View? {
                //create view
                val view =
                    (LayoutInflater.from(context).inflate(R.layout.layout_region_item, flowLayout, false) as LinearLayout)
                        .apply {
                            //add region info
                            val tvTitle = findViewById<TextView>(R.id.tv_title)
                            //delete button
                            val ivClose = findViewById<ImageView>(R.id.iv_close)
                            if (isReadOnly) {
                                ivClose?.visibility = View.GONE
                            } else {
                                ivClose?.visibility = View.VISIBLE
                            }
                            val region: String
                            val node = t as CascadeNode
                            // A node with neither text nor textpath makes getView return null
                            // instead of a tag view.
                            region = if (node.text.isNullOrEmpty() && node.textpath.isNullOrEmpty()) {
                                return null
                            } else {
                                // Full style prefers textpath and falls back to text when textpath
                                // is blank; summary style always shows text.
                                if ("full" == mTextStyle) {
                                    if (node.textpath.isNullOrBlank()) node.text else node.textpath
                                } else node.text
                            }
                            tvTitle?.text = region
                            if (isReadOnly) {
                                tvTitle?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                            } else {
                                tvTitle?.setTextColor(Color.BLACK)
                            }

                            //delete region button listener
                            ivClose?.setOnClickListener {
                                // Checked again at click time because read-only may have been
                                // switched on after this tag was built.
                                if (!isReadOnly) {
                                    node.isselected = false
                                    // Order matters here. The node is removed and the tags redrawn
                                    // from the shortened list, then the tree flags are
                                    // recalculated, and the listener hears about the deletion
                                    // last.
                                    cascadeNodes.remove(node)
                                    setMultiSelectNodes(cascadeNodes)
                                    updateAllNodeStatus(node)
                                    onCascadeNodeDelListener?.onDelete(node)
                                }
                            }
                        }
                return view
            }
        }
    }

    /**
     *  to set second page view
     */
    private fun updateSecondPageView(cascadeNodes: List<CascadeNode>?) {
        // A blank placeholder is replaced for good, so later redraws and the color check below
        // compare against the default text.
        if (mPlaceholder.isBlank()) {
            mPlaceholder = "请选择"
        }
        var region = ""
        if (!cascadeNodes.isNullOrEmpty()) {
            cascadeNodes.let {
                for (index in it.indices) {
                    // Each node contributes a label. Full style takes textpath, then text, then
                    // the placeholder; summary style takes text, then the placeholder.
                    val ss: String = if ("full" == mTextStyle) {
                        if (it[index].textpath.isNullOrEmpty()) {
                            if (it[index].text.isNullOrEmpty()) {
                                mPlaceholder
                            } else {
                                it[index].text
                            }
                        } else it[index].textpath
                    } else {
                        if (it[index].text.isNullOrEmpty()) {
                            mPlaceholder
                        } else {
                            it[index].text
                        }
                    }
                    // Every label is followed by the separator, so for labels "A" and "B" region
                    // becomes "A、B、".
                    region += "$ss、"
                }

                // With one node "A", all separators are stripped from a copy and "A" is shown,
                // while region itself keeps "A、".
                if (it.size == 1) {
                    val replace = region.replace("、", "")
                    mTextContent.text = subUiString(replace)
                } else {
                    // With several nodes the trailing separator is dropped and the count appended:
                    // "A、B、" becomes "A、B" and the field shows "A、B(2)".
                    region = region.substring(0, region.length - 1)
                    mTextContent.text = subUiString("$region(${it.size})")

                }

                // region still holds at least one separator in both branches above, so indexOf
                // finds it and regionTitle is the first label, "A" in both examples.
                val regionTitle: String =
                    region.substring(0, region.indexOf("、"))
                // Text is black only when the field is editable and the first label is not the
                // placeholder, so a first node with no text shows in placeholder color.
                val color: Int =
                    if (mPlaceholder != regionTitle && !isReadOnly) Color.BLACK
                    else ThemeColor.xpePlaceholderTextColor()
                mTextContent.setTextColor(color)
            }
        } else {
            // With nothing selected an editable field shows the placeholder, while a read-only one
            // shows empty text.
            if (!isReadOnly) {
                mTextContent.text = subUiString(mPlaceholder)
                mTextContent.setTextColor(ThemeColor.xpePlaceholderTextColor())
            } else {
                mTextContent.text = ""
            }
        }
    }

    /**
     * update all node status
     */
    public fun updateAllNodeStatus(cascadeNode: CascadeNode) {
        // Only "gather" and "related" link a node's flag to its relatives. In other modes the tree
        // flags are left as they are after a delete.
        if ("gather" == interMediateSelectMode || "related" == interMediateSelectMode) {
            for (node in mCascadeNodes) {
                // Matches on id or key, and only among the nodes held directly in mCascadeNodes;
                // the parent and children links are then followed from the match.
                if (cascadeNode.id == node.id || cascadeNode.key == node.key) {
                    // Called after a delete, so the node and all its descendants become
                    // unselected before its parents are rechecked.
                    updateChildNodeStatus(node, false)
                    updateParentNodeStatus(node)
                }
            }
        }
    }


    /**
     * update parent node status
     */
    private fun updateParentNodeStatus(cascadeNode: CascadeNode) {
        // Walks from a node up to the root, and each parent becomes selected only if every one of
        // its children is selected. After a delete, every ancestor of the removed node therefore
        // ends up unselected.
        if (null != cascadeNode.parent) {
            val parent = cascadeNode.parent
            if (parent == null) {
                return
            }
            // A parent with an empty children list counts as fully selected.
            var isAllSelect = true
            for (node in parent.children) {
                if (!node.isselected) {
                    isAllSelect = false
                    break
                }
            }
            parent.isselected = isAllSelect
            updateParentNodeStatus(parent)
        }
    }

    /**
     * update sub node status
     */
    private fun updateChildNodeStatus(
        cascadeNode: CascadeNode,
        isSelected: Boolean
    ) {
        // Sets the flag on this node and, recursively, on every descendant; a leaf just takes the
        // flag.
        if (!cascadeNode.isLeaf()) {
            cascadeNode.isselected = isSelected
            for (node in cascadeNode.children) {
                updateChildNodeStatus(node, isSelected)
            }
        } else {
            cascadeNode.isselected = isSelected
        }
    }

    /**
     * 重置布局
     */
    private fun resetLayout() {
        // Sets alignment and padding per mode; any mode string not listed changes nothing here.
        val dp10 = DisplayUtil.dp2px(10f)
        when (this.mode) {
            "plain", "card" -> {
                // plain and card right-align the text, with end padding twice the start padding
                // (20dp against 10dp).
                mTextContent.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                mTextContent.setPadding(dp10, 0, dp10 * 2, 0)
            }
            "free" -> {
                mTextContent.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                mTextContent.setPadding(0, 0, dp10, 0)
            }
            "compact" -> {
                mTextContent.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                mTextContent.setPadding(0, 0, 0, 0)
            }
            "basic", "grid" -> {
                mTextContent.textAlignment = View.TEXT_ALIGNMENT_CENTER
                mTextContent.setPadding(0, 0, 0, 0)
                // The right margins are applied only when the layout params are
                // ConstraintLayout.LayoutParams; otherwise they are skipped.
                mTextContent.layoutParams?.run {
                    if (this is ConstraintLayout.LayoutParams) {
                        rightMargin = DisplayUtil.dp2px(10f)
                    }
                }

                mImageView.layoutParams?.run {
                    if (this is ConstraintLayout.LayoutParams) {
                        rightMargin = DisplayUtil.dp2px(10f)
                    }
                }
                val margin = DisplayUtil.dp2px(5f)
                this.setContentViewMargin(Rect(margin, margin, margin, margin))

                val shape = GradientDrawable()
                shape.setStroke(DisplayUtil.dp2px(0.5f), ColorUtil.parseColor("#D4D4D4"))
                shape.setColor(Color.WHITE)
                // Half the current height gives a pill-shaped outline. Before the first layout the
                // height is 0, and the rerun from onLayout corrects it.
                shape.cornerRadius = (this.height * 0.5).toFloat()
                contentView?.run {
                    setBackground(shape)
                }
            }
        }


    }


    /**
     * Returns the text unchanged; every string shown in the single text row passes through here.
     */
    private fun subUiString(originTxt: String): String {
        return originTxt
    }

}
