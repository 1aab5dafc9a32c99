/*
 * Backs a cascade (tree) picker form control: it turns the bean's option tree and incoming values
 * into selected CascadeNode objects and reports them back as JSON or as single fields. Values from
 * setModel, updateValue and the picker's select listener end up in selectedNodes. updateViewData,
 * setModel and setViewData first match each value to a node of the option tree through
 * getSingleAllData or a key/id/text match. getRealSelectedNodes then narrows or widens that
 * selection according to the intermediate select mode, and fetchValue reads the result.
 * tempCascadeNodes keeps the last requested selection, so setViewData can apply it again when
 * updateOption2 replaces the option tree. Selection changes are pushed to the FormCascadeView
 * through updateFirstPageSelectedNodes, which does nothing until a view is attached.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.util.Pair
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.cascade.OnCascadeNodeDelListener
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.cascade.form.FormCascadeView
import com.ixrenix.quarora.cascade.generator.CascadeDataGenerator
import com.ixrenix.quarora.form.model.FormCascadeBean
import java.util.regex.Pattern

/**
 * The private model getter casts the bean to FormCascadeBean, so setModel must receive that type
 * or it throws ClassCastException.
 */
class FormCascadeViewModel: FormControlViewModel(), SimpleValueProtocol, PickerProtocol, ConstraintCheckProtocol,
    FilterContentCtrl {
    private var mRealSingleSelectNode: CascadeNode? = null
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()

    /**
     * initView replaces this default; a bean style of "simple" is shown as "summary".
     */
    private var mTextStyle = "summary"
    /**
     * Nodes chosen so far, before the intermediate select mode is applied.
     */
    private var selectedNodes: MutableList<CascadeNode> = mutableListOf()
    /**
     * Option nodes from the bean or from updateOption2; getSingleAllData matches against this list
     * and changes its isselected flags.
     */
    private var cascadeNodes: List<CascadeNode> = mutableListOf()
    /**
     * Last requested selection; setViewData applies it again to a freshly built option tree.
     */
    private var tempCascadeNodes: MutableList<CascadeNode> = mutableListOf()
    private val kvCascadeNodes: MutableList<CascadeNode>  = mutableListOf()
    private var mRealMultiSelectNodes: MutableList<CascadeNode> = mutableListOf()
    /**
     * Selection after getRealSelectedNodes; this is what fetchValue reports and the view shows.
     */
    private var realSelectedNodes: List<CascadeNode> = mutableListOf()

    override var filterItemType = FilterItemType.MIN_NORMAL

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Selects the options flagged isselected, then, if the bean has a non-blank value, parses it
     * as a key or as JSON through updateViewData, which replaces that default selection.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        model as FormCascadeBean
        cascadeNodes = model.optionsValues
        buildDefaultOptionsData(cascadeNodes)
        val value = model.value
        if(!value.isNullOrBlank()){
            // getSingleAllData resolves the key to the matching option node when one exists,
            // otherwise the bare node is kept.
            tempCascadeNodes.add(getSingleAllData(CascadeNode(value,"","")))
            updateViewData("key",value)
        }
    }

    private val model: FormCascadeBean
        get() = super.model as FormCascadeBean

    /**
     * Builds a new FormCascadeView from the bean's display flags and hooks both listeners to it.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        mTextStyle = if ("simple" == model.textStyle) "summary" else model.textStyle
        return FormCascadeView.CascadeBuilder()
            .setContext(context)
            .setTitle(title)
            .setTextStyle(mTextStyle)
            .setRequire(isRequired)
            .setReadOnly(isReadonly)
            .setPlaceholder(placeholder)
            .setHideRoot(model.hideRoot)
            .setSearchAble(model.searchAble)
            .setMultiSelectAble(model.multiSelectAble)
            .setInterMediateSelectMode(model.interMediateSelectMode)
            .setHiddenClearBtn(model.hiddenClearBtn)
            .setCascadeSelectListener(cascadeSelectListener)
            .setOnCascadeNodeDelListener(onCascadeNodeDelListener)
            .setUiMode(mode)
            .create()
    }

    /**
     * Applies the same builder settings to a reused view, then hands it the option tree before the
     * current selection.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val builder = FormCascadeView.CascadeBuilder()
            .setTitle(title)
            .setTextStyle(mTextStyle)
            .setRequire(isRequired)
            .setReadOnly(isReadonly)
            .setPlaceholder(placeholder)
            .setHideRoot(model.hideRoot)
            .setSearchAble(model.searchAble)
            .setMultiSelectAble(model.multiSelectAble)
            .setInterMediateSelectMode(model.interMediateSelectMode)
            .setHiddenClearBtn(model.hiddenClearBtn)
            .setCascadeSelectListener(cascadeSelectListener)
            .setOnCascadeNodeDelListener(onCascadeNodeDelListener)
            .setUiMode(mode)
        // Throws if the attached behavior is not a FormCascadeView.
        val view = formViewBehavior as FormCascadeView
        builder.viewReuse(view)
        view.setCascadeNodes(cascadeNodes)
        updateFirstPageSelectedNodes()
    }

    override fun viewWillDisplay() {
        // Once isViewDisplay is set, the load hook is not run again.
        if (isViewDisplay) return
        execOnLoad2()
    }

    /**
     * Receives the picker's choice and ignores it when it is null or the activity is missing,
     * finishing or destroyed. The new list is stored between valueWillChange and valueDidChange,
     * and afterwards tempCascadeNodes and selectedNodes refer to the same list object.
     */
    private val cascadeSelectListener: ActivityInnerService.CascadeSelectListener =
        ActivityInnerService.CascadeSelectListener { selectNodes ->
            if (selectNodes == null || activity == null || activity!!.isFinishing || activity!!.isDestroyed) return@CascadeSelectListener
            tempCascadeNodes = selectNodes
            valueWillChange()
            selectedNodes = selectNodes
            updateFirstPageSelectedNodes()
            valueDidChange()
        }

    /**
     * Reports a change and a relayout after a node is removed in the view; the lists here are left
     * unchanged by this listener.
     */
    private val onCascadeNodeDelListener: OnCascadeNodeDelListener = OnCascadeNodeDelListener {
        valueDidChange()
        onViewHeightChange()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value clears the whole selection.
        if (value == null) {
            resetViewData()
            return
        }
        // Without a component the value is matched as a key, so "a" selects the option whose key
        // is "a".
        var component = "key"
        if (propertyMixture != null) {
            component = propertyMixture.component ?: "key"
        }
        updateViewData(component, value.toString())
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // The default "value" returns the full JSON of the selected nodes; a component such as
        // "text" returns only that field.
        var component = "value"
        if (propertyMixture != null) {
            component = propertyMixture.component ?: "value"
        }

        return packUpValue(component)
    }

    /**
     * 更新选项
     */
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        // Each setter property pairs a source key name with a node field; the pairs and the
        // converted rows rebuild the option tree, and the previous selection is then applied
        // again.
        if (values == null || setterMixture == null) return

        @Suppress("KotlinConstantConditions") val dataList = convertOption(setterMixture, values)
        if (dataList == null) return

        val keymaps: MutableList<Pair<String, String>> = ArrayList()
        val properties = setterMixture.properties
        for (mixture in properties) {
            keymaps.add(Pair(mixture.keyName, mixture.component))
        }

        updateOptions(keymaps, dataList)
    }

    /**
     * 控件合法性校验结果回调
     *
     * @param isLegal true：通过校验 false：未通过校验
     * @param msg     校验的错误提示
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing when no view is attached; otherwise the view shows the result and the
        // layout is marked dirty.
        val formView = behavior ?: return

        formView.refreshViewAfterValidate(isLegal, msg)
        onViewHeightChange()
    }

    override fun setProperty(key: String?, value: String?) {
        // Base handling runs first; "titlecolor" is also forwarded to the view.
        super.setProperty(key, value)
        if ("titlecolor" == key) setTitlecolor(value)
    }

    private fun setTitlecolor(titlecolor: String?) {
        val formView = behavior
        if (formView is FormCascadeView) formView.setTitlecolor(titlecolor)
    }

    /**
     * Replaces the selection with nodes parsed from value, which may be a JSON array of objects, a
     * JSON array of plain values, one JSON object or a scalar. Text that Gson rejects goes to the
     * catch block and is taken as one raw value of the given component. Example: component "key"
     * with `["a","b"]` gives two nodes resolved by keys a and b, and `{"id":"7"}` gives one node
     * built by CascadeDataGenerator.
     */
    private fun updateViewData(component: String, value: String) {
        try {
            // When tempCascadeNodes shares this list, as it does after any earlier update,
            // clearing here empties it too.
            selectedNodes.clear()
            val jsonElement = gson.fromJson(value, JsonElement::class.java)
            // A null or JSON-null parse result is handled as one raw value of the component.
            if(jsonElement == null || jsonElement.isJsonNull){
                //不是Json时直接按component创建节点
                selectedNodes.add(getSingleAllData(createCascadeNode(component,value)))
                realSelectedNodes = getRealSelectedNodes(selectedNodes, model.interMediateSelectMode)
                tempCascadeNodes = selectedNodes
                updateFirstPageSelectedNodes()
                return
            }
            if (jsonElement.isJsonArray) {
                val jsonArray = jsonElement as JsonArray
                // The object path is taken when the raw text contains "id", "key" or "text" and at
                // least one element is a JSON object. Array elements that are not JSON objects are
                // then dropped by the as? cast.
                if (isParseJson(value) && jsonArray.any { it.isJsonObject }) {
                    for (je in jsonArray) {
                        val cascadeNode = CascadeDataGenerator.createCascadeNode(je as? JsonObject)
                        if (cascadeNode != null) {
                            selectedNodes.add(getSingleAllData(cascadeNode))
                        }
                    }
                } else {
                    for (je in jsonArray) {
                        // asString throws for elements that are not primitives, which sends
                        // control to the catch block.
                        val str = je.asString
                        selectedNodes.add(getSingleAllData(CascadeDataGenerator.createCascadeNode(component, str)))
                    }
                }
            } else if (jsonElement.isJsonObject) {
                val jsonNode = gson.fromJson(value, JsonObject::class.java)
                val cascadeNode = CascadeDataGenerator.createCascadeNode(jsonNode)
                if (cascadeNode != null) {
                    selectedNodes.add(getSingleAllData(cascadeNode))
                }
            } else {
                // Primitives such as numbers and strings become one node set on the given
                // component.
                selectedNodes.add(getSingleAllData(createCascadeNode(component, value)))
            }
            realSelectedNodes = getRealSelectedNodes(selectedNodes, model.interMediateSelectMode)
            tempCascadeNodes = selectedNodes
            updateFirstPageSelectedNodes()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any nodes added before the exception stay, and the whole raw text is added as one
            // more node.
            selectedNodes.add(getSingleAllData(createCascadeNode(component, value)))
            realSelectedNodes = getRealSelectedNodes(selectedNodes, model.interMediateSelectMode)
            tempCascadeNodes = selectedNodes
            updateFirstPageSelectedNodes()
        }
    }

    /**
     * Removes all whitespace, double quotes and single quotes, then sets only the named field. For
     * example " a b " with component "key" gives a node whose key is ab. Any other component name
     * leaves text, key and id unset.
     */
    private fun createCascadeNode(component: String, data: String): CascadeNode {
        val p: Pattern = Pattern.compile("\\s*|\t|\r|\n")
        val m = p.matcher(data)
        val temp = m.replaceAll("").replace("\"", "").replace("'", "")
        // kvCascadeNodes never holds more than one node. It is emptied first, so each call
        // returns a fresh node that carries only the given component.
        kvCascadeNodes.clear()
        if (kvCascadeNodes.isEmpty()) {
            val cascadeNode = CascadeNode()
            when (component) {
                "text" -> cascadeNode.text = temp
                "key" -> cascadeNode.key = temp
                "id" -> cascadeNode.id = temp
            }
            kvCascadeNodes.add(cascadeNode)
        } else {
            when (component) {
                "text" -> kvCascadeNodes[0].text = temp
                "key" -> kvCascadeNodes[0].key = temp
                "id" -> kvCascadeNodes[0].id = temp
            }
        }
        return kvCascadeNodes[0]
    }


    /**
     * Only nodes directly in the list are checked, not their children; an empty list returns early
     * and leaves the current selection as it was.
     */
    private fun buildDefaultOptionsData(cascadeNodes: List<CascadeNode>) {
        val list: MutableList<CascadeNode> = mutableListOf()
        if (cascadeNodes.isEmpty()) return
        for (node: CascadeNode in cascadeNodes) {
            if (node.isselected) {
                list.add(node)
            }
        }
        selectedNodes = list
        realSelectedNodes = getRealSelectedNodes(selectedNodes, model.interMediateSelectMode)
    }

    /**
     * Finds the option node that matches the parsed node and flags it selected. A match on key,
     * id, keypath or idpath is enough, while text and textpath count only when all four of those
     * are blank. When several options match, the last one wins. When none does, the parsed node
     * itself is returned.
     */
    private fun getSingleAllData(cascadeNode: CascadeNode): CascadeNode {
        val key = cascadeNode.key
        val keyPath = cascadeNode.keypath
        val id = cascadeNode.id
        val idPath = cascadeNode.idpath
        val text = cascadeNode.text
        val textPath = cascadeNode.textpath
        var realNode = cascadeNode
        for (temp: CascadeNode in cascadeNodes) {
            // Options still flagged selected but absent from selectedNodes are unflagged here, so
            // flags left by an earlier choice are cleared.
            if (temp.isselected && !selectedNodes.contains(temp)) temp.isselected = false
            if ((!key.isNullOrBlank() && temp.key == key) ||
                (!id.isNullOrBlank() && temp.id == id) ||
                (!keyPath.isNullOrBlank() && temp.keypath == keyPath) ||
                (!idPath.isNullOrBlank() && temp.idpath == idPath) ||
                (key.isNullOrBlank() && id.isNullOrBlank() && idPath.isNullOrBlank() &&
                        keyPath.isNullOrBlank() && (
                        (!text.isNullOrBlank() && temp.text == text) ||
                                (!textPath.isNullOrBlank() && temp.textpath == textPath)))

            ) {
                realNode = temp
                realNode.isselected = true
            }
        }
        return realNode
    }

    private fun packUpValue(component: String): String {
        // Only a multiSelectAble of exactly "1" gives array output; every other value gives
        // single-value output.
        return if ("1" == model.multiSelectAble) {
            getMultiSelectValues(component, realSelectedNodes)
        } else {
            getSingleSelectValue(component, realSelectedNodes)
        }
    }

    private fun getMultiSelectValues(component: String, cascadeNodes: List<CascadeNode>): String {
        if (cascadeNodes.isEmpty()) return ""
        // "fullvalue", "value" and an empty component give a JSON array of node objects; any other
        // component gives a JSON array of that field, such as ["a","b"] for "key".
        return if ("fullvalue" == component || "" == component || "value" == component) {
            gson.toJson(cascadeNodes)
        } else {
            getMultiValuesByComponent(component, cascadeNodes)
        }
    }

    private fun getSingleSelectValue(component: String, cascadeNodes: List<CascadeNode>?): String {
        // Nothing selected yields an empty string.
        if (cascadeNodes.isNullOrEmpty()) return ""
        return if ("fullvalue" == component || "" == component || "value" == component) {
            // Only the first node is reported, as one JSON object such as `{"key":"a"}`.
            val value = gson.toJson(cascadeNodes[0])
            value
        } else {
            // Any other component gives the raw field of the first node as plain text, not JSON.
            getSingleValueByComponent(component, cascadeNodes)
        }
    }

    private fun getSingleValueByComponent(
        component: String,
        cascadeNode: List<CascadeNode>
    ): String {
        if (cascadeNode.isEmpty()) return ""
        return getSelectedNodeByKey(component, cascadeNode[0]) ?: ""
    }

    private fun getMultiValuesByComponent(
        component: String,
        cascadeNodes: List<CascadeNode>
    ): String {
        val valuesList: MutableList<String> = mutableListOf()
        for (node: CascadeNode in cascadeNodes) {
            // Nodes whose field is null are skipped, and when every node is skipped the result is
            // an empty string rather than [].
            getSelectedNodeByKey(component, node)?.let { valuesList.add(it) }
        }
        if (valuesList.size == 0) return ""
        return gson.toJson(valuesList)
    }

    private fun getSelectedNodeByKey(key: String, cascadeNode: CascadeNode): String? {
        // An unknown name falls back to the key, so "foo" returns node.key.
        return when (key) {
            "key" -> {
                cascadeNode.key
            }

            "text" -> {
                cascadeNode.text
            }

            "parentid" -> {
                cascadeNode.parentid
            }

            "id" -> {
                cascadeNode.id
            }

            "textpath" -> {
                cascadeNode.textpath
            }

            "keypath" -> {
                cascadeNode.keypath
            }

            "idpath" -> {
                cascadeNode.idpath
            }

            else -> {
                cascadeNode.key
            }
        }
    }

    private fun updateOptions(
        keymaps: List<Pair<String, String>>,
        values: List<Map<String, Any?>>
    ) {
        // The view receives the new tree before setViewData pushes the selection back onto it.
        cascadeNodes = CascadeDataGenerator.createCascadeNodes(keymaps, values, model.hideRoot)
        setPageAllNodes(cascadeNodes)
        setViewData(cascadeNodes)
    }

    /**
     * Matches each remembered node to the new tree by key, id or text. A text match selects only
     * the first option with that text for each remembered node, while key and id matches select
     * every option that matches. Unmatched options already flagged isselected are kept, and the
     * list check means each option is added once. Example: a remembered text "A" with two options
     * named "A" selects only the first one. Without a remembered selection, the tree's own
     * isselected flags decide.
     */
    private fun setViewData(cascadeNodes: List<CascadeNode>) {
        val list: MutableList<CascadeNode> = mutableListOf()
        if (tempCascadeNodes.isNotEmpty()) {
            for (node: CascadeNode in tempCascadeNodes) {
                val key = node.key
                val id = node.id
                val text = node.text
                var flag = false
                for (tempNode: CascadeNode in cascadeNodes) {
                    if (list.contains(tempNode)) continue
                    if ((!key.isNullOrBlank() && tempNode.key == key) ||
                        (!id.isNullOrBlank() && tempNode.id == id) ||
                        (!text.isNullOrBlank() && tempNode.text == text)
                    ) {
                        if (!text.isNullOrBlank() && tempNode.text == text) {
                            if (!flag) {
                                tempNode.isselected = true
                                list.add(tempNode)
                                flag = true
                            }
                        } else {
                            tempNode.isselected = true
                            list.add(tempNode)
                        }
                    } else {
                        if (tempNode.isselected && !list.contains(tempNode)) list.add(tempNode)
                    }
                }
            }
        } else {
            for (temp: CascadeNode in cascadeNodes) {
                if (temp.isselected) {
                    list.add(temp)
                }
            }
        }
        updateDataAndView(list)
    }

    private fun updateDataAndView(cascadeNodes: MutableList<CascadeNode>) {
        // After this, selectedNodes and tempCascadeNodes are the same list object.
        selectedNodes = cascadeNodes
        realSelectedNodes = getRealSelectedNodes(cascadeNodes, model.interMediateSelectMode)
        tempCascadeNodes = selectedNodes
        updateFirstPageSelectedNodes()
    }

    private fun setPageAllNodes(cascadeNodes: List<CascadeNode>) {
        // No-op until a view is attached.
        if (behavior == null) return
        (behavior as? FormCascadeView)?.setCascadeNodes(cascadeNodes)
    }

    private fun updateFirstPageSelectedNodes() {
        // Returns before recomputing when no view is attached; callers set realSelectedNodes
        // themselves as well, so the value stays current in that case.
        if (behavior == null) return
        realSelectedNodes = getRealSelectedNodes(selectedNodes, model.interMediateSelectMode)
        (behavior as? FormCascadeView)?.setSelectedNodes(realSelectedNodes as MutableList<CascadeNode>)
        onViewHeightChange()
    }

    /**
     * Applies the intermediate select mode; an empty input is returned unchanged, as is any input
     * for an unknown mode.
     */
    private fun getRealSelectedNodes(selectNodes: List<CascadeNode>, interMediateSelectMode: String): List<CascadeNode> {
        if (selectNodes.isEmpty()) return selectNodes
        when (interMediateSelectMode) {
            "related" -> {
                // Each selected node is replaced by its highest ancestor in an unbroken chain of
                // selected parents, listed once. Nodes whose isselected flag is false are dropped.
                // Example: C under selected B under unselected A gives B.
                val relatedNodes: MutableList<CascadeNode> = ArrayList()
                for (selectedNode: CascadeNode in selectNodes) {
                    val topParent = getTopParentSelected(selectedNode)

                    if (selectedNode.isselected) {
                        if (!relatedNodes.contains(topParent)) {
                            relatedNodes.add(topParent)
                        }
                    }
                }
                return relatedNodes
            }

            "shortcut", "disable" -> {
                // Keeps only leaf nodes, so a selected branch node is not reported.
                val shortCutList: MutableList<CascadeNode> = ArrayList()
                for (node: CascadeNode in selectNodes) {
                    if (node.isLeaf()) {
                        shortCutList.add(node)
                    }
                }
                return shortCutList
            }

            "gather" -> {
                // Keeps every node and adds the direct children of selected nodes, one level deep
                // only, without duplicates.
                val allFather: MutableList<CascadeNode> = ArrayList()
                for (selectedNode: CascadeNode in selectNodes) {
                    if (!allFather.contains(selectedNode)) {
                        allFather.add(selectedNode)
                    }
                    if (selectedNode != null && selectedNode.isselected && selectedNode.children.size > 0) {
                        for (child: CascadeNode in selectedNode.children) {
                            if (!allFather.contains(child)) {
                                // Children added this way are also flagged selected in the shared
                                // option tree.
                                child.isselected = true
                                allFather.add(child)
                            }
                        }
                    }
                }
                return allFather
            }

            else -> return selectNodes
        }
    }

    private fun getTopParentSelected(cascadeNode: CascadeNode): CascadeNode {
        // Walks up while the parent is flagged selected; the first node whose parent is missing or
        // unselected is returned.
        val parent = cascadeNode.parent
        return if (parent != null && parent.isselected) {
            getTopParentSelected(parent)
        } else cascadeNode
    }

    override fun onViewHeightChange() {
        // Inside a filter, the parent's layout is marked dirty instead of this control's own
        // layout.
        val parentModel = parentModel
        if (parentModel is FormFilterViewModel) {
            (parentModel as FormFilterViewModel).markYogaDirty()
        } else {
            markYogaDirty()
        }
    }

    private fun isParseJson(json: String): Boolean {
        // These are substring tests on the raw text, not on JSON keys, so ["hidden"] also passes
        // because it contains "id".
        return json.contains("text") || json.contains("textpath") || json.contains("key") ||
                json.contains("keypath") || json.contains("id") || json.contains("idpath") ||
                json.contains("parentid")
    }

    private fun resetViewData() {
        // Unflags every option before the selection is cleared, so getSingleAllData and
        // setViewData start from a blank tree.
        for (tempNode: CascadeNode in cascadeNodes) {
            if (tempNode.isselected) {
                tempNode.isselected = false
            }
        }

        // Also empties tempCascadeNodes when it shares this list, so a later updateOption2 does
        // not restore the old choice.
        selectedNodes.clear()
        realSelectedNodes = getRealSelectedNodes(selectedNodes, model.interMediateSelectMode)
        updateFirstPageSelectedNodes()
    }

}
