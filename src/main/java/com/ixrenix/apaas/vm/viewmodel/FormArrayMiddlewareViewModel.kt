/*
 * Base view model for form array controls that keep a list of row view models and answer value
 * queries, search filtering and picker option loading for those rows. rowVMs holds every row,
 * showingRowVMs holds the rows that passed the last searchCache, and focusIndexPath.row indexes
 * showingRowVMs whenever the two lists differ in size. For picker option loading,
 * shouldRequestOption records each row's input-parameter string and either serves cached options
 * or lets one request through per control and parameter string, with a 30-second pending window
 * kept by PickerOptionContainer. acceptInnerCtrl then caches the returned options and pushes them
 * to every row whose recorded string matches. The top-level helpers detach and destroy a row's sub
 * view models before removing the row from its list.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.text.TextUtils
import android.util.Log
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheSearchProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet

abstract class FormArrayMiddlewareViewModel: FormControlViewModel(), ArrayControlFCProtocol, ArrayRowControlFCProtocol, ArrayControlProtocol, CacheSearchProtocol, ConstraintCheckProtocol {
    companion object {
        private val TAG = FormArrayMiddlewareViewModel::class.java.simpleName

        /**
         * User-info key on an EventContext that carries a row identifier; its presence is what
         * marks an option request as coming from a row.
         */
        const val ARRAY_ROW_IDENTIFIER_KEY = "ARRAY_ROW_IDENTIFIER_KEY"
        /**
         * Carries the combined input-parameter string from shouldRequestOption to acceptInnerCtrl
         * through the same event context, so the reply can be matched to the rows that asked.
         */
        private const val ARRAY_ROW_INPUT_PARAM_KEY = "ARRAY_ROW_INPUT_PARAM_KEY"
    }

    /**
     * Set to true by updateValue and insertRows; nothing in this class sets it back to false.
     */
    protected var isUpdateValue: Boolean = false
    @JvmField
    var rowClass: Class<out Any> = ArrayContainerRowVM::class.java
    @JvmField
    var rowVMs = mutableListOf<ArrayContainerRowVM>()
    @JvmField
    var showingRowVMs = mutableListOf<ArrayContainerRowVM>()
    @JvmField
    var focusIndexPath: FormIndexPath = FormIndexPath()

    /**
     * One cache shared by all rows, so rows with the same control code and parameters reuse a
     * single request.
     */
    private val pickerOption: PickerOptionContainer = PickerOptionContainer()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun release() {
        super.release()
        // Rows are released after the container's own release.
        rowVMs.forEach { it.release() }
    }

    override fun isResponsible(ctrlCode: String, context: EventContext): Boolean {
        // Only the control code decides; the context argument is not read.
        return model.findModelWithCode(ctrlCode) != null
    }

    /**
     * True lets the caller send the option request, false means options were served from cache or
     * a matching request is still pending. Events without a row identifier, rows that cannot be
     * found and controls outside this model always return true.
     */
    override fun shouldRequestOption(setterMixture: SetterMixture, inputParam: Map<String, Any?>): Boolean {
        when(setterMixture.eventContext?.getUserInfoWithKey(ARRAY_ROW_IDENTIFIER_KEY) != null) {
            true -> {
                val inputParamStr = combineInputParams(inputParam)
                if (isResponsible(setterMixture.ctrlCode, setterMixture.eventContext!!)) {
                    val rowVm = getRowVMByIdentifier(setterMixture.eventContext!!.userInfo[ARRAY_ROW_IDENTIFIER_KEY] as String?)
                    if (rowVm == null) {
                        return true
                    }

                    //记住行vm对应的下拉控件传参信息
                    rowVm.pickerControlLoadParamsMap[setterMixture.ctrlCode] = inputParamStr
                    val options = pickerOption.getOptions(setterMixture.ctrlCode, inputParamStr)
                    //在选择器选项加载器中，使用缓存数据
                    val pickerVM = rowVm.firstVMByCode(setterMixture.ctrlCode)

                    if (null != options && pickerVM is PickerProtocol){
                        pickerVM.updateOption2(setterMixture, UpdateValue(options))
                        Log.d(TAG, "${inputParamStr}使用缓存数据设置")
                        return false
                    } else {
                        // Stored on the event so that acceptInnerCtrl receives the same key when
                        // the response arrives.
                        setterMixture.eventContext!!.appendUserInfo(ARRAY_ROW_INPUT_PARAM_KEY, inputParamStr)
                        // Example: the first call for control "city" with string "A1" marks the
                        // pair and returns true; another row asking within 30 seconds gets false
                        // and waits for acceptInnerCtrl to fill it in; after 30 seconds with no
                        // reply a new request is allowed.
                        return if (pickerOption.canStartRequest(setterMixture.ctrlCode, inputParamStr)) {
                            Log.d(TAG, "${inputParamStr}允许请求")
                            pickerOption.markRequest(setterMixture.ctrlCode, inputParamStr)
                            true
                        } else {
                            Log.d(TAG, "${inputParamStr}——————————请求已发起，等待")
                            false
                        }
                    }
                } else {
                    return true
                }
            }
            else -> {
                return true
            }
        }
    }

    override fun acceptInnerCtrl(ctrlCode: String, os: SetterMixture, values: Map<String, Any?>): Boolean {
        // Present only when shouldRequestOption took the row path, so a reply to a request that
        // did not come from a row falls through to false.
        val inputParamStr = os.eventContext!!.getUserInfoWithKey(ARRAY_ROW_INPUT_PARAM_KEY)
        if (isResponsible(ctrlCode, os.eventContext!!) && inputParamStr != null){
            pickerOption.setOption(ctrlCode, inputParamStr as String, values)
            // Fan-out: for example, three rows that recorded "A1" for "city" all receive the same
            // options, while a row that recorded "B2" is left unchanged.
            rowVMs.forEach {
                val rowVmPickerParam = it.pickerControlLoadParamsMap[ctrlCode]
                if (rowVmPickerParam != null && rowVmPickerParam == inputParamStr) {
                    val vm = it.firstVMByCode(ctrlCode)
                    if (vm is PickerProtocol) {
                        vm.updateOption2(os, UpdateValue(values))
                    }
                }
            }
            return true
        }

        return false
    }

    override fun fetchVMs(context: GetterMixture?): List<List<FormViewModel>> {
        // A null context is treated as scope ALL, but filterVMByProperty then returns an empty
        // list for each row.
        val scope = context?.scope?:GetterMixture.ScopeType.ALL
        val rst = mutableListOf<List<FormViewModel>>()

        when(scope) {
            GetterMixture.ScopeType.FOCUSED -> {
                var containerRowVm: ArrayContainerRowVM? = null
                // With 5 rows of which 2 are showing, focus row 1 reads showingRowVMs[1], while
                // focus row 3 falls through to rowVMs[3]; when no filter is active the sizes match
                // and rowVMs is used.
                if (showingRowVMs.size != rowVMs.size && showingRowVMs.size > focusIndexPath.row) {
                    containerRowVm = showingRowVMs[focusIndexPath.row]
                } else if (rowVMs.size > focusIndexPath.row) {
                    containerRowVm = rowVMs[focusIndexPath.row]
                }

                if (containerRowVm != null) {
                    rst.add(filterVMByProperty(context, containerRowVm))
                }
            }

            GetterMixture.ScopeType.MODIFIED -> {
                rowVMs.forEach {
                    if (it.isModifiedRow()) {
                        rst.add(filterVMByProperty(context, it))
                    }
                }
            }
            else -> {
                rowVMs.forEach {
                    rst.add(filterVMByProperty(context, it))
                }
            }
        }

        return rst
    }

    /**
     * Builds the result in the order of the requested properties, taking the first sub view model
     * whose code equals each ctrlCode; properties with no match add nothing.
     */
    private fun filterVMByProperty(context: GetterMixture?, rowVM: ArrayContainerRowVM): List<FormViewModel> {
        if (context == null || context.properties.isEmpty() || rowVM.subVMs.isEmpty()) {
            return emptyList()
        }

        val list = mutableListOf<FormViewModel>()
        for (propertyMixture in context.properties) {
            for (subVM in rowVM.subVMs) {
                if (TextUtils.equals(propertyMixture.ctrlCode, subVM.code)) {
                    list.add(subVM)
                    break
                }
            }
        }
        return list
    }

    /**
     * Collects per-row FetchedValues for the scope, then shapes them. SINGLE puts the first row's
     * bizData under keyName, or an empty map if there are no rows. LIST puts every row's bizData,
     * as a list, under keyName and merges all file infos.
     */
    override fun fetchValue(context: GetterMixture?): FetchedValue {
        val scope = context?.scope?:GetterMixture.ScopeType.ALL
        val dataType = context?.dataType?:GetterMixture.DataType.LIST
        val propertyArray = context?.properties?: mutableListOf()
        val keyName = context?.keyName?:""
        // Any scope not listed here, and a null context, read all rows.
        val list = when(scope) {
            GetterMixture.ScopeType.FOCUSED -> {
                getFocusItemValue(propertyArray)
            }
            GetterMixture.ScopeType.MODIFIED -> {
                getModifyValue(propertyArray)
            }
            GetterMixture.ScopeType.CHECKED -> {
                getCheckedValue(propertyArray)
            }
            GetterMixture.ScopeType.ALL -> {
                getAllValue(propertyArray)
            }
            else -> {
                getAllValue(propertyArray)
            }
        }

        if (dataType == GetterMixture.DataType.SINGLE) {
            val dicBizData = mutableMapOf<String, Any?>()
            if (list.isNotEmpty())
                dicBizData.putAll(list[0].bizData)
            val dic = mutableMapOf<String, Any?>()
            dic[keyName] = dicBizData

            return FetchedValue(dic, list.firstOrNull()?.fileInfo)
        } else {
            val value = FetchedValue()
            val listBizData = mutableListOf<Any?>()
            list.forEach { fetchedValue ->
                listBizData.add(fetchedValue.bizData)
                value.appendFileInfos(fetchedValue.fileInfo)
            }
            // Example: two rows with keyName "items" give {"items": [row0 bizData, row1 bizData]}.
            value.appendBizData(mutableMapOf<String, Any?>().apply { put(keyName, listBizData) })

            return value
        }
    }

    override fun updateValue(
        ns: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
        //用于区分值设置
        isUpdateValue = true
    }

    override fun getTotalRowVMs() = rowVMs

    override fun getCurrentRowVMs() = showingRowVMs

    override fun getFocusFormIndexPath() = focusIndexPath

    override fun insertRows(
        modelValue: Array<out Map<*, *>>?,
        atIndex: Map<*, *>?,
        completeCallback: FCArrayControlValueSetter?
    ): Boolean {
        isUpdateValue = true
        // Names the ArrayControlFCProtocol supertype explicitly for the default insertRows, after
        // setting the flag.
        return super<ArrayControlFCProtocol>.insertRows(modelValue, atIndex, completeCallback)
    }

    private fun getFocusItemValue(propertyMixture: List<GetterPropertyMixture>): MutableList<FetchedValue> {
        val list = mutableListOf<FetchedValue>()

        // While a search filter is active the focus row indexes showingRowVMs, as in fetchVMs.
        val rows = if (showingRowVMs.size != rowVMs.size) showingRowVMs else rowVMs
        // A focus row past the chosen list yields an empty result rather than an exception.
        if (focusIndexPath.row >= rows.size) return list

        rows[focusIndexPath.row].apply {
            val fetchedValue = fetchValue2(propertyMixture)
            list.add(fetchedValue)
        }

        return list
    }

    /**
     * Adds at most one value per row. The inner loop repeats the isModifiedRow test, and break
     * stops it at the first changed control.
     */
    private fun getModifyValue(propertyMixture: List<GetterPropertyMixture>): MutableList<FetchedValue> {
        val list = mutableListOf<FetchedValue>()

        rowVMs.forEach {
            if (it.isModifiedRow()) {
                for (vm in it.rowVMs) {
                    if (vm is FormControlViewModel && !vm.isSameAsOriginValue()) {
                        val fetchedValue = it.fetchValue2(propertyMixture)
                        list.add(fetchedValue)
                        break
                    }
                }
            }
        }

        return list
    }

    /**
     * Row order is kept, and rows without isChecked are skipped.
     */
    private fun getCheckedValue(propertyMixture: List<GetterPropertyMixture>): MutableList<FetchedValue> {
        val list = mutableListOf<FetchedValue>()

        rowVMs.forEach {
            if (it.isChecked) {
                val fetchedValue = it.fetchValue2(propertyMixture)
                list.add(fetchedValue)
            }
        }

        return list
    }
    private fun getAllValue(propertyMixture: List<GetterPropertyMixture>): MutableList<FetchedValue> {
        val list = mutableListOf<FetchedValue>()

        rowVMs.forEach {
            val fetchedValue = it.fetchValue2(propertyMixture)
            list.add(fetchedValue)
        }

        return list
    }

    /**
     * keyPath has the form "rowIndex;ctrlCode". For example, "2;name" forwards info to the "name"
     * view model in rowVMs[2]. A null info throws here.
     */
    override fun setCacheValue(info: CacheValueInfo?) {
        val keyPath = info!!.keyPath
        val p = keyPath.split(";")
        if (p.size != 2) return
        // Int.MAX_VALUE is passed as the fallback, and the bound check below rejects it, so an
        // unreadable index does nothing.
        val rowIndex = SafeParser.safeToInt(p[0], Int.MAX_VALUE);val ctrlCode = p[1]

        if (rowVMs.isNotEmpty() && rowIndex < rowVMs.size) {
            val targetVM = rowVMs[rowIndex].rowVM.findViewModelByCode(ctrlCode)
            targetVM?.setCacheValue(info)
        }
    }

    /**
     * The outer list is combined with AND and each inner list with OR through orCondition. A row
     * is shown only if every inner list has at least one matching field, and an empty outer list
     * shows all rows.
     */
    override fun searchCache(properties: List<MutableList<CacheConditionProperty>>) {
        showingRowVMs.clear()
        if (properties.isNotEmpty()) {
            rowVMs.forEach {
                var isCompleteCache = true
                for (cacheProperties in properties) {
                    val orResult = orCondition(cacheProperties, it)
                    if (!orResult) {
                        isCompleteCache = false
                        break
                    }
                }

                if (isCompleteCache) {
                    showingRowVMs.add(it)
                }
            }
        } else {
            showingRowVMs.addAll(rowVMs)
        }
    }

    /**
     * Walks the fields in order, keeping rst as the running result. Once a field matches, rst
     * stays true through later non-matching fields, because each skip also needs rst to be false.
     * A field with an empty comparison sets rst back to false, so for [matching a, b without
     * comparison] the result is false.
     */
    private fun orCondition(fields: MutableList<CacheConditionProperty>, rowVM: ArrayContainerRowVM): Boolean {
        var rst = false
        fields.forEach forEach@{
            //__ismodified：行内任一控件的值与原始值不同，即视为已修改
            if ("__ismodified" == it.name) {
                val subVMs = rowVM.subVMs
                // A row with no sub view models cannot match "__ismodified", and the result so far
                // is left unchanged.
                if (subVMs == null || subVMs.size <= 0) {
                    return@forEach
                }
                var rstModify = false
                for (subVM in subVMs) {
                    if (subVM is FormControlViewModel) {
                        rstModify = !subVM.isSameAsOriginValue()
                        if (rstModify) {
                            break
                        }
                    }
                }
                if (!rstModify && !rst) {
                    return@forEach
                }
            } else {
                //未设置比较方式时，结果重置为不满足
                if (TextUtils.isEmpty(it.comparison)) {
                    rst = false
                    return@forEach
                }
                // A null result means no sub view model matched this name, value and comparison.
                val result = rowVM.firstMemoryVMByNameAndValue(it.name, it.value, it.comparison)
                if (result == null && !rst) {
                    return@forEach
                }
            }

            rst = true
        }

        return rst
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {

    }

    protected override fun execEvent2(event: EventTriggerBean?, params: List<DataVM>?, userInfo: Map<String, Any?>?, onComplete: EventCompletionCallback? ) {
        // Returns without doing anything when there is no callback, or when the trigger or handler
        // is empty.
        formViewModelCallback ?: return

        if (TextUtils.isEmpty(event?.trigger) || TextUtils.isEmpty(event?.handler)) return

        // The context bundles the event, the caller's user info and the parameters before being
        // handed to the callback.
        val eventContext = EventContext(event)
        eventContext.setUserInfo(userInfo)
        eventContext.addParams(params)

        formViewModelCallback?.execEvent(eventContext, onComplete)
    }

    /**
     * Builds a rowClass instance, fills it from properties and valuesDic, then binds it to this
     * container through a callback keyed by its identifier. Any reflection, cast or update failure
     * is printed and gives null.
     */
    fun createRowVM(containerVM: FormViewModel?, valuesDic: Map<String, Any?>?, properties: List<SetterPropertyMixture>?): ArrayContainerRowVM? {

        try {
            val rowVMConstructor = rowClass.getDeclaredConstructor(FormViewModel::class.java)
            rowVMConstructor.isAccessible = true
            val  rowVM = rowVMConstructor.newInstance(containerVM)

            (rowVM as ArrayContainerRowVM).updateValues2(properties, valuesDic)
            val identifier = rowVM.identifier
            rowVM.resetCallback(ArrayControlCallbackImp(identifier, this))
            return rowVM
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Same as the other createRowVM, but passes the associated view models to the two-argument
     * constructor.
     */
    fun createRowVM(containerVM: FormViewModel?, associationFormViewModels: List<FormViewModel>?, valuesDic: Map<String, Any?>?, properties: List<SetterPropertyMixture>?): ArrayContainerRowVM? {

        try {
            val rowVMConstructor = rowClass.getDeclaredConstructor(FormViewModel::class.java, List::class.java)
            rowVMConstructor.isAccessible = true
            val  rowVM = rowVMConstructor.newInstance(containerVM, associationFormViewModels)

            (rowVM as ArrayContainerRowVM).updateValues2(properties, valuesDic)
            val identifier = rowVM.identifier
            rowVM.resetCallback(ArrayControlCallbackImp(identifier, this))
            return rowVM
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Linear search of all rows, ignoring the search filter; the first row with an equal
     * identifier wins.
     */
    internal fun getRowVMByIdentifier(identifier: String?): ArrayContainerRowVM? {
        rowVMs.forEach {
            if (it.identifier == identifier) {
                return it
            }
        }
        return null
    }

    /**
     * Concatenates the values in the map's key order, without keys or separators, and null values
     * add nothing. For example, {p: "1", q: null} gives "1". An empty result becomes
     * "__EMPTY_PARAM_KEY", so the cache key is never empty.
     */
    private fun combineInputParams(inputParam: Map<String, Any?>?): String {
        val builder = StringBuilder()
        inputParam?.keys?.forEach {
            val param = inputParam[it]
            builder.append((param?.toString() ?: ""))
        }
        if (TextUtils.isEmpty(builder)) {
            builder.append("__EMPTY_PARAM_KEY")
        }
        return builder.toString()
    }


    /**
     * optionsMap maps ctrlCode, then parameter string, to loaded options. requestTimeMap maps
     * "ctrlCode_parameters" to the time its pending request was first marked.
     */
    class PickerOptionContainer {
        private val optionsMap = HashMap<String, MutableMap<String, Map<String, Any?>>>()
        private val requestTimeMap = HashMap<String, Long>()

        fun getOptions(ctrlCode: String?, inputParamsString: String?): Map<String, Any?>? {
            return if (optionsMap.containsKey(ctrlCode)) {
                optionsMap[ctrlCode]!![inputParamsString]
            } else {
                null
            }
        }

        /**
         * A null value only creates the per-control map. A non-null value is cached and clears the
         * pending mark, so later calls use the cache.
         */
        fun setOption(ctrlCode: String, inputParamsString: String, value: Map<String, Any?>?) {
            if (!optionsMap.containsKey(ctrlCode)) {
                optionsMap[ctrlCode] = HashMap()
            }
            if (value != null) {
                optionsMap[ctrlCode]!![inputParamsString] = value
                val key = generateRequestKey(ctrlCode, inputParamsString)
                requestTimeMap.remove(key)
            }
        }

        fun markRequest(ctrlCode: String, inputParamsString: String) {
            val key = generateRequestKey(ctrlCode, inputParamsString)
            // Keeps the first mark, so repeated calls do not extend the 30-second window.
            if (!requestTimeMap.containsKey(key)) {
                requestTimeMap[key] = System.currentTimeMillis()
            }
        }

        private fun generateRequestKey(ctrlCode: String, inputParamsString: String): String {
            return "${ctrlCode}_${inputParamsString}"
        }

        /**
         * Cached options always block a new request. Otherwise a request is allowed when none is
         * marked, or when more than 30 000 ms have passed since the mark, for example at 31 s but
         * not at 29 s.
         */
        fun canStartRequest(ctrlCode: String, inputParamsString: String): Boolean {
            if (getOptions(ctrlCode, inputParamsString) != null) return false

            val key = "${ctrlCode}_${inputParamsString}"
            val time = requestTimeMap[key]

            return if (time == null) true else (System.currentTimeMillis() - time > 30 * 1000)
        }
    }
}

/**
 * True as soon as any FormControlViewModel in the row differs from its original value; a row with
 * no such view models counts as unmodified.
 */
fun ArrayContainerRowVM.isModifiedRow(): Boolean {
    var isModifiedRow = false

    for (model in this.rowVMs) {
        if (model !is FormControlViewModel) continue

        isModifiedRow = !model.isSameAsOriginValue()
        if (isModifiedRow) break
    }

    return isModifiedRow
}

/**
 * Each sub view model's behavior is cleared and onDestroy is called before the list is emptied.
 */
fun MutableList<ArrayContainerRowVM>.clearRowVMs() {
    this.forEach {
        it.rowVMs.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }

    this.clear()
}

/**
 * Returns without change when safeGet finds no row at position; otherwise the row's sub view
 * models are detached and destroyed before the row is removed.
 */
fun MutableList<ArrayContainerRowVM>.removeRowVM(position: Int) {
    val rowVM = safeGet(position)
    if (rowVM == null) {
        return
    }

    rowVM.rowVMs.forEach {
        it.behavior = null
        it.onDestroy()
    }

    this.removeAt(position)
}

/**
 * Destroys the sub view models of every target row, then removes those rows from this list;
 * targets not in the list are still destroyed.
 */
fun MutableList<ArrayContainerRowVM>.removeAllRowVM(target: List<ArrayContainerRowVM>) {
    target.forEach {
        it?.rowVMs?.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }

    this.removeAll(target)
}

/** The row helpers above, in the call form the array controls use (the list first). */
@JvmName("clearRowVMsOf")
fun clearRowVMs(rows: MutableList<ArrayContainerRowVM>) = rows.clearRowVMs()

@JvmName("removeRowVMOf")
fun removeRowVM(rows: MutableList<ArrayContainerRowVM>, position: Int) = rows.removeRowVM(position)

@JvmName("removeAllRowVMOf")
fun removeAllRowVM(rows: MutableList<ArrayContainerRowVM>, target: List<ArrayContainerRowVM>) = rows.removeAllRowVM(target)
