/*
 * Backs a form control that lets the user pick one or more nodes from a tree, either as a picker
 * field, a filter field or a full-screen navigation page. setModel copies the configuration,
 * initView builds one of three view styles by scene, and viewDidLoad fills default settings,
 * reconfigures the view, requests tree data for the datasource and may start a location lookup.
 * Tree data returns through onDataTreeRequestListener, user choices through selectListener, and
 * scripts read and write the value through fetchValue, updateValue and updateOption2. Raw
 * selections (singleSelectNode, multiSelectNodes) are kept apart from the display/read selections
 * (realSingleSelectNode, realMultiSelectNodes), which only the updateFirstPage methods refresh.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.datatree.DataTreeRequestHelper
import com.ixrenix.quarora.datatree.bean.Node
import com.ixrenix.quarora.datatree.form.FormDataTreeFilterStyleView
import com.ixrenix.quarora.datatree.form.FormDataTreeNavStyleView
import com.ixrenix.quarora.datatree.form.FormDataTreePickerStyleView
import com.ixrenix.quarora.datatree.generator.TreeDataGenerator
import com.ixrenix.quarora.datatree.listener.OnDataTreeRequestListener
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener
import com.ixrenix.quarora.form.model.DataTreeBean
import java.util.ArrayList
import java.util.HashMap

/**
 * Adds the value, picker, constraint-check and filter-content protocols on top of the form control
 * base; every piece of selection state lives in the fields below and is pushed into whichever view
 * style initView built.
 */
class DataTreeViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol,
    ConstraintCheckProtocol,
    FilterContentCtrl {

    /**
     * Selects the view style and feeds multiselectable; the code compares it with navigation,
     * filter, filtermulti, picker and pickermulti, and any other value is handled as the picker
     * style.
     */
    private var scene: String? = null
    /**
     * Derived from scene in setMultiselectable and never set anywhere else, so it decides every
     * single-versus-multi branch in this class.
     */
    private var multiselectable: Boolean = false
    /**
     * "1" turns search on; viewDidLoad replaces an empty value with "1".
     */
    private var searchable: String? = null
    /**
     * Decides how getRealMultiResult reduces a multi selection for display and reading;
     * viewDidLoad replaces an empty value with "individual".
     */
    private var intermediateselectmode: String? = null
    /**
     * The whole tree as a flat node list; replaced by the data request callback and by
     * updateOption2, and starts empty so matching helpers return null until data arrives.
     */
    private var nodes: List<Node>? = ArrayList<Node>()
    /**
     * Raw single selection; it may be a node parsed from JSON or a node taken from nodes once a
     * match is found.
     */
    private var singleSelectNode: Node? = null
    /**
     * Raw multi selection; starts as an empty list but can become null after the generator
     * returns, which is why the auto-fill code checks for null.
     */
    private var multiSelectNodes: ArrayList<Node>? = ArrayList()
    /**
     * The single selection that fetchValue reads; it only changes in
     * updateFirstPageSingleSelectText and in the navigation branch of selectListener.
     */
    private var realSingleSelectNode: Node? = null
    /**
     * Because of excludeFieldsWithoutExposeAnnotation, the "value" and "fullvalue" JSON that
     * fetchValue builds contains only the Node fields marked with Expose.
     */
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    private var datasource: String? = null
    /**
     * "1" turns on auto-filling the selection from the device location or from the user's
     * organization code; viewDidLoad replaces an empty value with "0".
     */
    private var autofillvalue: String? = null
    /**
     * Last location result; once it holds a non-empty address, later location callbacks are
     * ignored and viewDidLoad starts no new lookup.
     */
    private var locationValue: LocationValue? = null
    private var bgcolor: String? = null
    private var textstyle: String? = null
    /**
     * The multi selection after getRealMultiResult filtering; this, not multiSelectNodes, is what
     * fetchValue serializes.
     */
    private var realMultiSelectNodes: List<Node>? = ArrayList()
    /**
     * Receives tree data requested in viewDidLoad; null or empty data leaves all state as it was.
     * The current selection is handed to the generator so the rebuilt tree can carry it, and then
     * auto-fill may add the node matching the location or organization.
     */
    private val onDataTreeRequestListener = object : OnDataTreeRequestListener {
        override fun onComplete(data: List<Map<String, Any>>?) {
            if (data == null)
                return
            if (data.isEmpty())
                return
            if (multiselectable) {
                val treeNode =
                    TreeDataGenerator.createTreeNode(data, datasource, multiSelectNodes)
                if (treeNode != null) {
                    nodes = treeNode.allNodes as ArrayList<Node>?
                    multiSelectNodes = treeNode.multiSelectNodes as ArrayList<Node>?
                    if (
                        (readonly != "1")
                        && (autofillvalue == "1")
                        && ("administrativeregion" == datasource)
                        && (locationValue != null)
                        && multiselectable
                    ) {
                        // With no selection from the generator, a fresh list holds only the
                        // location match; otherwise the match is appended only when it is not
                        // already there, so it is never listed twice.
                        if (null == multiSelectNodes) {
                            multiSelectNodes = ArrayList()
                            val selectNode = getSelectNodeByAddress(locationValue, nodes)
                            if (selectNode != null) {
                                multiSelectNodes?.add(selectNode)
                            }
                        } else {
                            val selectNode = getSelectNodeByAddress(locationValue, nodes)
                            if (selectNode != null) {
                                if (!multiSelectNodes!!.contains(selectNode)) {
                                    multiSelectNodes?.add(selectNode)
                                }
                            }
                        }
                    }
                    // Organization auto-fill selects the node whose id equals the logged-in user's
                    // organization code, using the same add-if-absent rule as the location case.
                    if (
                        (readonly != "1")
                        && (autofillvalue == "1")
                        && ("organization" == datasource)
                    ) {
                        // Read from the current account; the following matching returns null when
                        // this code is empty.
                        val userOrgCode = UserInfo.accountInfo!!.orgCode
                        if (multiselectable) {
                            if (null == multiSelectNodes) {
                                multiSelectNodes = ArrayList()
                                val selectNode = getSelectNodeByUserOrgCode(userOrgCode, nodes)
                                if (selectNode != null) {
                                    multiSelectNodes?.add(selectNode)
                                }
                            } else {
                                val selectNode = getSelectNodeByUserOrgCode(userOrgCode, nodes)
                                if (selectNode != null) {
                                    if (!multiSelectNodes!!.contains(selectNode)) {
                                        multiSelectNodes?.add(selectNode)
                                    }
                                }
                            }
                        }
                    }
                }
                // Recomputes the filtered multi selection and shows it; this does nothing while no
                // view exists.
                updateFirstPageMultiSelectText()
            } else {
                // Single mode: the rebuilt tree's singleSelectNode replaces the previous one.
                val treeNode =
                    TreeDataGenerator.createTreeNode(data, datasource, singleSelectNode)
                if (treeNode != null) {
                    nodes = treeNode.allNodes as ArrayList<Node>?
                    singleSelectNode = treeNode.singleSelectNode
                    if (
                        (readonly != "1")
                        && (autofillvalue == "1")
                        && ("administrativeregion" == datasource)
                        && (locationValue != null)
                    ) {
                        // The location match overrides the restored selection, and when no node
                        // matches, the selection becomes null.
                        singleSelectNode = getSelectNodeByAddress(locationValue, nodes)
                    }
                    if (
                        (readonly != "1")
                        && (autofillvalue == "1")
                        && ("organization" == datasource)
                    ) {
                        val userOrgCode = UserInfo.accountInfo!!.orgCode
                        // The organization match likewise overrides any earlier choice, including
                        // a location match made just above; with no matching id the selection
                        // becomes null.
                        singleSelectNode = getSelectNodeByUserOrgCode(userOrgCode, nodes)
                    }
                }
                updateFirstPageSingleSelectText()
            }
            // Runs after every isChecked flag has been set, so the view receives the tree with the
            // selection already marked.
            setPageAllNodes(nodes)
        }

    }

    /**
     * Called by the view with the nodes the user chose; valueWillChange and valueDidChange bracket
     * the handling even when the list is null.
     */
    private val selectListener = ActivityInnerService.DataTreeSelectListener { nodes ->
        valueWillChange()
        if (nodes != null) {
            if ("navigation" != scene) {
                if (multiselectable) {
                    // The list handed over by the view becomes the selection itself, so later
                    // changes to it by the view also change multiSelectNodes.
                    multiSelectNodes = nodes as ArrayList<Node>
                    updateFirstPageMultiSelectText()
                } else {
                    // An empty list clears the single selection.
                    singleSelectNode = if (nodes.size != 0) nodes[0] else null
                    updateFirstPageSingleSelectText()
                }
            } else {
                // Navigation is always treated as single selection, whatever multiselectable
                // holds.
                singleSelectNode =
                    if (nodes.size != 0) nodes[0] else null
                realSingleSelectNode =
                    getRealSingleResult(singleSelectNode, intermediateselectmode)
                if (realSingleSelectNode != null) {
                    // Passes the chosen node's eight fields to the onvaluechange event as named
                    // MemoryVM entries, so the event handler can read text, key, id and the rest
                    // by name.
                    val eventTriggerBean = getEvent("onvaluechange")
                    val map = HashMap<String, Any>()
                    map["text"] = realSingleSelectNode!!.text
                    map["key"] = realSingleSelectNode!!.key
                    map["id"] = realSingleSelectNode!!.id
                    map["parentid"] = realSingleSelectNode!!.parentid
                    map["idpath"] = realSingleSelectNode!!.idpath
                    map["textpath"] = realSingleSelectNode!!.textpath
                    map["code"] = realSingleSelectNode!!.code
                    map["type"] = realSingleSelectNode!!.type
                    val vmList: MutableList<DataVM> = ArrayList(map.keys.size)
                    for (k in map.keys) {
                        vmList.add(MemoryVM(k, map[k]))
                    }
                    execEvent2(eventTriggerBean, vmList, null)
                }
                // After the choice is handled, the navigation page closes the Activity it runs in;
                // a context that is not an Activity is left open.
                if (behavior is FormDataTreeNavStyleView) {
                    val context = (behavior as FormDataTreeNavStyleView).context
                    if (context != null) {
                        if (context is Activity) {
                            context.finish()
                        }
                    }
                }
            }
            // Outside navigation the event fires only after the display has been refreshed, and it
            // carries no parameters, so handlers read the value through fetchValue.
            if ("navigation" != scene) {
                execEvent2(getEvent("onvaluechange"))
            }
        }
        valueDidChange()
    }

    /**
     * Raised when the view removes an item; only the change notification and a relayout happen
     * here, and the selection fields in this class are not touched.
     */
    private val onMultiDelListener: OnMultiDelListener = OnMultiDelListener { _ ->
        valueDidChange()
        onViewHeightChange()
    }


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }


    /**
     * Must run before initView, because initView uses scene and multiselectable; the cast fails
     * for any model that is not a DataTreeBean.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val dataTreeBean = model as DataTreeBean
        this.textstyle = dataTreeBean.textstyle
        this.searchable = dataTreeBean.searchable
        this.scene = dataTreeBean.scene
        this.intermediateselectmode = dataTreeBean.intermediateselectmode
        this.datasource = dataTreeBean.datasource
        this.autofillvalue = dataTreeBean.autofillvalue
        this.bgcolor = dataTreeBean.bgcolor
        // Called after scene is set, because the flag is derived from it.
        setMultiselectable()
    }

    /**
     * navigation builds the nav style, filter or filtermulti the filter style, and picker,
     * pickermulti or any other scene the picker style. The filter style gets no title, and only
     * the picker style gets setViewObservable(this).
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        if ("navigation" == this.scene) {
            return FormDataTreeNavStyleView.Builder(context)
                .setMultiselectable(multiselectable)
                .setSearchable("1" == searchable)
                .setPlaceholder(placeholder)
                .setIntermediateselectmode(intermediateselectmode)
                .setRequire("1" == required)
                .setReadonly("1" == readonly)
                .setAutofillvalue("1" == autofillvalue)
                .setTitle(title)
                .setDatasource(datasource)
                .setOnDataTreeSelectListener(selectListener)
                .setOnMultiDelListener(onMultiDelListener)
                .create()
        } else if ("filter" == this.scene || "filtermulti" == this.scene) {
            return FormDataTreeFilterStyleView.Builder(context)
                .setMultiselectable(multiselectable)
                .setSearchable("1" == searchable)
                .setPlaceholder(placeholder)
                .setIntermediateselectmode(intermediateselectmode)
                .setRequire("1" == required)
                .setReadonly("1" == readonly)
                .setAutofillvalue("1" == autofillvalue)
                .setDatasource(datasource)
                .setOnDataTreeSelectListener(selectListener)
                .setOnMultiDelListener(onMultiDelListener)
                .create()
        } else if ("picker" == this.scene || "pickermulti" == this.scene) {
            return FormDataTreePickerStyleView.Builder(context)
                .setMultiselectable(multiselectable)
                .setSearchable("1" == searchable)
                .setPlaceholder(placeholder)
                .setIntermediateselectmode(intermediateselectmode)
                .setRequire("1" == required)
                .setReadonly("1" == readonly)
                .setAutofillvalue("1" == autofillvalue)
                .setTitle(title)
                .setDatasource(datasource)
                .setViewObservable(this)
                .setOnDataTreeSelectListener(selectListener)
                .setOnMultiDelListener(onMultiDelListener)
                .create()
        } else {
            return FormDataTreePickerStyleView.Builder(context)
                .setMultiselectable(multiselectable)
                .setSearchable("1" == searchable)
                .setPlaceholder(placeholder)
                .setIntermediateselectmode(intermediateselectmode)
                .setRequire("1" == required)
                .setReadonly("1" == readonly)
                .setAutofillvalue("1" == autofillvalue)
                .setTitle(title)
                .setDatasource(datasource)
                .setViewObservable(this)
                .setOnDataTreeSelectListener(selectListener)
                .setOnMultiDelListener(onMultiDelListener)
                .create()
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // The defaults are applied after initView, so initView still saw the raw values: an empty
        // searchable gives false there, but the reuse call below passes "1" and so true.
        this.textstyle = if (TextUtils.isEmpty(this.textstyle)) "summary" else this.textstyle
        this.searchable = if (TextUtils.isEmpty(this.searchable)) "1" else this.searchable
        this.intermediateselectmode =
            if (TextUtils.isEmpty(this.intermediateselectmode)) "individual" else this.intermediateselectmode

        this.autofillvalue = if (TextUtils.isEmpty(this.autofillvalue)) "0" else this.autofillvalue

        // Reapplies the configuration with defaults to the view already built; only the nav style
        // is also given the scene.
        if (formViewBehavior is FormDataTreeNavStyleView) {
            FormDataTreeNavStyleView.Builder(context)
                .setMultiselectable(multiselectable)
                .setSearchable("1" == searchable)
                .setPlaceholder(placeholder)
                .setIntermediateselectmode(intermediateselectmode)
                .setRequire("1" == required)
                .setReadonly("1" == readonly)
                .setAutofillvalue("1" == autofillvalue)
                .setTitle(title)
                .setDatasource(datasource)
                .setScene(scene)
                .setOnDataTreeSelectListener(selectListener)
                .setOnMultiDelListener(onMultiDelListener)
                .viewReuse(formViewBehavior)
        } else if (formViewBehavior is FormDataTreeFilterStyleView) {
            FormDataTreeFilterStyleView.Builder(context)
                .setMultiselectable(multiselectable)
                .setSearchable("1" == searchable)
                .setPlaceholder(placeholder)
                .setIntermediateselectmode(intermediateselectmode)
                .setRequire("1" == required)
                .setReadonly("1" == readonly)
                .setAutofillvalue("1" == autofillvalue)
                .setDatasource(datasource)
                .setOnDataTreeSelectListener(selectListener)
                .setOnMultiDelListener(onMultiDelListener)
                .viewReuse(formViewBehavior)
        } else if (formViewBehavior is FormDataTreePickerStyleView) {
            FormDataTreePickerStyleView.Builder(context)
                .setMultiselectable(multiselectable)
                .setSearchable("1" == searchable)
                .setPlaceholder(placeholder)
                .setIntermediateselectmode(intermediateselectmode)
                .setRequire("1" == required)
                .setReadonly("1" == readonly)
                .setAutofillvalue("1" == autofillvalue)
                .setTitle(title)
                .setDatasource(datasource)
                .setOnDataTreeSelectListener(selectListener)
                .setOnMultiDelListener(onMultiDelListener)
                .viewReuse(formViewBehavior)
        }
        // An empty bgcolor keeps the base background.
        if (!TextUtils.isEmpty(bgcolor)) {
            super.setBackgroundColor(bgcolor)
        }
        // Starts the asynchronous tree request. Any other datasource requests nothing, so nodes
        // stays empty until updateOption2 supplies options.
        when (datasource) {
            "organization" -> {
                DataTreeRequestHelper.requestOrganizationData(onDataTreeRequestListener)
            }
            "administrativeregion" -> {
                DataTreeRequestHelper.requestRegionData(onDataTreeRequestListener)
            }
            "salesarea" -> {
                DataTreeRequestHelper.requestSalesAreaData(onDataTreeRequestListener)
            }
        }
        // Auto-fill by location only runs for editable region controls with auto-fill on, and only
        // when no address is known yet.
        if (
            (readonly != "1")
            && (autofillvalue == "1")
            && ("administrativeregion" == datasource)
        ) {
            if ((locationValue == null) || (TextUtils.isEmpty(locationValue!!.address))) {
                val lbsOption = LbsOption()
                QuaroraLBSService.doLocation(context, lbsOption, object : OnLocationResultListener {
                    override fun onLocationStart() {

                    }

                    // May arrive before the tree data: nodes is then still empty, matching returns
                    // null, and onComplete later uses the stored locationValue to select the
                    // region once the data arrives.
                    override fun onLocationResult(mLocationValue: LocationValue) {
                        // The first non-empty address wins; later results are dropped.
                        if ((locationValue != null) && (!TextUtils.isEmpty(locationValue!!.address))) {
                            return
                        }
                        locationValue = mLocationValue
                        if (multiselectable) {
                            if (null == multiSelectNodes) {
                                multiSelectNodes = ArrayList()
                                val selectNode = getSelectNodeByAddress(mLocationValue, nodes)
                                if (selectNode != null) {
                                    multiSelectNodes?.add(selectNode)
                                }
                            } else {
                                val selectNode = getSelectNodeByAddress(mLocationValue, nodes)
                                if (selectNode != null) {
                                    if (!multiSelectNodes!!.contains(selectNode)) {
                                        multiSelectNodes?.add(selectNode)
                                    }
                                }
                            }
                            updateFirstPageMultiSelectText()
                        } else {
                            // In single mode the match replaces the selection, and a failed match
                            // clears it.
                            singleSelectNode = getSelectNodeByAddress(mLocationValue, nodes)
                            updateFirstPageSingleSelectText()
                        }
                    }

                })
            }
        }
    }


    /**
     * Only the picker style shows the validation result; the relayout request runs for every
     * style.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        if (behavior is FormDataTreePickerStyleView) {
            (behavior as FormDataTreePickerStyleView).refreshViewAfterValidate(
                isLegal,
                msg
            )
        }
        onViewHeightChange()
    }

    /**
     * Inside a filter panel the whole panel is marked for relayout, because the control's size
     * change affects its siblings; otherwise only this control is marked.
     */
    override fun onViewHeightChange() {
        if ((parentModel is FormFilterViewModel)) {
            (parentModel as FormFilterViewModel).markYogaDirty()
        } else {
            markYogaDirty()
        }
    }

    /**
     * The base class handles the property first; titlecolor is then also sent to the picker view.
     */
    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        if ("titlecolor" == key) {
            //标题字体颜色
            setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        // Only picker scenes take a title colour; if behavior is not a picker view, the as? cast
        // gives null and nothing happens.
        if (("picker" == scene || "pickermulti" == scene)) {
            val formDataTreePickerStyleView = behavior as? FormDataTreePickerStyleView
            formDataTreePickerStyleView?.run {
                setTitlecolor(titlecolor)
            }
        }
    }

    /**
     * Sends the full tree to whichever view style exists; with no view nothing happens.
     */
    private fun setPageAllNodes(nodes: List<Node>?) {
        if (behavior is FormDataTreeNavStyleView) {
            (behavior as FormDataTreeNavStyleView).setNodes(nodes)
        } else if (behavior is FormDataTreeFilterStyleView) {
            (behavior as FormDataTreeFilterStyleView).setNodes(nodes)
        } else if (behavior is FormDataTreePickerStyleView) {
            (behavior as FormDataTreePickerStyleView).setNodes(nodes)
        }
    }

    /**
     * Before the view exists this returns without updating realSingleSelectNode, so fetchValue
     * keeps returning the earlier value.
     */
    private fun updateFirstPageSingleSelectText() {
        if (behavior == null)
            return
        realSingleSelectNode = this.getRealSingleResult(singleSelectNode, intermediateselectmode)
        if (behavior is FormDataTreeFilterStyleView) {
            (behavior as FormDataTreeFilterStyleView?)?.setSingleSelectNode(realSingleSelectNode)
            onViewHeightChange()
        } else if (behavior is FormDataTreePickerStyleView) {
            (behavior as FormDataTreePickerStyleView?)?.setSingleSelectNode(realSingleSelectNode)
            onViewHeightChange()
        }
    }


    /**
     * Same as the single version: with no view, realMultiSelectNodes is not refreshed and
     * fetchValue keeps reading the old list.
     */
    private fun updateFirstPageMultiSelectText() {
        if (behavior == null)
            return
        realMultiSelectNodes = this.getRealMultiResult(multiSelectNodes, intermediateselectmode)
        if (behavior is FormDataTreeFilterStyleView) {
            (behavior as FormDataTreeFilterStyleView?)?.setMultiSelectNodes(realMultiSelectNodes)
            onViewHeightChange()
        } else if (behavior is FormDataTreePickerStyleView) {
            (behavior as FormDataTreePickerStyleView?)?.setMultiSelectNodes(realMultiSelectNodes)
            onViewHeightChange()
        }
    }


    /**
     * 将multi中间选中张节点转换为去掉中间节点的结果形式做显示
     * "intermediateselectmode": "disable" | "individual" | "shortcut" | "related"
     * |--disable 只能选择叶子结点
     * |--individual 中间节点的选择与其他结点独立开，不关联
     * |--shortcut 叶子结点联动选中其父级，及以上父级，并可以一键全选
     * |--related 中间结点独立开，与子节点有关联。选中父节点时子节点全选，选中子节点时父节点全选,完全关联
     */
    private fun getRealMultiResult(
        multiSelectNodes: List<Node>?,
        intermediateselectmode: String?
    ): List<Node>? {
        // A null or empty list, and the individual mode or any unknown mode, return the input list
        // object unchanged.
        var result: List<Node>? = multiSelectNodes
        if ((null != multiSelectNodes) && (multiSelectNodes.size > 0)) {
            // disable and shortcut both keep only leaves; for example [branch P, leaf L1, leaf L2]
            // becomes [L1, L2].
            if ("disable" == intermediateselectmode) {
                val newResult = ArrayList<Node>()
                for (item in multiSelectNodes) {
                    if (item.isLeaf) {
                        newResult.add(item)
                    }
                }
                result = newResult
            }
            if ("shortcut" == intermediateselectmode) {
                val newResult = ArrayList<Node>()
                for (item in multiSelectNodes) {
                    if (item.isLeaf) {
                        newResult.add(item)
                    }
                }
                result = newResult
            }
            // related replaces each checked node with its highest ancestor in an unbroken checked
            // chain and drops unchecked entries; for example, P checked with children C1 and C2
            // checked gives [P] once, since contains skips repeats.
            if ("related" == intermediateselectmode) {
                val newResult = ArrayList<Node>()
                for (item in multiSelectNodes) {
                    if (item.isChecked) {
                        val topNode = getTopParentChecked(item)
                        if (!newResult.contains(topNode)) {
                            newResult.add(topNode)
                        }
                    }
                }
                result = newResult
            }

        }
        return result
    }

    /**
     * Climbs while the parent is checked and stops at the first unchecked parent or at a node
     * without a parent.
     */
    private fun getTopParentChecked(checkNode: Node): Node {
        val parentNode = checkNode.parent
        if (parentNode != null) {
            if (parentNode.isChecked) {
                return getTopParentChecked(parentNode)
            }
        }
        return checkNode
    }

    /**
     * Returns the first node, in list order, whose textpath contains the province, the city and
     * the district as substrings, and marks it checked as a side effect. For example, textpath
     * "P/C/D" matches province P, city C and district D, but "P/C" does not.
     */
    private fun getSelectNodeByAddress(locationValue: LocationValue?, nodes: List<Node>?): Node? {
        if (
            (null != locationValue)
            && (null != nodes)
            && (nodes.isNotEmpty())
        ) {
            val province = locationValue.province
            val city = locationValue.city
            val district = locationValue.district
            for (node in nodes) {
                val textpath = node.textpath
                if (TextUtils.isEmpty(textpath)) {
                    continue
                }
                if (!textpath!!.contains(province!!)) {
                    continue
                }
                if (!textpath.contains(city!!)) {
                    continue
                }
                if (!textpath.contains(district!!)) {
                    continue
                }
                node.isChecked = true
                return node
            }
        }
        return null
    }


    /**
     * Returns the first node whose id equals the organization code and marks it checked; an empty
     * code returns null without looking at nodes.
     */
    private fun getSelectNodeByUserOrgCode(userOrgCode: String?, nodes: List<Node>?): Node? {
        if (!TextUtils.isEmpty(userOrgCode)) {
            for (node in nodes!!) {
                val id = node.id
                if (TextUtils.isEmpty(id)) {
                    continue
                }
                if (id == userOrgCode) {
                    node.isChecked = true
                    return node
                }
            }
        }
        return null;
    }

    /**
     * The expression reduces to scene being filtermulti or pickermulti; for example, picker,
     * navigation and null all give false.
     */
    private fun setMultiselectable() {
        this.multiselectable = ("navigation" != scene)
                && ("filter" != scene)
                && ("picker" != scene)
                && ("filtermulti" == scene || "pickermulti" == scene)
    }

    //按 component 比较两个节点的对应属性，不考虑组件不存在情况
    private fun equal(component: String, nodeA: Node, nodeB: Node): Boolean {
        // Null and empty fields both compare as "", so two nodes that both lack a field count as
        // equal for it; an unknown component returns false.
        when (component) {
            "idpath" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.idpath)) {
                    valueA = nodeA.idpath!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.idpath)) {
                    valueB = nodeB.idpath!!
                }
                return valueA == valueB
            }
            "textpath" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.textpath)) {
                    valueA = nodeA.textpath!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.textpath)) {
                    valueB = nodeB.textpath!!
                }
                return valueA == valueB
            }
            "code" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.code)) {
                    valueA = nodeA.code!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.code)) {
                    valueB = nodeB.code!!
                }
                return valueA == valueB
            }
            "text" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.text)) {
                    valueA = nodeA.text!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.text)) {
                    valueB = nodeB.text!!
                }
                return valueA == valueB
            }
            "key" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.key)) {
                    valueA = nodeA.key!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.key)) {
                    valueB = nodeB.key!!
                }
                return valueA == valueB
            }
            "id" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.id)) {
                    valueA = nodeA.id!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.id)) {
                    valueB = nodeB.id!!
                }
                return valueA == valueB
            }
            "parentid" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.parentid)) {
                    valueA = nodeA.parentid!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.parentid)) {
                    valueB = nodeB.parentid!!
                }
                return valueA == valueB
            }
            "type" -> {
                var valueA = ""
                if (!TextUtils.isEmpty(nodeA.type)) {
                    valueA = nodeA.type!!
                }
                var valueB = ""
                if (!TextUtils.isEmpty(nodeB.type)) {
                    valueB = nodeB.type!!
                }
                return valueA == valueB
            }
            "value" -> {
                var valueAKey = ""
                if (!TextUtils.isEmpty(nodeA.key)) {
                    valueAKey = nodeA.key!!
                }
                var valueBKey = ""
                if (!TextUtils.isEmpty(nodeB.key)) {
                    valueBKey = nodeB.key!!
                }
                var valueAId = ""
                if (!TextUtils.isEmpty(nodeA.id)) {
                    valueAId = nodeA.id!!
                }
                var valueBId = ""
                if (!TextUtils.isEmpty(nodeB.id)) {
                    valueBId = nodeB.id!!
                }
                // Matches when either key or id agrees; two nodes that both lack a key therefore
                // match through the empty strings.
                return (valueAKey == valueBKey || valueAId == valueBId)
            }
        }
        return false
    }
    /**
     * 一般控件属性设置
     *     当前设置的控件属性key
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // With no component given, "value" is used, so selected nodes are matched to tree nodes by
        // key or id.
        var paramComponent = propertyMixture?.component
        if (TextUtils.isEmpty(paramComponent)) {
            paramComponent = "value"
        }
        // A null value is ignored; a value that is not a String fails at the cast below, which
        // runs before the try block.
        if (value == null)
            return
        val json = value as String
        // An empty string leaves the selection as it was.
        if (!TextUtils.isEmpty(json)) {
            try {
                if (multiselectable) {
                    // Multi mode expects a JSON array of node objects and drops the previous
                    // selection first; a parse error after this point leaves the list cleared.
                    multiSelectNodes!!.clear()
                    val jsonArray = gson.fromJson(json, JsonArray::class.java)
                    for (jsonElement in jsonArray) {
                        val jsonObject = jsonElement as JsonObject
                        val item = TreeDataGenerator.createTreeNode(jsonObject)
                        if (item != null) {
                            multiSelectNodes!!.add(item)
                        }
                    }

                    // When the tree is loaded, the parsed nodes are replaced by the tree nodes
                    // that match them, which are marked checked, and parsed entries with no match
                    // are dropped; with no tree, the parsed nodes stay as they are.
                    if (multiSelectNodes!!.size > 0) {
                        if (!nodes.isNullOrEmpty()) {
                            val tempSelectNodes = ArrayList<Node>()
                            nodes!!.forEach { item ->
                                multiSelectNodes!!.forEach { selectNode ->
                                    if (equal(paramComponent!!, selectNode, item)) {
                                        item.isChecked = true
                                        tempSelectNodes.add(item)
                                    }
                                }
                            }
                            multiSelectNodes = tempSelectNodes
                        }
                    }
                    updateFirstPageMultiSelectText()
                } else {
                    // Single mode expects one JSON object; the first matching tree node replaces
                    // it so the selection points into the tree.
                    singleSelectNode =
                        TreeDataGenerator.createTreeNode(gson.fromJson(json, JsonObject::class.java))
                    if (singleSelectNode != null) {
                        if (!nodes.isNullOrEmpty()) {
                            for (item in nodes!!) {
                                if (equal(paramComponent!!, singleSelectNode!!, item)) {
                                    item.isChecked = true
                                    singleSelectNode = item
                                    break
                                }
                            }
                        }
                    }
                    updateFirstPageSingleSelectText()
                }
            } catch (e: Exception) {
                // Parse failures are only printed; any state already changed before the failure
                // stays changed.
                e.printStackTrace()
            }
        }

    }

    /**
     * 一般控件属性获取
     *     当前获取的控件属性
     * @return 获取到的值
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // Reads the display/read selections, so the result reflects the intermediateselectmode
        // filtering and is "" until a view has shown a selection.
        var paramComponent = propertyMixture?.component
        if (TextUtils.isEmpty(paramComponent)) {
            paramComponent = "value"
        }
        var value = ""
        if (multiselectable) {
            value = getMultiSelctValues(paramComponent!!, realMultiSelectNodes)
        } else {
            value = getSingleSelctValues(paramComponent!!, realSingleSelectNode)
        }
        return value
    }

    /**
     * Replaces the tree with script-supplied options and re-marks every node whose key or id
     * matches the current selection; the selection fields keep their own node objects rather than
     * the new ones.
     */
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        val options = convertOption(setterMixture, values)
        nodes = TreeDataGenerator.createTreeNode(options, datasource) as ArrayList<Node>
        // With no options, the view is given the empty tree and no re-marking happens.
        if (nodes!!.isEmpty()) {
            setPageAllNodes(nodes)
            return
        }
        if (multiselectable) {
            if (multiSelectNodes != null) {
                for (selectNode in multiSelectNodes!!) {
                    val key = selectNode.key
                    val id = selectNode.id
                    nodes!!.forEach {
                        if ((it.key == key) || (it.id == id)) {
                            it.isChecked = true
                        }
                    }
                }
            }
        } else {
            if (singleSelectNode != null) {
                val key = singleSelectNode!!.key
                val id = singleSelectNode!!.id
                nodes!!.forEach {
                    if ((it.key == key) || (it.id == id)) {
                        it.isChecked = true
                    }
                }
            }
        }
        setPageAllNodes(nodes)
    }


    /**
     * Returns the node unchanged; the mode is not used for single selection.
     */
    private fun getRealSingleResult(singleSelectNode: Node?, intermediateselectmode: String?): Node? {
        return singleSelectNode
    }


    //获取 属性的当前值，不考虑组件不存在情况
    private fun getSingleSelctValues(component: String, node: Node?): String {
        // value and fullvalue both give the node's JSON, limited to fields marked with Expose;
        // other components give that field's raw string, and a null node gives "".
        return if (node != null) {
            if ("value" == component) {
                gson.toJson(node)
            } else if ("fullvalue" == component) {
                gson.toJson(node)
            } else {
                getValueByComponent(component, node)
            }
        } else ""
    }

    //获取 属性的当前值，不考虑组件不存在情况
    private fun getMultiSelctValues(component: String, nodes: List<Node>?): String {
        // value and fullvalue give a JSON array of nodes; another component gives a JSON array of
        // that field, for example text over two nodes gives ["A","B"]; a null or empty list gives
        // "".
        return if (nodes != null && nodes.isNotEmpty()) {
            if ("value" == component) {
                gson.toJson(nodes)
            } else if ("fullvalue" == component) {
                gson.toJson(nodes)
            } else {
                getValueByComponent(component, nodes)
            }
        } else ""
    }

    //获取 属性的当前值，不考虑组件不存在情况
    private fun getValueByComponent(key: String, nodes: List<Node>): String {
        // Keeps the node order, one string per node, including "" for unknown keys; for example,
        // key "foo" over two nodes gives ["",""].
        val list = ArrayList<String>()
        nodes.forEach { node ->
            list.add(getNodeValueByKey(key, node))
        }
        return gson.toJson(list)
    }

    //获取 属性的当前值，不考虑组件不存在情况
    private fun getValueByComponent(key: String, node: Node): String {
        return getNodeValueByKey(key, node)
    }

    /**
     * Maps a component name to the matching node field; an unknown name gives "".
     */
    private fun getNodeValueByKey(key: String, item: Node): String {
        return when (key) {
            "idpath" -> {
                //获取到选中的结果path值
                item.idpath!!
            }
            "textpath" -> {
                item.textpath!!
            }
            "code" -> {
                item.code!!
            }
            "text" -> {
                //获取到选中的名称
                item.text!!
            }
            "key" -> {
                item.key!!
            }
            "id" -> {
                item.id!!
            }
            "parentid" -> {
                item.parentid!!
            }
            "type" -> {
                item.type!!
            }
            else -> ""
        }
    }


    /**
     * Fixed filter item type that this control reports to the filter layout.
     */
    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL


}
