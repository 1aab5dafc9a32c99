/*
 * Shows a form field's selected tags in a foldable flow layout, with an optional title row and a
 * settings icon that opens a tag picker dialog. Selections arrive in two ways: refresh takes a
 * server-supplied node list, and the dialog callback records the user's choice, rebuilds
 * selectedTagIds and notifies viewObservable and onTagSelectedListener. setSelectedLayoutDatas
 * fills selectedLayout with an adapter that picks one of three item layouts per node. When the
 * dialog is dismissed, the select flags in rootNode's tree are restored from selectedTagIds. The
 * show-more button re-renders from the tree, or from the server list when no tree is set.
 */
package com.ixrenix.quarora.form.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewTreeLifecycleOwner

import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.quarora.tagselect.bean.TagSelectNode
import com.ixrenix.quarora.tagselect.fragment.TagSelectDialogFragment
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout
import com.ixrenix.quarora.tagselect.view.popupwindow.SmartPopupWindow
import com.ixrenix.quarora.tagselect.view.popupwindow.TagPopupWindow
import com.ixrenix.quarora.util.TagBgUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Can only be built with a Builder; its title, readonly, fold and showpopup values are read once
 * in init, so changing the Builder afterwards does not affect this view.
 */
class FormTagselectView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, builder: Builder) : LinearLayout(context, attrs, defStyleAttr), FormViewBehavior<Any> {
    var viewObservable: ViewObservable? = null
    var onTagSelectedListener: OnTagSelectedListener? = null
    /**
     * Tag tree whose grandchildren are the selectable tags, grouped under its direct children.
     * Until it is set, the settings icon does nothing and selectNodes falls back to
     * serverSelectNodeList.
     */
    var rootNode: TagSelectNode? = null
    private var btnShowMore: ImageView? = null
    /**
     * Holds the last flag reported by selectedLayout's show-more listener, and is forced to true
     * by refresh on an empty list. The button click collapses to one line when it is true and
     * expands otherwise.
     */
    private var isLoadALL = false
    private var tvTtitle: TextView? = null
    private var ivSetting: ImageView? = null
    private val title: String?
    private var titleLayout: LinearLayout? = null
    private val readonly: Boolean
    private val showpopup: Boolean
    internal var selectedLayout: TagFlowLayout? = null
    private val fold: Boolean
    /**
     * Last list passed to refresh; read by selectNodes when rootNode is null, and by
     * resetDefaultSelect.
     */
    private var serverSelectNodeList: List<TagSelectNode>? = null
    /**
     * Last list confirmed in the dialog. Its ids feed selectedTagIds, and its keys are merged in
     * by resetDefaultSelect.
     */
    private var manualSelectedNodes: List<TagSelectNode>? = null

    /**
     * Ids handed to the dialog as its initial selection, and used by cancelSelectData to restore
     * flags. It is created in init, so it is non-null after construction.
     */
    private var selectedTagIds: ArrayList<String>? = null
    private var displaytype: String? = null

    internal var mInflater: LayoutInflater? = null


    /**
     * Collects every grandchild of rootNode whose select flag is set, in tree order. For example,
     * groups A(a1 selected, a2 not) and B(b1 selected) give [a1, b1]. A root without children
     * gives an empty list, while a null rootNode returns serverSelectNodeList, which may itself be
     * null.
     */
    private val selectNodes: List<TagSelectNode>?
        get() {
            val selectedNodes: MutableList<TagSelectNode> = ArrayList()
            if (rootNode != null) {
                val nodes = rootNode?.children?.childrenNodes
                if (nodes != null && nodes.size > 0) {
                    for (node in nodes) {
                        val nodes2 = node.children.childrenNodes
                        if (nodes2.size > 0) {
                            for (node2 in nodes2) {
                                if (node2.select) {
                                    selectedNodes.add(node2)
                                }
                            }
                        }
                    }
                }
                return selectedNodes
            } else {
                return serverSelectNodeList
            }
        }

    constructor(context: Context, attrs: AttributeSet?, builder: Builder) : this(context, attrs, 0, builder)
    constructor(context: Context, builder: Builder) : this(context, null, 0, builder)

