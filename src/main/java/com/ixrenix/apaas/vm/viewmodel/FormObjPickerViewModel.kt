/*
 * Backs an object-picker form control: setModel copies the picker settings from a
 * FormObjPickerBean, and viewDidLoad connects the FormObjPickerView's submit, pull-refresh,
 * load-more and search callbacks to request methods. Each request builds an EventContext whose
 * params are objectmark, querytext, queryproperties and responseproperties, plus optional paging
 * and extra params, and runs it through formViewModelCallback.execEvent under the
 * objdatasourcefortable handler. Results arrive through updateRawValue, which uses the
 * isRequestSearch flag set by the latest request to fill either the main list or the search list.
 * Node objects are shared between the selection and both lists, so a checked flag set in one place
 * shows in the others. setModel must run before any method that reads objPickerBean, because that
 * field is lateinit.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.RawValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormObjPickerBean
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.FormObjPickerView
import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerDataConvert
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * The engine writes the selection through updateValue, reads it through fetchValue and pushes
 * data-source results through updateRawValue.
 */
class FormObjPickerViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol, ConstraintCheckProtocol,
    RawValueProtocol {

    /**
     * Assigned only in setModel; updateDataSource, updateSearchDataSource and createObjPickerNode
     * read it, so calling them before setModel throws.
     */
    private lateinit var objPickerBean: FormObjPickerBean
    private var multiSelectable = false
    /**
     * Used as the handlerID of all four request kinds, so they all go to one handler and differ
     * only by their params.
     */
    private var objdatasourcefortable: String = ""
    /**
     * Keys both the outgoing objectmark param and the entry in a result map that holds the row
     * list; a null mark in the bean becomes "".
     */
    private var objectMark: String = ""
    /**
     * The last search text; the search load-more listener sends it again so that later pages match
     * the first one.
     */
    private var queryText = ""
    private var queryProperties: String = ""
    private var searchQueryProperties: String = ""
    private var searchResponseProStr = ""
    private var responseProStr: String = ""
    /**
     * Only checked for emptiness here; an empty list makes both data-source update methods ignore
     * every result.
     */
    private var responseProperties: List<String> = ArrayList()
    private var propertyMap: Map<String, FormObjPickerBean.Property> = mutableMapOf()
    /**
     * When set, each request adds one more param, named after this getter, whose value is read
     * from page data.
     */
    private var extraparams: DataGetterBean? = null

    /**
     * Adds no copying of its own, so whatever the parent clone does is all that applies to this
     * class's lists and maps.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The cast throws if the model is null or is another ControlBean type.
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        objPickerBean = model as FormObjPickerBean
        multiSelectable = objPickerBean.multiselectable
        objdatasourcefortable = objPickerBean.objdatasourcefortable
        objectMark = objPickerBean.obj.mark ?: ""
        queryProperties = objPickerBean.queryProperties
        searchQueryProperties = objPickerBean.searchQueryProperties
        responseProStr = objPickerBean.getResponseProStr()
        responseProperties = objPickerBean.responseProperties
        searchResponseProStr = objPickerBean.getSearchResponseProStr()
        propertyMap = objPickerBean.propertyMap
        extraparams = objPickerBean.extraparams
    }

    /**
     * Builds the view with the current mode and selection mode; viewDidLoad sets readonly, title
     * and placeholder again and also adds required state and listeners.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        val view = FormObjPickerView(context, mode, 0, multiSelectable)
        view.setReadonly(isReadonly)
        view.setTitle(title)
        view.setPlaceholder(placeholder)
        return view
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // If the behavior is not a FormObjPickerView, no listeners are attached and the view gets
        // no data callbacks.
        val view = formViewBehavior as? FormObjPickerView ?: return
        view.viewObservable = this
        view.setReadonly(isReadonly)
        view.setTitle(title)
        view.setPlaceholder(placeholder)
        view.setRequired(isRequired)
        view.setNodeSubmitListener(object : NodeSubmitListener {
            override fun onSubmit(nodes: List<Node>?) {
                // The submitted nodes replace the whole selection; null counts as an empty
                // selection.
                selectNodes = nodes?.toMutableList() ?: arrayListOf()
                // associateBy keeps the last node for a repeated keyValue; for example, submitted
                // keys a, a, b give a list of 3 and a map of 2.
                selectNodeMap = selectNodes.associateBy { it.keyValue }.toMutableMap()
                // The view is redrawn before valueDidChange, so listeners of the change see the
                // refreshed state.
                view.refresh(FormViewData(selectNodes))
                // 通知选中变化
                valueDidChange()
            }
        })
        //刷新选中项
        view.refresh(FormViewData(selectNodes))
        //下拉刷新数据源
        view.setDSPullRefreshListener(object : OnPullRefreshListener {
            // Fetches only while the main list is empty; otherwise the refresh finishes at once
            // without a request.
            override fun onRefresh() {
                requestDataSource()
            }
        })
        //加载更多数据源
        view.setDSLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // With no further page, the spinner is ended here and no request is sent.
                if (!isCanLoadMore) {
                    behavior?.let { (it as? FormObjPickerView)?.setDsLoadMoreComplete() }
                    return
                }
                execLoadMoreData()
            }
        })
        //加载更多搜索数据源
        view.setSearchLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Same rule as the main list, but for search results.
                if (!isSearchCanLoadMore) {
                    behavior?.let { (it as? FormObjPickerView)?.setSearchLoadMoreComplete() }
                    return
                }
                // Uses the stored queryText, not a new value from the view.
                execSearchLoadMoreData(queryText)
            }
        })
        //筛选数据源回调
        view.setBizSearchListener(object : BizSearchRequestListener {
            // This parameter shadows the field; requestSearchDataSource stores it in the field.
            override fun searchRequest(queryText: String) {
                requestSearchDataSource(queryText)
            }
        })
    }

    /**
     * A null value becomes "", and the setter's component is passed down unchanged.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component ?: ""
        val valueStr = value?.toString() ?: ""
        updateValue(component, valueStr)
    }

    /**
     * The component chooses the output format in packUpValue.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    /**
     * Old nodes are unchecked before the clear because the same objects may still sit in the
     * data-source lists. A value that fails the JSON check leaves the selection empty.
     */
    private fun updateValue(component: String, value: String) {
        selectNodes.forEach {
            it.checked = false
        }
        selectNodes.clear()
        selectNodeMap.clear()
        // Multi-select expects an array; each element that is a JSON object becomes a checked
        // node. For example, [{"key":"a","text":"A"},{"key":"b","text":"B"}] gives two nodes, and
        // packKeyValue then returns ["a","b"].
        if (multiSelectable) {
            if (ObjPickerDataConvert.isParseJson(value)) {
                val jsonArray = gson.fromJson(value, JsonArray::class.java)
                jsonArray.forEach { json ->
                    val node = createObjPickerNode(json as? JsonObject)
                    if (node != null) {
                        node.checked = true
                        selectNodes.add(node)
                        selectNodeMap[node.keyValue] = node
                    }
                }
            }
        } else {
            // Single-select accepts either an array, where every object element is added, or one
            // object; for example, {"key":"k1","text":"T"} selects one node with key k1.
            if (ObjPickerDataConvert.isParseJson(value)) {
                if (value.startsWith("[") || value.endsWith("]")) {
                    val jsonArray = gson.fromJson(value, JsonArray::class.java)
                    jsonArray.forEach { json ->
                        val node = createObjPickerNode(json as? JsonObject)
                        if (node != null) {
                            selectNodes.add(node)
                            selectNodeMap[node.keyValue] = node
                        }
                    }
                } else {
                    val jsonObject = gson.fromJson(value, JsonObject::class.java)
                    val node = createObjPickerNode(jsonObject)
                    if (node != null) {
                        selectNodes.add(node)
                        selectNodeMap[node.keyValue] = node
                    }
                }
            }
        }

        (behavior as? FormObjPickerView)?.refresh(FormViewData(selectNodes))
    }

    /**
     * key, value, the empty string and any unknown component all give keys; text gives texts;
     * fullvalue gives whole objects.
     */
    private fun packUpValue(component: String): String {
        return when (component) {
            "key", "value", "" -> {
                packKeyValue()
            }
            "text" -> {
                packTextValue()
            }
            "fullvalue" -> {
                packFullValue()
            }
            else -> {
                packKeyValue()
            }
        }
    }

    /**
     * Empty selection gives "". Multi-select gives a JSON string array, and single-select gives
     * the first node's bare key with no quotes, even if more nodes are held.
     */
    private fun packKeyValue(): String {
        if (selectNodes.isEmpty()) {
            return ""
        }
        return if (multiSelectable) {
            val jsonArray = mutableListOf<String>()
            selectNodes.forEach { n ->
                jsonArray.add(n.keyValue)
            }
            gson.toJson(jsonArray)
        } else {
            selectNodes[0].keyValue
        }
    }

    /**
     * Same shape as packKeyValue, but it uses textValue.
     */
    private fun packTextValue(): String {
        if (selectNodes.isEmpty()) {
            return ""
        }
        return if (multiSelectable) {
            val jsonArray = mutableListOf<String>()
            selectNodes.forEach { n ->
                jsonArray.add(n.textValue)
            }
            gson.toJson(jsonArray)
        } else {
            selectNodes[0].textValue
        }
    }

    /**
     * Each node becomes an object with key, text and one member per extra property. An extra
     * property named key or text overwrites that member, because addProperty replaces an existing
     * member. Example: key a, text A, extra dept=D gives {"key":"a","text":"A","dept":"D"}.
     * Multi-select wraps the objects in an array; single-select uses only the first node.
     */
    private fun packFullValue(): String {
        if (selectNodes.isEmpty()) {
            return ""
        }
        return if (multiSelectable) {
            val jsonArray = JsonArray()
            selectNodes.forEach { n ->
                val jsonObject = JsonObject()
                jsonObject.addProperty("key", n.keyValue)
                jsonObject.addProperty("text", n.textValue)
                if (n.extraProperties.isNotEmpty()) {
                    n.extraProperties.forEach {
                        jsonObject.addProperty(it.name, it.value)
                    }
                }
                jsonArray.add(jsonObject)
            }
            jsonArray.toString()
        } else {
            val jsonObject = JsonObject()
            selectNodes[0].let { n ->
                jsonObject.addProperty("key", n.keyValue)
                jsonObject.addProperty("text", n.textValue)
                if (n.extraProperties.isNotEmpty()) {
                    n.extraProperties.forEach {
                        jsonObject.addProperty(it.name, it.value)
                    }
                }
            }
            jsonObject.toString()
        }
    }

    /**
     * With no view this does nothing; otherwise it shows the validation result and then marks the
     * layout dirty so the message's height is laid out.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        val view = behavior ?: return
        view.refreshViewAfterValidate(isLegal, msg)
        onViewHeightChange()
    }

    /**
     * Acts as a cache: a non-empty main list is kept and only the refresh is ended, so the list is
     * fetched again only after clearOptions empties it.
     */
    private fun requestDataSource() {
        if (dataSourceList.isNotEmpty()){
            (behavior as? FormObjPickerView)?.refreshDSComplete()
            return
        }
        // Set before sending so that updateRawValue routes the reply to the main list; the flag
        // follows the latest request sent, not the reply being received.
        isRequestSearch = false
        val map = hashMapOf<String, Any?>()
        map["objectmark"] = objectMark
        // An empty querytext asks for unfiltered rows, and no paging param is sent, so the reply
        // replaces the main list.
        map["querytext"] = ""
        map["queryproperties"] = queryProperties
        map["responseproperties"] = responseProStr
        // Each map entry becomes one MemoryVM param; HashMap gives no fixed order.
        val memoryVMs = map.keys.map { MemoryVM(it, map[it]) }

        val eventContext = EventContext()
        eventContext.handlerID = objdatasourcefortable
        eventContext.rawValueCtrlCode = code
        eventContext.addParams(memoryVMs)

        // The getter is evaluated against this context inside readVM, and the result must be a map
        // or null, since the cast throws otherwise. The entry under the getter's name is
        // serialized to JSON. For example, bizData {"dept":{"id":1}} with getter name dept sends
        // dept = {"id":1}; a missing entry, or a page data set of another type, sends "".
        extraparams?.let {  getter ->
            val extraMemoryVMs = ArrayList<MemoryVM>()
            var value = (formViewModelCallback?.pageDataVMSet as? PageDataVMSet)?.readVM {
                ValueFetcher.fetchGetterValue(null,it, GetterMixture(eventContext,getter)).bizData
            } as Map<String,Any?>?
            var extraValue: Any? = value?.get(getter.name)?.let { gson.toJson(it) } ?: ""
            extraMemoryVMs.add(MemoryVM(getter.name,extraValue))
            eventContext.addParams(extraMemoryVMs)
        }

        // Runs whatever the result, so the status and spinner are reset even when the event fails.
        formViewModelCallback?.execEvent(eventContext, object: EventCompletionCallback {
            override fun handler(result: Boolean) {
                refreshStatus = RefreshStatus.NONE
                (behavior as? FormObjPickerView)?.refreshDSComplete()
            }
        })
    }

    /**
     * Stores the text for later search pages and sends no paging param, so the reply replaces the
     * search list.
     */
    private fun requestSearchDataSource(queryText: String) {
        this.queryText = queryText
        isRequestSearch = true
        val map = hashMapOf<String, Any?>()
        map["objectmark"] = objectMark
        map["querytext"] = queryText
        map["queryproperties"] = searchQueryProperties
        map["responseproperties"] = searchResponseProStr
        val memoryVMs = map.keys.map { MemoryVM(it, map[it]) }

        val eventContext = EventContext()
        eventContext.handlerID = objdatasourcefortable
        eventContext.rawValueCtrlCode = code
        eventContext.addParams(memoryVMs)

        extraparams?.let {  getter ->
            val extraMemoryVMs = ArrayList<MemoryVM>()
            var value = (formViewModelCallback?.pageDataVMSet as? PageDataVMSet)?.readVM {
                ValueFetcher.fetchGetterValue(null,it, GetterMixture(eventContext,getter)).bizData
            } as Map<String,Any?>?
            var extraValue: Any? = value?.get(getter.name)?.let { gson.toJson(it) } ?: ""
            extraMemoryVMs.add(MemoryVM(getter.name,extraValue))
            eventContext.addParams(extraMemoryVMs)
        }

        formViewModelCallback?.execEvent(eventContext, object: EventCompletionCallback {
            override fun handler(result: Boolean) {
                // Only the search status and spinner are reset here; the main list state is left
                // alone.
                searchRefreshStatus = RefreshStatus.NONE
                (behavior as? FormObjPickerView)?.refreshSearchComplete()
            }
        })
    }

    /**
     * The flag is set before the guard, so a call that returns early still routes the next reply
     * to the main list.
     */
    private fun execLoadMoreData() {
        isRequestSearch = false
        // While a main request is marked in flight, a second load-more is dropped.
        if (refreshStatus == RefreshStatus.REFRESH || refreshStatus == RefreshStatus.LOADMORE) {
            return
        }
        refreshStatus = RefreshStatus.LOADMORE
        val map = hashMapOf<String, Any?>()
        map["objectmark"] = objectMark
        map["querytext"] = ""
        map["queryproperties"] = queryProperties
        map["responseproperties"] = responseProStr
        val eventContextList = mutableListOf<MemoryVM>()
        // map is used only for its side effect of filling the list.
        map.keys.map {
            eventContextList.add(
                MemoryVM(it, map[it])
            )
        }
        val paramMap = arrayListOf<MemoryVM>()
        // Asks for the page after the last one reported; for example, mIndex 0 and mSize 20
        // request page 1 of size 20, and the index in the reply then updates mIndex.
        val paramMapM = PagingModel(mIndex + 1, mSize).toHashMap()
        paramMap.add(MemoryVM(PagingModel.name, paramMapM))

        val eventContext = EventContext()
        eventContext.handlerID = objdatasourcefortable
        eventContext.rawValueCtrlCode = code
        eventContext.addParams(eventContextList)
        eventContext.addParams(paramMap)

        extraparams?.let {  getter ->
            val extraMemoryVMs = ArrayList<MemoryVM>()
            var value = (formViewModelCallback?.pageDataVMSet as? PageDataVMSet)?.readVM {
                ValueFetcher.fetchGetterValue(null,it, GetterMixture(eventContext,getter)).bizData
            } as Map<String,Any?>?
            var extraValue: Any? = value?.get(getter.name)?.let { gson.toJson(it) } ?: ""
            extraMemoryVMs.add(MemoryVM(getter.name,extraValue))
            eventContext.addParams(extraMemoryVMs)
        }

        formViewModelCallback?.execEvent(eventContext, object: EventCompletionCallback {
            override fun handler(result: Boolean) {
                refreshStatus = RefreshStatus.NONE
                (behavior as? FormObjPickerView)?.setDsLoadMoreComplete()
            }
        })
    }

    /**
     * Mirrors execLoadMoreData for search, using the stored text and mSearchIndex + 1.
     */
    private fun execSearchLoadMoreData(queryText: String) {
        isRequestSearch = true

        val map = hashMapOf<String, Any?>()
        map["objectmark"] = objectMark
        map["querytext"] = queryText
        map["queryproperties"] = searchQueryProperties
        map["responseproperties"] = searchResponseProStr
        val eventContextList = mutableListOf<MemoryVM>()
        map.keys.map {
            eventContextList.add(
                MemoryVM(it, map[it])
            )
        }
        val paramMap = arrayListOf<MemoryVM>()
        val paramMapM = PagingModel(mSearchIndex + 1, mSearchSize).toHashMap()
        paramMap.add(MemoryVM(PagingModel.name, paramMapM))
        
        val eventContext = EventContext()
        eventContext.handlerID = objdatasourcefortable
        eventContext.rawValueCtrlCode = code
        eventContext.addParams(eventContextList)
        eventContext.addParams(paramMap)

        extraparams?.let {  getter ->
            val extraMemoryVMs = ArrayList<MemoryVM>()
            var value = (formViewModelCallback?.pageDataVMSet as? PageDataVMSet)?.readVM {
                ValueFetcher.fetchGetterValue(null,it, GetterMixture(eventContext,getter)).bizData
            } as Map<String,Any?>?
            var extraValue: Any? = value?.get(getter.name)?.let { gson.toJson(it) } ?: ""
            extraMemoryVMs.add(MemoryVM(getter.name,extraValue))
            eventContext.addParams(extraMemoryVMs)
        }

        formViewModelCallback?.execEvent(eventContext, object: EventCompletionCallback {
            override fun handler(result: Boolean) {
                searchRefreshStatus = RefreshStatus.NONE
                (behavior as? FormObjPickerView)?.setSearchLoadMoreComplete()
            }
        })
    }

    /**
     * Page index taken from the last main reply; 0, or a reply with no paging info, means the list
     * was replaced.
     */
    private var mIndex = 0
    /**
     * Set from the size of the last main page and checked by the load-more listener before any
     * request is sent.
     */
    private var isCanLoadMore = false
    private var dataSourceList: MutableList<Node> = arrayListOf()
    /**
     * Indexes the main list by keyValue so that search results and parsed values can reuse the
     * same Node objects.
     */
    private var dataSourceNodeMap: MutableMap<String, Node> = mutableMapOf()
    private var selectNodes: MutableList<Node> = arrayListOf()
    /**
     * Indexed by keyValue; both data-source updates look here first, so selected nodes keep their
     * identity and checked state.
     */
    private var selectNodeMap: MutableMap<String, Node> = mutableMapOf()

    private var mSearchIndex = 0
    private var isSearchCanLoadMore = false
    private var searchDataSourceList: MutableList<Node> = arrayListOf()
    private var searchNodeMap: MutableMap<String, Node> = mutableMapOf()
    /**
     * Routing flag for updateRawValue; each of the four request methods sets it.
     */
    private var isRequestSearch = false

    private val gson = Gson()

    /**
     * Option updates from setters are ignored; rows come in only through updateRawValue.
     */
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
    }


    /**
     * Inside a FormFilterViewModel the parent's layout is marked dirty, otherwise this control's
     * own.
     */
    override fun onViewHeightChange() {
        val p = parentModel

        if (p is FormFilterViewModel) {
            p.markYogaDirty()
        }else {
            markYogaDirty()
        }
    }

    /**
     * After the update, the whole list, not just the new page, is pushed to the view.
     */
    override fun updateRawValue(values: Any?) {
        if (isRequestSearch) {
            updateSearchDataSource(values)
            (behavior as? FormObjPickerView)?.setSearchDataSource(searchDataSourceList)
        } else {
            updateDataSource(values)
            (behavior as? FormObjPickerView)?.setDataSource(dataSourceList)
        }
    }

    /**
     * Default page size; a reply without a size value also falls back to 20.
     */
    private var mSize = 20
    private var refreshStatus = RefreshStatus.NONE
    private var mSearchSize = 20
    private var searchRefreshStatus = RefreshStatus.NONE

    /**
     * Returns with no change when values is null or not a map, when it has no entry for
     * objectMark, or when responseProperties is empty.
     */
    private fun updateDataSource(values: Any?) {
        if (values == null) {
            return
        }
        var valuesMap = values as? Map<String, Any?> ?: return
        if (valuesMap[objectMark] == null || responseProperties.isEmpty()) {
            return
        }
        val pagingValue = valuesMap[PagingModel.name]
        val paginationInfo = (pagingValue as? Map<String, Any?>)
        if (paginationInfo != null) {
            // Index and size are read only as strings; numeric values fall back to 0 and 20, and a
            // non-numeric string makes toInt throw.
            mIndex = paginationInfo[PagingModel.Key_index]?.let { it as? String }?.toInt() ?: 0
            mSize = paginationInfo[PagingModel.Key_size]?.let { it as? String }?.toInt() ?: 20
        }
        // The first page replaces the list; for example, index "2" appends to it, while index "0"
        // or no paging entry clears it first.
        if (pagingValue == null || mIndex == 0) {
            dataSourceList.clear()
            dataSourceNodeMap.clear()
        }
        // An entry that is not a list leaves the list as cleared or as it was.
        if (valuesMap[objectMark] is List<*>) {
            val originData = (valuesMap[objectMark] as? List<Map<String, Any?>>) ?: ArrayList()
            isCanLoadMore = true
            // A short page ends paging; with mSize 20, 7 rows turn load-more off, while 20 rows
            // keep it on and the next load-more asks for the following page.
            if (originData.size < mSize) {
                (behavior as? FormObjPickerView)?.setDSNoMoreData(true)
                isCanLoadMore = false
            }
            if (originData.isEmpty()) {
                return
            }
            originData.forEach { valueMap ->
                val key = valueMap[objPickerBean.obj.key] as? String ?: ""
                val text = valueMap[objPickerBean.obj.text] as? String ?: ""
                // Reuses the selected node first, then the search node, so one object can appear
                // in the selection and in both lists.
                val node = when {
                    selectNodeMap.containsKey(key) -> {
                        selectNodeMap[key]!!
                    }
                    searchNodeMap.containsKey(key) -> {
                        searchNodeMap[key]!!
                    }else -> {
                        Node()
                    }
                }
                node.keyValue = key
                node.textValue = text
                // Extra properties are rebuilt for each row from the configured list; values
                // missing from the row become "".
                objPickerBean.obj.properties?.let {p ->
                    node.extraProperties.clear()
                    p.forEach {
                        val extra = ExtraProperty()
                        val originValue = valueMap[it.name] as? String ?: ""
                        extra.value = originValue
                        extra.title = it.title ?: ""
                        extra.name = it.name ?: ""
                        node.extraProperties.add(extra)
                    }
                }
                // Only sets checked; a node that is no longer selected keeps whatever flag it had.
                if (selectNodeMap.containsKey(node.keyValue)) {
                    node.checked = true
                }
                // A key already in the list is appended again as a new Node, and the map then
                // points to the newest one.
                dataSourceList.add(node)
                dataSourceNodeMap[node.keyValue] = node
            }
        }
    }

    /**
     * Mirrors updateDataSource for the search list, with its own index, size and load-more flag,
     * and reuses main-list nodes instead of search nodes.
     */
    private fun updateSearchDataSource(values: Any?) {
        if (values == null) {
            return
        }
        var valuesMap = values as? Map<String, Any?> ?: return
        if (valuesMap[objectMark] == null || responseProperties.isEmpty()) {
            return
        }
        val pagingValue = valuesMap[PagingModel.name]
        val paginationInfo = (pagingValue as? Map<String, Any?>)
        if (paginationInfo != null) {
            // Same string-only parsing and 0 or 20 fallbacks as for the main list.
            mSearchIndex = paginationInfo[PagingModel.Key_index]?.let { it as? String }?.toInt() ?: 0
            mSearchSize = paginationInfo[PagingModel.Key_size]?.let { it as? String }?.toInt() ?: 20
        }
        if (pagingValue == null || mSearchIndex == 0) {
            searchDataSourceList.clear()
            searchNodeMap.clear()
        }
        if (valuesMap[objectMark] is List<*>) {
            val originData = (valuesMap[objectMark] as? List<Map<String, Any?>>) ?: ArrayList()
            isSearchCanLoadMore = true
            if (originData.size < mSearchSize) {
                (behavior as? FormObjPickerView)?.setSearchNoMoreData(true)
                isSearchCanLoadMore = false
            }
            if (originData.isEmpty()) {
                return
            }
            originData.forEach { valueMap ->
                val key = valueMap[objPickerBean.obj.key] as? String ?: ""
                val text = valueMap[objPickerBean.obj.text] as? String ?: ""
                val node = when {
                    selectNodeMap.containsKey(key) -> {
                        selectNodeMap[key]!!
                    }
                    dataSourceNodeMap.containsKey(key) -> {
                        dataSourceNodeMap[key]!!
                    }else -> {
                        Node()
                    }
                }
                node.keyValue = key
                node.textValue = text
                objPickerBean.obj.properties?.let {p ->
                    node.extraProperties.clear()
                    p.forEach {
                        val extra = ExtraProperty()
                        val originValue = valueMap[it.name] as? String ?: ""
                        extra.value = originValue
                        extra.title = it.title ?: ""
                        extra.name = it.name ?: ""
                        node.extraProperties.add(extra)
                    }
                }
                if (selectNodeMap.containsKey(node.keyValue)) {
                    node.checked = true
                }
                searchDataSourceList.add(node)
                searchNodeMap[node.keyValue] = node
            }
        }
    }

    /**
     * Returns null for null input. Key and text come from the key and text members, or "" when
     * they are missing, and a member that is a JSON object or array makes asString throw.
     */
    private fun createObjPickerNode(data: JsonObject?): Node? {
        if (data == null) {
            return null
        }
        val key = if (data.has("key")) data["key"].asString else ""
        val text = if (data.has("text")) data["text"].asString else ""
        val node = when {
            // Only the main list is checked; for example, a value with key a that is already
            // loaded reuses that Node, so the check set in updateValue shows in the list and keeps
            // its existing extra properties.
            dataSourceNodeMap.containsKey(key) -> {
                dataSourceNodeMap[key]!!
            } else -> {
                // A new node takes each configured extra property from the same-named member of
                // the JSON, with an empty title.
                val newNode = Node()
                objPickerBean.obj.properties?.let {p ->
                    newNode.extraProperties.clear()
                    p.forEach {
                        var name = it.name ?: ""
                        val extra = ExtraProperty()
                        var originValue = ""
                        if (name.isNotEmpty()) {
                            if (data.has(name)) {
                                originValue = data[name].asString
                            }
                        }
                        extra.value = originValue
                        extra.title = ""
                        extra.name = name
                        newNode.extraProperties.add(extra)
                    }
                }
                newNode
            }
        }
        node.keyValue = key
        node.textValue = text
        return node
    }

    /**
     * Resets only the main list and its paging; the search list and the selection stay. Because
     * the list is now empty, the next pull-refresh sends a request again.
     */
    override fun clearOptions() {
        dataSourceList.clear()
        dataSourceNodeMap.clear()
        mIndex = 0
        refreshStatus = RefreshStatus.NONE
        (behavior as? FormObjPickerView)?.setDataSource(dataSourceList)
    }

    /**
     * Constraints are checked whenever the value changes.
     */
    override fun constraintCheckOccasion(): ConstraintCheckOccasion = ConstraintCheckOccasion.VALUE_CHANGE

    /**
     * NONE means no main request is marked in flight; load-more sets LOADMORE until its completion
     * callback runs.
     */
    private enum class RefreshStatus {
        NONE,
        REFRESH,
        LOADMORE
    }
}
