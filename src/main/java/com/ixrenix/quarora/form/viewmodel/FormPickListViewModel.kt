/*
 * Backs a pick-list form control by keeping a list of candidate options and the current selection.
 * It turns incoming values of several shapes into a selection, and turns the selection back into a
 * string for a requested component. Values arrive through setModel, updateValue and updateOption2
 * and are matched against pickOptions. A value that cannot be matched yet stays in tempOptionValue
 * and tempOptionComponent, and is retried when the candidates change. The view is built in
 * initView and bound in viewDidLoad, and fetchValue reads the selection back through packUpValue.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.quarora.form.model.FormPickListBean
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.picklist.view.FormPickListView

/**
 * All matching helpers read pickOptions, and several use !! on it, so they rely on their callers
 * having returned early when it is null.
 */
class FormPickListViewModel(
) : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    PickerProtocol {

    /***
     * 选择项
     */
    private var selectOptions: MutableList<PickListOptionValue>? = null
    /***
     * 值候选项
     */
    private var pickOptions: MutableList<PickListOptionValue>? = null
    /***
     * 临时选项值
     */
    private var tempOptionValue: String? = null
    /***
     * 临时选项的component
     */
    private var tempOptionComponent: String = "value"

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Candidates are loaded first so that both the default selection and the value match below can
     * see them. A non-blank bean value then replaces the defaults through updateViewData, which
     * keeps the value pending if nothing matches. The cast throws if the model is not a
     * FormPickListBean.
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        val pickListBean = model as FormPickListBean
        this.pickOptions = pickListBean.optionsValue
        this.selectOptions = getDefaultPickListOptions()
        if (!pickListBean.value.isNullOrBlank()) {
            updateViewData("value", pickListModel.value)
        }
    }

    /**
     * The model is cast again on every read, so this throws just as setModel does when the model
     * is of another type.
     */
    private val pickListModel: FormPickListBean
        get() = model as FormPickListBean


    /**
     * Builds a fresh view from the model's title, flags and multi-select settings; the options and
     * the selection are not passed here but pushed later in viewDidLoad.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return FormPickListView.PickListBuilder()
            .setContext(context)
            .setTitle(title)
            .setRequired(isRequired)
            .setReadOnly(isReadonly)
            .setMultiSelectAble(pickListModel.multiSelectAble)
            .setFilterTitle(pickListModel.filterTitle)
            .setUiMode(mode)
            .setViewStyle(viewStyle)
            .setPlaceholder(placeholder)
            .create()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // A builder is applied to the given view to set the same properties again. The cast throws
        // if that view is not a FormPickListView.
        FormPickListView.PickListBuilder()
            .setTitle(title)
            .setRequired(isRequired)
            .setReadOnly(isReadonly)
            .setMultiSelectAble(pickListModel.multiSelectAble)
            .setFilterTitle(pickListModel.filterTitle)
            .setUiMode(mode)
            .setViewStyle(viewStyle)
            .setPlaceholder(placeholder)
            .viewReuse(formViewBehavior as FormPickListView)
            .apply {
                setViewObservable(this@FormPickListViewModel)
                // Candidates and a selection set before any view existed, by setModel or
                // updateOption2, reach the view only here.
                pickOptions?.let { setPickListOptionValue(it) }
                behavior?.refresh(FormViewData(selectOptions))
                setCallBack(object : FormPickListView.PickListSelectCallBack {
                    override fun onPickListSelectDidChange(selectOptions: MutableList<PickListOptionValue>) {
                        // A user pick replaces the whole selection and drops any pending raw
                        // value, so packUpValue then reads the picked options rather than an old
                        // unmatched input.
                        valueWillChange()
                        this@FormPickListViewModel.selectOptions = selectOptions
                        tempOptionValue = null
                        tempOptionComponent = "value"
                        valueDidChange()
                    }
                })
            }
    }

    override fun viewWillDisplay() {
        // execOnLoad2 runs only while isViewDisplay is false.
        if (isViewDisplay) return
        execOnLoad2()
    }


    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A missing mixture or component makes the value count as a key, and any value is
        // stringified, so the number 3 matches the key "3".
        val component = propertyMixture?.component ?: "value"
        updateViewData(component, value?.toString())
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // Without a component the full form is returned, e.g. [{"key":"3","text":"C"}] for a
        // single selection.
        val component = propertyMixture?.component ?: "fullvalue"
        return packUpValue(component)
    }

    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        val fields = setterMixture?.properties
        // The converted rows become the new candidate list, and the setter's properties tell
        // setViewData which row fields hold the key, the text and the selected flag.
        val input = convertOption(setterMixture, values)
        setViewData(fields, input)
    }

    /**
     * The validation result and its message go straight to the view, and nothing is shown while
     * there is no view.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        // After the read-only change, the view is refreshed with the current selection, but only
        // when a selection exists.
        if (selectOptions != null) {
            behavior?.refresh(FormViewData(selectOptions))
        }
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // Only titlecolor gets extra handling here, and it has no effect when the bound view is
        // not a FormPickListView.
        when (key) {
            "titlecolor" -> setTitlecolor(value)
        }
    }

    /**
     * 设置直接标题颜色
     */
    private fun setTitlecolor(titlecolor: String?) {
        val view = (behavior as? FormPickListView)
        view?.setTitlecolor(titlecolor)
    }

    private fun updateViewData(component: String?, value: String?) {
        // The raw value is stored first so that it survives when nothing matches yet, for instance
        // when updateValue runs before updateOption2 has loaded the options; updateOptions retries
        // it later.
        tempOptionValue = value
        tempOptionComponent = component ?: "value"
        selectOptions = getSelectOptionsWithValue(component, value)
        // Without a view, the pending value is kept even after a successful match; packUpValue
        // still prefers a non-empty selection, so this only affects later retries.
        val view = behavior ?: return
        (view as FormPickListView).setPickListOptionValue(pickOptions)
        view.refresh(FormViewData(selectOptions))
        // The pending value is cleared only after a non-empty match, e.g. key "3" against
        // candidates 1, 2 and 3. A null or empty result keeps it for the next candidate update.
        if (!selectOptions.isNullOrEmpty()) {
            tempOptionValue = null
            tempOptionComponent = "value"
        }
    }

    private fun setViewData(
        fields: List<SetterPropertyMixture>?,
        values: List<Map<String, Any?>>
    ) {
        val list = ArrayList<PickListOptionValue>()
        if (fields == null) return
        var propName = ""
        var text = ""
        var isSelect = ""
        // Each property maps a component to a row field. id, key and value all name the key field,
        // so a later one overrides an earlier one, and a component missing from fields leaves its
        // field name blank.
        fields.forEach {
            when (it.component) {
                "id", "key", "value" -> propName = it.keyName
                "text" -> text = it.keyName
                "isselected" -> isSelect = it.keyName
            }
        }
        // Every row becomes one candidate that carries the model's multi-select flag, and the
        // row's isselected value is what getDefaultPickListOptions later reads to preselect
        // options.
        values.forEach {
            list.add(
                PickListOptionValue(
                    key = it[propName]?.toString(),
                    text = it[text]?.toString(),
                    multiSelectAble = pickListModel.multiSelectAble,
                    isselected = it[isSelect]?.toString()
                )
            )
        }
        // The candidate list is replaced as a whole, not merged, before updateOptions recomputes
        // the selection.
        pickOptions = list
        updateOptions()
    }

    /***
     * 获取赋值字段对应的值
     * @param component 赋值字段
     */
    private fun packUpValue(component: String? = "fullvalue"): String {
        // A blank component falls back to fullvalue. Only a multiSelectAble of exactly "1" uses
        // the multi-select format, and any other value uses the single one.
        val packUpComponent = if (component.isNullOrBlank()) "fullvalue" else component
        if ("1" == pickListModel.multiSelectAble) {
            return getMultiSelectOptions(packUpComponent)
        } else {
            return getSingleSelectOption(packUpComponent)
        }
    }

    /***
     * 根据要输入的值来解析出值
     * //1.初始化可选项 （初始化完成）
     * //2.根据获取到的值来组装选择项
     * // 1.根据不用的component来赋值
     * //2.多端不统一，以 isStartWithSpecialStr 字符是否以Json格式开头来区分
     *      1.根据JSON来拿选项值
     *      2.根据单个component来拆分选项值
     * //3.添加默认的选项值（如果拼装的值是 null ，就拿默认值）
     */
    private fun getSelectOptionsWithValue(component: String?, value: String?): MutableList<PickListOptionValue>? {
        if (pickOptions.isNullOrEmpty())
            return null

        if (value.isNullOrBlank())
            return null

        // Only the four plain components are matched field by field. Any other component, such as
        // fullvalue, is treated as JSON text.
        val selectOptions = if (!component.isNullOrBlank() && component in arrayOf("id", "key", "text", "value")) {
            getSelectOptionsWithComponent(component, value)
        } else {
            getSelectOptionsWithJson(value)
        }
        // Candidates flagged as selected are used only when matching returned null, not when it
        // returned an empty list. When multiSelectAble is "0" and more than one option matched,
        // only the first is kept, so text "A" matching two candidates yields one. A null list
        // counts as size 1 here and is returned as null.
        return (selectOptions ?: getDefaultPickListOptions()).run {
            if ("0" == pickListModel.multiSelectAble && this?.size ?: 1 > 1) {
                listOf(this!!.first()).toMutableList()
            } else this
        }
    }

    /**
     * 根据输入值拼装选择项
     */
    private fun getSelectOptionsWithComponent(component: String, value: String): MutableList<PickListOptionValue>? {
        // Values that parse as a JSON object or array go to the JSON parser even for plain
        // components. Anything else is compared directly with each candidate's key or text.
        if (isStartWithSpecialStr(value)) {
            return getJsonSelectOptions(component, value)
        }
        return when (component) {
            "id", "key", "value" -> getSelectOptionsByKey(value)
            "text" -> getSelectOptionsByText(value)
            else -> getSelectOptionsByValue(value)
        }
    }

    private fun getJsonSelectOptions(component: String, value: String): MutableList<PickListOptionValue>? {
        if (pickOptions == null) {
            return null
        }
        var list = mutableListOf<PickListOptionValue>()
        try {
            val element = Gson().fromJson(value, JsonElement::class.java)
            if (element == null || element.isJsonNull)
                return null

            // Arrays whose text contains key or text are read as option objects, other arrays as
            // plain strings compared by the component, and a single object is matched by its key.
            list = if (element.isJsonArray) {
                if (isJsonStr(value))
                    parseJsonArray(element) // [{"key":"2","value":"2","attachments":"1","children":[]},{"key":"3","value":"3","attachments":"1","children":[]}]
                else parseStrArray(element, component) // ["ids","CB3003C737636BCD6B7446C3E43751A2"]
            } else if (element.isJsonObject) {
                parseJsonObject(element) // {"key":"id1","value":"1"}
            } else {
                parseStr(element, component) // ids
            }
        } catch (e: Exception) {
            // Any parse or cast failure is logged, and the list assigned so far is returned. That
            // list is empty when the failure happens before the assignment.
            e.printStackTraceAndLog()
        }
        return list
    }


    /**
     * 遍历选项来判断是否是有效的key，拼装数据
     */
    private fun parseJsonArray(jsonElement: JsonElement): MutableList<PickListOptionValue> {
        val list = mutableListOf<PickListOptionValue>()

        //是否需要默认加上值
        var isNeedAddValue = false
        (jsonElement as JsonArray).forEach {
            run {
                val jsonObj = it.asJsonObject
                //符合接口数据的实体
                val id = PickListOptionValue(jsonObj)
                // Each parsed object is matched by key and the candidate instance itself is added,
                // so every candidate that shares the key is added.
                pickOptions!!.forEach { it2 ->
                    if (id.key == it2.key) {
                        list.add(it2)
                        isNeedAddValue = true
                    }
                }
                // A parsed entry is kept as-is only in read-only mode, and only while no element
                // of this array has matched, because the flag is not reset per element.
                if (isReadonly && !isNeedAddValue) {
                    list.add(id)
                }
            }
        }
        return list
    }

    /**
     * 遍历选项来判断是否是有效的key，拼装数据
     */
    private fun parseStrArray(jsonElement: JsonElement, component: String): MutableList<PickListOptionValue> {
        val list = mutableListOf<PickListOptionValue>()

        //是否需要默认加上值
        var isNeedAddValue = false
        (jsonElement as JsonArray).forEach {
            run {
                val jsonObjStr = it.asString
                // Matching candidates are marked as selected in place, so they also count as
                // defaults in later getDefaultPickListOptions calls until the candidate list is
                // replaced.
                pickOptions!!.forEach { it2 ->
                    when (component) {
                        "id", "key", "value" -> {
                            if (jsonObjStr == it2.key) {
                                list.add(it2.run {
                                    isSelected = true
                                    return@run this
                                })
                                isNeedAddValue = true
                            }
                        }
                        "text" -> {
                            if (jsonObjStr == it2.text) {
                                list.add(it2.run {
                                    isSelected = true
                                    return@run this
                                })
                                isNeedAddValue = true
                            }
                        }
                    }
                }
                // In read-only mode, an unmatched text is shown through an option with an empty
                // key, while unmatched keys are dropped.
                if (isReadonly && !isNeedAddValue) {
                    if (component == "text") {
                        list.add(PickListOptionValue("", jsonObjStr))
                    }
                }
            }
        }

        return list

    }


    /**
     * This is the single-object form of parseJsonArray: the object is matched by key and, in
     * read-only mode with no match, kept as parsed.
     */
    private fun parseJsonObject(jsonElement: JsonElement): MutableList<PickListOptionValue> {
        val list = mutableListOf<PickListOptionValue>()

        //是否需要默认加上值
        var isNeedAddValue = false

        val jsonObj = jsonElement as JsonObject
        //符合接口数据的实体
        val id = PickListOptionValue(jsonObj)
        pickOptions!!.forEach { it2 ->
            if (id.key == it2.key) {
                list.add(it2)
                isNeedAddValue = true
            }
        }
        if (isReadonly && !isNeedAddValue) {
            list.add(id)
        }
        return list

    }

    private fun parseStr(jsonElement: JsonElement, component: String): MutableList<PickListOptionValue> {
        val list = mutableListOf<PickListOptionValue>()

        //是否需要默认加上值
        var isNeedAddValue = false
        val jsonObjStr = jsonElement as String
        // Uses the same matching as one element of parseStrArray, and also marks matched
        // candidates as selected.
        pickOptions!!.forEach { it2 ->
            when (component) {
                "id", "key", "value" -> {
                    if (jsonObjStr == it2.key) {
                        list.add(it2.run {
                            isSelected = true
                            return@run this
                        })
                        isNeedAddValue = true
                    }
                }
                "text" -> {
                    if (jsonObjStr == it2.text) {
                        list.add(it2.run {
                            isSelected = true
                            return@run this
                        })
                        isNeedAddValue = true
                    }
                }
            }
        }
        if (isReadonly && !isNeedAddValue) {
            if (component == "text") {
                list.add(PickListOptionValue("", jsonObjStr))
            }
        }

        return list

    }

    /**
     * This is an exact key comparison. No match gives an empty list rather than null, which stops
     * getSelectOptionsWithValue from falling back to the default candidates.
     */
    private fun getSelectOptionsByKey(value: String): MutableList<PickListOptionValue>? {
        if (pickOptions == null) {
            return null
        }
        val list = mutableListOf<PickListOptionValue>()
        pickOptions!!.forEach {
            if (value == it.key) {
                list.add(it)
            }
        }
        return list
    }

    private fun getSelectOptionsByText(value: String): MutableList<PickListOptionValue>? {
        if (pickOptions == null) {
            return null
        }
        val list = mutableListOf<PickListOptionValue>()
        pickOptions!!.forEach {
            if (value == it.text) {
                list.add(it)
            }
        }
        // Unlike key matching, a text that matches nothing in read-only mode is still shown
        // through a placeholder option with an empty key.
        if (isReadonly && list.isEmpty()) {//只读模式，没有匹配到默认添加一个
            list.add(
                PickListOptionValue(
                    key = "",
                    text = value
                )
            )
        }
        return list
    }

    private fun getSelectOptionsByValue(value: String): MutableList<PickListOptionValue>? {
        if (pickOptions == null) {
            return null
        }
        val jsonStr = StringBuffer().run {
            append("[")
            append("$value]")
            toString()
        }
        val options = Gson().fromJson(jsonStr, Array<PickListOptionValue>::class.java)
        if (options.isEmpty()) {
            return null
        }
        val list = mutableListOf<PickListOptionValue>()
        //是否需要默认加上值
        var isNeedAddValue = false
        options.forEach {
            pickOptions!!.forEach { it2 ->
                if (it.key == it2.key) {
                    list.add(it2)
                    isNeedAddValue = true
                }
            }
            if (isReadonly && !isNeedAddValue) {
                list.add(
                    PickListOptionValue(
                        key = it.key,
                        text = it.text
                    )
                )
            }
        }
        return list
    }


    private fun getSelectOptionsWithJson(json: String): MutableList<PickListOptionValue>? {
        if (pickOptions.isNullOrEmpty()) return null

        // The JSON is first read as an array of objects. When that yields nothing, e.g. for
        // {"key":"2"}, it is read as one object and its key is looked up.
        var objValues = parseJsonOptions(json)
        if (objValues.isEmpty()) {
            val objValue = parseObjectJsonOptions(json)
            // 找到匹配的选项
            return when (val option = confirmOptions(objValue?.key)) {
                null -> null
                else -> mutableListOf<PickListOptionValue>().also {
                    it.add(option)
                }
            }
        } else {
            val selectedOptions = mutableListOf<PickListOptionValue>()
            objValues.forEach { it ->
                val op = confirmOptions(it.key) ?: return@forEach
                selectedOptions += op
            }
            // In read-only mode, when no key matched, the parsed objects themselves are returned
            // so that the stored value stays visible.
            if (isReadonly) {
                if (selectedOptions.isEmpty()) {
                    return objValues
                }
            }
            return selectedOptions
        }
    }

    //确认选项
    private fun confirmOptions(value: String?): PickListOptionValue? {
        // Returns the first candidate with that key, or null for a blank key or when no candidate
        // matches.
        if (value.isNullOrBlank()) return null
        pickOptions!!.forEach {
            if (it.key == value) return it
        }
        return null
    }

    private fun parseJsonOptions(json: String): MutableList<PickListOptionValue> {
        val list = mutableListOf<PickListOptionValue>()
        try {
            // Elements that are not objects are skipped. A failed parse, such as for an object or
            // a plain string, is caught and leaves the list empty.
            Gson().fromJson(json, JsonArray::class.java).forEach {
                if (it is JsonObject) {
                    list += PickListOptionValue(jsonObject = it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    private fun parseObjectJsonOptions(json: String): PickListOptionValue? {
        // A failed parse is logged and gives null, so the caller ends up with no selection.
        return try {
            PickListOptionValue(
                jsonObject = Gson().fromJson(json, JsonObject::class.java)
            )
        } catch (e: Exception) {
            Log.e(javaClass.name, "解析失败：$json")
            null
        }
    }

    /**
     * String是否以{ 或者 [ 开始
     */
    private fun isStartWithSpecialStr(value: String): Boolean {
        // Only a JSON object or array counts. Primitives, JSON null and unparsable text return
        // false, so a bare key such as 2 is matched as plain text.
        try {
            val element = Gson().fromJson(value, JsonElement::class.java)
            //值不存在或者是key本身
            if (element == null || element.isJsonNull || element.isJsonPrimitive) {
                return false
            }
            return element.isJsonObject || element.isJsonArray
        } catch (e: Exception) {
            return false
        }
    }

    //是否是JSON 格式的key和value
    private fun isJsonStr(json: String): Boolean {
        // This is a substring test over the whole text, so the words count whether they appear as
        // field names or inside values.
        return json.contains("key") || json.contains("text")
    }

    /***
     * 拿默认的选择项
     */
    private fun getDefaultPickListOptions(): MutableList<PickListOptionValue>? {
        if (pickOptions == null) {
            return null
        }
        val list = mutableListOf<PickListOptionValue>()
        pickOptions!!.forEach {
            if (it.isSelected) {
                list.add(it)
            }
        }
        // Returns null rather than an empty list when nothing is flagged, which is what lets
        // getSelectOptionsWithValue and updateOptions fall back to other sources.
        if (list.size == 0) {
            return null
        }
        return list
    }

    /***
     * 根据component拼装多选项赋值数据
     * @param component 赋值字段
     */
    private fun getMultiSelectOptions(component: String): String {
        val returnValue = when {
            // With no selection, the unmatched raw value is returned as given, so a value set
            // before its options load still reads back.
            selectOptions.isNullOrEmpty() -> tempOptionValue.orEmpty()
            else -> formatMultiSelectOption(component, selectOptions!!)
        }
        return returnValue
    }

    /***
     * 根据component拼装单选赋值数据
     * @param component 赋值字段
     */
    private fun getSingleSelectOption(component: String): String {
        val returnValue = when {
            // Same fallback as the multi-select case. Otherwise only the first selected option is
            // used.
            selectOptions.isNullOrEmpty() -> tempOptionValue.orEmpty()
            else -> {
                val selectOption = selectOptions!!.first()
                when (component) {
                    "id", "key", "value" -> {
                        selectOption.key
                    }
                    "text" -> {
                        selectOption.text
                    }
                    else -> {
                        // 完整的对象
                        val orgMap = mapOf(
                            "key" to selectOption.key,
                            "text" to selectOption.text
                        )
                        // The full form is still an array holding one object, the same shape as
                        // the multi-select full form.
                        formatSingleSelectOption(Gson().toJson(orgMap))
                    }
                }
            }
        }
        return returnValue
    }

    /***
     * 单选拼装字段值
     */
    private fun formatSingleSelectOption(value: String) = StringBuffer().run {
        append("[")
        append("$value]")
        toString()
    }

    /***
     * 多选赋值数据转换
     * @param component 赋值字段
     */
    private fun formatMultiSelectOption(component: String, values: MutableList<PickListOptionValue>) =
        StringBuffer().run {
            // Wraps the joined entries in brackets, e.g. keys 1 and 2 give ["1","2"].
            append("[")
            append("${formatSelectedOption(component, values)}]")
            toString()
        }


    /***
     * 赋值拼装字段值
     * @param component 赋值字段
     * @param values 已选的选项
     */
    private fun formatSelectedOption(component: String, values: MutableList<PickListOptionValue>): String {
        // Plain components are written quoted, and String.format turns a null key or text into the
        // text null. Any other component writes a Gson object with key and text.
        val sb = StringBuffer()
        values.forEachIndexed { index: Int, _ ->
            when (component) {
                "id", "key", "value" -> {
                    val key = String.format("%s", values[index].key)
                    sb.append("\"${key}\"")
                }
                "text" -> {
                    val text = String.format("%s", values[index].text)
                    sb.append("\"${text}\"")
                }
                else -> {
                    // 完整的对象
                    val orgMap = mapOf(
                        "key" to values[index].key,
                        "text" to values[index].text
                    )
                    val allOption = Gson().toJson(orgMap)
                    sb.append(allOption)
                }
            }
            // A comma is added only between entries, never after the last one.
            if (index < values.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    /***
     * 更新选择项，通过候选项拿默认值
     */
    private fun updateOptions() {
        // Runs after the candidate list is replaced. Preselected candidates take priority over a
        // pending value, and the pending value is retried only when nothing is preselected.
        val selectOptions = getDefaultPickListOptions()
        //更新UI
        val view = behavior
        // Without a view the preselection is stored, or else the pending value is matched again.
        // viewDidLoad refreshes the view with it later.
        if (view == null) {
            this@FormPickListViewModel.selectOptions = selectOptions
            if (null == selectOptions && !this@FormPickListViewModel.tempOptionValue.isNullOrEmpty()) {
                updateViewData(tempOptionComponent, tempOptionValue)
            }
            return
        }
        pickOptions?.let { (view as FormPickListView).setPickListOptionValue(it) }
        // When neither case applies, selectOptions keeps what it held before the candidates
        // changed.
        if (null != selectOptions) {
            this@FormPickListViewModel.selectOptions = selectOptions
            view.refresh(FormViewData(selectOptions))
        } else if (!this@FormPickListViewModel.tempOptionValue.isNullOrEmpty()) {
            updateViewData(tempOptionComponent, tempOptionValue)
        }
    }

    override fun onViewHeightChange() {
        // 位于过滤器中时，标记过滤器重新计算布局
        when (parentModel) {
            is FormFilterViewModel -> {
                (parentModel as FormFilterViewModel).markYogaDirty()
            }
            else -> {
                // Outside a filter, only this control's layout is marked for recalculation.
                markYogaDirty()
            }
        }
    }
}