    /**
     * The vals must be assigned before init(context) runs, because init reads fold, title,
     * readonly and showpopup.
     */
    init {
        fold = builder.fold
        readonly = builder.readonly

        title = builder.title
        showpopup = builder.showpopup

        init(context)
    }

    companion object {
        /**
         * Converts a layout dimension into a measure spec: WRAP_CONTENT gets mode UNSPECIFIED, and
         * any other value, including MATCH_PARENT, gets EXACTLY with the size bits of that value.
         * For example, 300 becomes EXACTLY 300.
         */
        private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
            val mode: Int = if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT)
                View.MeasureSpec.UNSPECIFIED
            else
                View.MeasureSpec.EXACTLY
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
        }
    }


    private fun init(context: Context) {
        selectedTagIds = ArrayList()
        mInflater = LayoutInflater.from(context)
        // With attachToRoot true, inflate returns this view itself, so the cast holds and the
        // lookups below search the inflated children.
        val view = mInflater?.inflate(R.layout.layout_form_tagselect, this, true) as LinearLayout
        btnShowMore = view.findViewById<ImageView>(R.id.btn_showmore)
        titleLayout = view.findViewById<LinearLayout>(R.id.title_layout)
        tvTtitle = view.findViewById<TextView>(R.id.tag_title)
        ivSetting = view.findViewById<ImageView>(R.id.tag_title_setting)
        selectedLayout = view.findViewById<TagFlowLayout>(R.id.selectedLayout)
        selectedLayout?.setFold(fold)
        // A false report makes the show-more button visible. This listener never hides the button;
        // only refresh hides it, when the list is empty.
        selectedLayout?.setOnShowMoreListener { bShowMore ->
            isLoadALL = bShowMore
            if (!bShowMore) {
                btnShowMore?.visibility = VISIBLE
            }
        }
        // Switches between one line and unlimited lines, and rotates the arrow to match. It then
        // re-renders through refreshData so the new limit applies. isLoadALL is not flipped here;
        // it changes only through the show-more listener.
        btnShowMore?.setOnClickListener {
            if (isLoadALL) {
                selectedLayout?.setMaxLines(1)
                btnShowMore?.rotation = 0f
            } else {
                selectedLayout?.setMaxLines(Integer.MAX_VALUE)
                btnShowMore?.rotation = 180f
            }
            refreshData()
        }
        // A null or empty title hides the whole title row, not just the text.
        if (TextUtils.isEmpty(title)) {
            titleLayout?.visibility = GONE
        } else {
            tvTtitle?.text = title
        }
        // The picker can be opened only in editable mode; readonly hides the icon entirely.
        if (!readonly) {
            ivSetting?.visibility = VISIBLE
            ivSetting?.setOnClickListener {
                showTagSelectDialog()
            }
        } else {
            ivSetting?.visibility = GONE
        }

        // Item clicks are enabled only when popups are on, which matches the tag click listener
        // set in setSelectedLayoutDatas.
        selectedLayout?.setEnableChildviewClick(showpopup)
    }

    /**
     * 刷新数据
     */
    override fun refresh(data: FormViewData<Any>?) {
        // A null data object is ignored. Otherwise the value must be null or a List, and its
        // element types are not checked by this cast; they are only used as TagSelectNode later,
        // in getView.
        data?.let {
            serverSelectNodeList = it.value as List<TagSelectNode>?
            setSelectedLayoutDatas(serverSelectNodeList)
            // With nothing selected there is nothing to expand, so the button is hidden and the
            // state is marked as fully shown.
            if (serverSelectNodeList == null || serverSelectNodeList!!.isEmpty()) {
                isLoadALL = true
                btnShowMore!!.visibility = View.GONE
            }
            // The row count may have changed, so the observer is told to re-measure this field.
            viewObservable?.onViewHeightChange()
        }
    }

    private fun showTagSelectDialog() {
        if (rootNode == null) {
            return
        }
        // The dialog starts from the current selectedTagIds, and works on the same rootNode tree
        // whose flags cancelSelectData later restores.
        val tagSelectFragment = TagSelectDialogFragment.newInstance(selectedTagIds, rootNode!!)
        tagSelectFragment.setOnTagSelectedListener(object : TagSelectDialogFragment.OnTagSelectedListener {
            override fun onSelected(selectedTags: List<TagSelectNode>) {
                // selectedTagIds is rebuilt before anyone is notified, so a later cancelSelectData
                // restores flags to this new selection rather than to the previous one. The
                // observer is told first, then the listener.
                manualSelectedNodes = selectedTags
                resetDefaultSelectAfterManualSelect()
                viewObservable?.onViewDataChange(FormViewData(manualSelectedNodes))
                onTagSelectedListener?.onSelected(manualSelectedNodes!!)
            }
        })
        tagSelectFragment.setDialogDismissListener(object : TagSelectDialogFragment.OnDialogDismissListener {
            override fun onDismiss() {
                cancelSelectData()
            }
        })
        // The view's context must be a FragmentActivity. Otherwise the cast fails, an error is
        // logged and no dialog appears.
        try {
            val fm = (context as FragmentActivity).supportFragmentManager
            tagSelectFragment.show(fm, "tagSelcetDialog")
        } catch (e: ClassCastException) {
            Log.e("FormTagselectView", "Can't get fragment manager")
        }
    }

    /**
     * 关闭的时候,将界面选择的复原
     */
    private fun cancelSelectData() {
        // Sets each grandchild's select flag to whether its id is in selectedTagIds. This undoes
        // toggles made in the dialog but not confirmed. For example, ids [a1] with a1 and a2 both
        // flagged leaves only a1 flagged.
        val areaChildren = rootNode?.children
        if (areaChildren != null) {
            val childrenNodes = areaChildren.childrenNodes
            if (childrenNodes.isNotEmpty()) {
                for (i in childrenNodes.indices) {
                    val node = childrenNodes[i]
                    if (node.children != null && node.children.childrenNodes != null) {
                        for (node1 in node.children.childrenNodes) {
                            node1.select = isContains(selectedTagIds, node1)
                        }
                    }
                }
            }
        }

    }

    /**
     * A linear scan comparing each entry against node.id. The list must not be null, which holds
     * for selectedTagIds after init.
     */
    private fun isContains(nodeList: List<String?>?, node: TagSelectNode): Boolean {
        for (s in nodeList!!) {
            if (node.id == s) {
                return true
            }
        }
        return false
    }

    /**
     * Returns silently when the view has no ViewTreeLifecycleOwner, for example before it is
     * attached. Otherwise it computes selectNodes on the IO dispatcher and sets the adapter on
     * Main, and the coroutine is cancelled when the owner's lifecycle scope ends.
     */
    private fun refreshData() {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this) ?: return
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Load the selected nodes on a background thread
            val list = selectNodes
            // And then switch back to Main.
            withContext(Dispatchers.Main) {
                setSelectedLayoutDatas(list)
            }
        }
    }

    /**
     * A new adapter is installed on every call, and each item is inflated against selectedLayout
     * without being attached. The item style is chosen by priority: a non-empty iconname wins over
     * icon, and icon wins over plain text.
     */
    internal fun setSelectedLayoutDatas(selectedData: List<TagSelectNode>?) {
        selectedLayout!!.setAdapter(object : TagAdapter<Any>(selectedData) {
            override fun getView(parent: FlowLayout, position: Int, o: Any): View {
                val tagNode = o as TagSelectNode
                var tagSelectItem : LinearLayout? = null
                //如果是带图标的样式
                if (!TextUtils.isEmpty(tagNode.iconname)) {
                    val tagIconLayoutItem = mInflater!!.inflate(R.layout.item_layout_iconname_tagselect, selectedLayout, false) as LinearLayout
                    val tagSelectIconNameView = tagIconLayoutItem.findViewById<TextView>(R.id.tag_iconname)
                    val tagSelectTextView = tagIconLayoutItem.findViewById<TextView>(R.id.tv_tagselect)
                    val tagSelectLayout = tagIconLayoutItem.findViewById<LinearLayout>(R.id.tv_tagselect_layout)
                    // Both the glyph and the typeface come from IconDataManager. If either is
                    // null, the icon text keeps whatever the layout defines.
                    val typeface: Typeface? = IconDataManager.getIconTypeFace(tagNode.iconname, tagSelectIconNameView.getContext())
                    val unicode: String? = IconDataManager.getIconUnicode(tagNode.iconname)
                    if (unicode != null && typeface != null) {
                        tagSelectIconNameView.text = unicode
                        tagSelectIconNameView.typeface = typeface
                    }
                    // These defaults stay in place when a color field is empty or unparseable;
                    // Color.parseColor throws on a bad string, and that exception is caught and
                    // printed.
                    var bgColor = Color.parseColor("#79DA9F")
                    var color = Color.BLACK
                    if (!TextUtils.isEmpty(tagNode.bgcolor)) {
                        try {
                            bgColor = Color.parseColor(tagNode.bgcolor)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (!TextUtils.isEmpty(tagNode.color)) {
                        try {
                            color = Color.parseColor(tagNode.color)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    TagBgUtil.setTagIconNameLayoutBg(tagSelectLayout, color, bgColor)
                    tagSelectIconNameView.setTextColor(color)
                    tagSelectTextView.setTextColor(color)
                    // name is preferred, and text is the fallback when name is empty.
                    if (!TextUtils.isEmpty(tagNode.name)) {
                        tagSelectTextView.text = tagNode.name
                    } else {
                        tagSelectTextView.text = tagNode.text
                    }
                    tagSelectItem = tagIconLayoutItem

                } else//如果是带背景图标样式
                    if (!TextUtils.isEmpty(tagNode.icon)) {
                        val tagIconLayoutItem = mInflater!!.inflate(R.layout.item_layout_icon_tagselect, selectedLayout, false) as LinearLayout
                        val iconLayout = tagIconLayoutItem.findViewById<RelativeLayout>(R.id.iconLayout)
                        val iconView = tagIconLayoutItem.findViewById<ImageView>(R.id.tag_icon)
                        val rightLayout = tagIconLayoutItem.findViewById<LinearLayout>(R.id.tv_tagselect_layout)
                        val tagSelectTextView = tagIconLayoutItem.findViewById<TextView>(R.id.tv_tagselect)
                        // The image and the backgrounds of both halves come from
                        // setIconViewDrawable, and this style always shows text, never name.
                        setIconViewDrawable(tagNode, iconView, iconLayout, rightLayout)
                        tagSelectTextView.text = tagNode.text
                        val compareView = tagIconLayoutItem.findViewById<ImageView>(R.id.iv_compare)
                        // "0" or an empty value hides the arrow, "1" shows the rise drawable and
                        // "-1" shows the down drawable. Any other value leaves the arrow's
                        // visibility as the layout defines it.
                        if (tagNode.compare == "0" || TextUtils.isEmpty(tagNode.compare)) {
                            compareView.visibility = View.GONE
                        } else if (tagNode.compare == "1") {
                            compareView.visibility = View.VISIBLE
                            compareView.setImageDrawable(ContextCompat.getDrawable(this@FormTagselectView.context, R.drawable.icon_tag_compare_rise))
                        } else if (tagNode.compare == "-1") {
                            compareView.visibility = View.VISIBLE
                            compareView.setImageDrawable(ContextCompat.getDrawable(this@FormTagselectView.context, R.drawable.icon_tag_compare_down))
                        }
                        tagSelectItem = tagIconLayoutItem

                        //如果是朴素的文本颜色背景样式
                    } else {
                        val tagTextLayout = mInflater!!.inflate(R.layout.item_layout_text_tagselect, selectedLayout, false) as LinearLayout
                        val textView = tagTextLayout.findViewById<TextView>(R.id.tv_tagselect)
                        var bgColor = Color.parseColor("#ffffff")
                        var color = Color.parseColor("#ffd0b5")
                        if (!TextUtils.isEmpty(tagNode.bgcolor)) {
                            try {
                                bgColor = Color.parseColor(tagNode.bgcolor)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (!TextUtils.isEmpty(tagNode.color)) {
                            try {
                                color = Color.parseColor(tagNode.color)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // When both color fields are empty, the drawable resource is used instead
                        // of the computed colors. If only one is given, the other keeps its
                        // default. For example, color set but bgcolor empty means TagBgUtil gets
                        // the parsed color and the default bgColor.
                        if (TextUtils.isEmpty(tagNode.bgcolor) && TextUtils.isEmpty(tagNode.color)) {
                            textView.background = this@FormTagselectView.resources.getDrawable(R.drawable.tag_checked_bg)
                        } else {
                            TagBgUtil.setTagTextViewBg(textView, color, bgColor)
                        }
                        if (!TextUtils.isEmpty(tagNode.name)) {
                            textView.text = tagNode.name
                        } else {
                            textView.text = tagNode.text
                        }
                        tagSelectItem = tagTextLayout
                    }
                // Each of the three branches assigns tagSelectItem, so it is non-null here.
                return tagSelectItem!!
            }
        })
        // The click position indexes selectedData, the same list given to the adapter, and that
        // node's match_result becomes the popup text anchored to the tapped view. The listener
        // returns false.
        if (showpopup) {
            selectedLayout!!.setOnTagClickListener { view, position, parent ->
                if (selectedData != null && selectedData.size > 0) {
                    val node = selectedData[position]
                    if (node != null) {
                        val content: String = node.match_result
                        showPopupWindow(content, view)
                    }
                }
                false
            }
        }
    }

    /**
     * The visible popup is the SmartPopupWindow built from contentView, which is dismissed by an
     * outside touch and shown at the anchor view.
     */
    private fun showPopupWindow(content: String, attachedView: View) {
        val contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_tag_popup, null)
        val tip = contentView.findViewById<TextView>(R.id.tv_tip_show)
        tip.text = content
        val popupWindow = TagPopupWindow(context)
        val remeasureView = popupWindow.contentView
        remeasureView.measure(makeDropDownMeasureSpec(popupWindow.width),
                makeDropDownMeasureSpec(popupWindow.height))
        val smartPopupWindow = SmartPopupWindow.Builder
                .build(context, contentView)
                .setOutsideTouchDismiss(true)
                .createPopupWindow()
        smartPopupWindow.showAtAnchorView(attachedView, 1, 0)
    }

    //设置视图背景
    internal fun setIconViewDrawable(tagNode: TagSelectNode, iv: ImageView, rl: RelativeLayout, ll: LinearLayout) {
        val colorOrange = Color.parseColor("#FFA600") //橙黄色
        val colorBlue = Color.parseColor("#79AFFF") //蓝色
        val colorGrey = Color.parseColor("#B0AED9") //灰色
        val colorGreen = Color.parseColor("#47DE57") //新品标签的颜色，绿色
        if (tagNode.icon != null) {
            when (tagNode.icon) {
                "1" -> //分销等级
                    when (tagNode.level) {
                        "1" -> {
                            iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_sales_level_high))
                            TagBgUtil.setTagIconLayoutBg(rl, colorOrange)
                            TagBgUtil.setTagRightLayoutBg(ll, colorOrange)

                        }
                        "2" -> {
                            iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_sales_level_medium))
                            TagBgUtil.setTagIconLayoutBg(rl, colorBlue)
                            TagBgUtil.setTagRightLayoutBg(ll, colorBlue)
                        }
                        "3" -> {
                            iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_sales_level_low))
                            TagBgUtil.setTagIconLayoutBg(rl, colorGrey)
                            TagBgUtil.setTagRightLayoutBg(ll, colorGrey)
                        }
                    }
                "2" -> //等级展示
                    when (tagNode.level) {
                        "1" -> {
                            iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_display_level_high))
                            TagBgUtil.setTagIconLayoutBg(rl, colorOrange)
                            TagBgUtil.setTagRightLayoutBg(ll, colorOrange)
                        }
                        "2" -> {
                            iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_display_level_medium))
                            TagBgUtil.setTagIconLayoutBg(rl, colorBlue)
                            TagBgUtil.setTagRightLayoutBg(ll, colorBlue)
                        }
                        "3" -> {
                            iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_display_level_low))
                            TagBgUtil.setTagIconLayoutBg(rl, colorGrey)
                            TagBgUtil.setTagRightLayoutBg(ll, colorGrey)
                        }
                    }
                "3" -> when (tagNode.level) {
                    "1" -> {
                        iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_category_level_high))
                        TagBgUtil.setTagIconLayoutBg(rl, colorOrange)
                        TagBgUtil.setTagRightLayoutBg(ll, colorOrange)
                    }
                    "2" -> {
                        iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_category_level_medium))
                        TagBgUtil.setTagIconLayoutBg(rl, colorBlue)
                        TagBgUtil.setTagRightLayoutBg(ll, colorBlue)
                    }
                    "3" -> {
                        iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_category_level_low))
                        TagBgUtil.setTagIconLayoutBg(rl, colorGrey)
                        TagBgUtil.setTagRightLayoutBg(ll, colorGrey)
                    }
                }
                "4" -> when (tagNode.level) {
                    "1" -> {
                        iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_costs_level_high))
                        TagBgUtil.setTagIconLayoutBg(rl, colorOrange)
                        TagBgUtil.setTagRightLayoutBg(ll, colorOrange)
                    }
                    "2" -> {
                        iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_costs_level_medium))
                        TagBgUtil.setTagIconLayoutBg(rl, colorBlue)
                        TagBgUtil.setTagRightLayoutBg(ll, colorBlue)
                    }
                    "3" -> {
                        iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_costs_level_low))
                        TagBgUtil.setTagIconLayoutBg(rl, colorGrey)
                        TagBgUtil.setTagRightLayoutBg(ll, colorGrey)
                    }
                }
                "5" -> {
                    iv.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.logo_new_category))
                    TagBgUtil.setTagIconLayoutBg(rl, colorGreen)
                    TagBgUtil.setTagRightLayoutBg(ll, colorGreen)
                }
            }
        }
    }

    // 根据服务端返回的选中节点重建已选标签key列表
    fun resetDefaultSelect() {
        selectedTagIds!!.clear()
        if (serverSelectNodeList != null) {
            if (serverSelectNodeList!!.size > 0) {
                for (node in serverSelectNodeList!!) {
                    if (node != null) {
                        if (!selectedTagIds!!.contains(node.key)) {
                            selectedTagIds!!.add(node.key)
                        }
                    }
                    if (manualSelectedNodes != null && node != null) {
                        for (node1 in manualSelectedNodes!!) {
                            if (!TextUtils.isEmpty(node.key) && node.key != node1.id) {
                                if (!selectedTagIds!!.contains(node1.key)) {
                                    selectedTagIds!!.add(node1.key)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 手动选择后用所选节点的id重建已选标签列表
    fun resetDefaultSelectAfterManualSelect() {
        selectedTagIds!!.clear()
        if (manualSelectedNodes != null) {
            if (manualSelectedNodes!!.size > 0) {
                for (node in manualSelectedNodes!!) {
                    selectedTagIds!!.add(node.id)
                }
            }
        }
    }

    override fun getView(): View {
        return this
    }

    override fun setReadonly(readonly: Boolean) {}

    interface OnTagSelectedListener {
        fun onSelected(tagSelectNodes: List<TagSelectNode>)
    }

    /**
     * Every setter returns the same Builder so calls can be chained, and create builds the view
     * with no attributes. The defaults are all false with a null title, and a null title hides the
     * title row.
     */
    class Builder(private val context: Context) {
        var title: String? = null
        var readonly: Boolean = false
        var fold: Boolean = false
        var showpopup: Boolean = false

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setReadonly(readonly: Boolean): Builder {
            this.readonly = readonly
            return this
        }

        fun setFold(fold: Boolean): Builder {
            this.fold = fold
            return this
        }

        fun setShowpopup(showpopup: Boolean): Builder {
            this.showpopup = showpopup
            return this
        }

        fun create(): FormTagselectView {
            return FormTagselectView(context, this)
        }

    }
}
