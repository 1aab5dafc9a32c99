/*
 * Backs a select-box form control that holds a list of SelectItemValue options and the subset
 * currently selected. Options come from the model in setModel, from a report-filter JSON array, or
 * from a setter's row maps. Every later reload goes through updateOption, which refreshes the view
 * and reapplies the defaults. An incoming value is matched against the options by key or text,
 * split on "|" or ",", or it is parsed as JSON. A value that arrives while no options exist is
 * parked in tempValue and tempValueComponent, and the next updateOption applies it. fetchValue
 * serializes the selection back as keys, texts or JSON, depending on the component.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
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
import com.ixrenix.apaas.engine.bizuiengine.protocol.ReportFilterItemProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormSelectBoxBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.selectbox.FormSelectBoxView
import com.ixrenix.apaas.widget.view.selectbox.SelectItemValue

class FormSelectBoxViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol, PickerProtocol, ReportFilterItemProtocol, FilterContentCtrl{
    private var options: List<SelectItemValue>? = null
    private var selectedOptions: List<SelectItemValue>? = null
    /**
     * Holds the value and component received while options were empty. Both are cleared once the
     * value is applied. While nothing is selected, the getters return tempValue.
     */
    private var tempValue: String? = null
    private var tempValueComponent: String? = null

    override var filterItemType: FilterItemType = FilterItemType.WHOLE_LINE

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val selectBox = model as FormSelectBoxBean
        options = selectBox.options
        // The preselection starts from the options flagged as selected. A non-blank model value
        // then overrides it through updateViewData, or is parked if there are no options.
        selectedOptions = getDefaultSelectedOption()
        if (!selectBox.value.isNullOrBlank()) {
            updateViewData(selectBox.value, "key")
        }
    }

    private fun getModel(): FormSelectBoxBean {
        return this.model as FormSelectBoxBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val formSelectBoxView = FormSelectBoxView(context, viewStyle)
        formSelectBoxView.setTitle(title)
        formSelectBoxView.setMultiSelectable(getModel().isMulti)
        formSelectBoxView.setReadonly(isReadonly)
        formSelectBoxView.setRequire(isRequired)
        return formSelectBoxView
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        val view = formViewBehavior as FormSelectBoxView
        view.setStyle(getModel().style)
        view.setViewObservable(this)
        view.setColnum(getModel().colnum)
        options?.let {
            view.refreshOption(it)
        }
        view.refresh(FormViewData(selectedOptions))
        // The new selection is assigned between valueWillChange and valueDidChange, so those hooks
        // run before and after the change.
        view.setCallBack { it ->
            valueWillChange()
            selectedOptions = it
            valueDidChange()
        }
    }

    override fun viewWillDisplay() {
        if (!isViewDisplay) {
            execOnLoad2()
        }
    }
    override fun updateReportFilterItemOption(jsonValue: String) {
        if (jsonValue != null) {
            updateOptionByFlyCode(jsonValue)
        }
    }

    override fun onViewHeightChange() {
        if (parentModel is FormFilterViewModel) {
            (parentModel as FormFilterViewModel).markYogaDirty();
        } else {
            markYogaDirty()
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * Rows produced by convertOption are turned into options by setViewData, using the setter's
     * property list as the field mapping.
     */
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        setViewData(setterMixture?.properties, convertOption(setterMixture, values))
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val stringValue = value?.toString()
        // A null or empty component defaults to "key", which matches against both key and text.
        val component = if (propertyMixture?.component.isNullOrEmpty()) "key" else propertyMixture?.component
        updateViewData(stringValue, component)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return packUpValue(propertyMixture?.component ?: "key")
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        when(key) {
            "titlecolor" -> {
                setTitlecolor(value)
            }
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormSelectBoxView)?.setTitlecolor(titlecolor)
    }

    private fun updateOptionByFlyCode(json: String) {
        options = parseJsonOptions(json)
        updateOption()
    }

    private fun setViewData(fields: List<SetterPropertyMixture>?, values: List<Map<String, Any?>>) {
        // Maps each component to a field name in the row maps. "key" and "value" both fill key, so
        // the later one in the list wins. A component that never appears leaves its name as "",
        // and looking that up yields null.
        var key = ""
        var text = ""
        var selected = ""
        fields?.forEach { mixture ->
            when (mixture.component) {
                "key" -> { key = mixture.keyName }
                "value" -> { key = mixture.keyName }
                "text" -> { text = mixture.keyName }
                "isselected" -> { selected = mixture.keyName }
            }
        }
        val list = mutableListOf<SelectItemValue>()
        // Example: with "key"→"id", "text"→"name" and "isselected"→"sel", the row
        // {"id":"1","name":"A","sel":"1"} becomes SelectItemValue("A","1") and is selected by
        // default.
        values.forEach { map ->
            val k = map[key] as String?
            val t = map[text] as String?
            val s = map[selected] as String?
            val selectItemValue = SelectItemValue(t, k)
            selectItemValue.setDefaultSelected("1" == s)
            list.add(selectItemValue)
        }
        options = list
        updateOption()
    }

    private fun updateViewData(value: String?, component: String?) {
        // Without options nothing can be matched, so the value is stored and applied later by
        // updateOption.
        if (options.isNullOrEmpty()) {
            this.tempValue = value
            this.tempValueComponent = component ?: "key"
            return
        }
        // When nothing matches, this falls back to the default options, or to null. The view is
        // then refreshed with that result, which clears its selection when the result is null.
        val selections = getSelectionsWithValue(value, component)
        this.selectedOptions = selections
        (behavior as? FormSelectBoxView)?.refresh(FormViewData(selections))

        // Clearing the parked value here stops a later updateOption from applying it again over a
        // newer selection.
        this.tempValue = null
        this.tempValueComponent = null
    }

    private fun packUpValue(component: String? = "key"): String {
        var component = component
        // A blank component also falls back to "key", so the default argument holds for explicit
        // nulls and blanks as well.
        if (component.isNullOrBlank()) {
            component = "key"
        }
        return if (getModel().isMulti) {
            getMultiValue(component)
        } else {
            getSingleValue(component)
        }
    }

    private fun getSelectionsWithValue(value: String?, component: String?): List<SelectItemValue>? {
        if (options.isNullOrEmpty()) {
            return null
        }
        if (value.isNullOrBlank()) {
            return null
        }
        // Example: component "key" or "text" with value "a|b" selects the options whose key or
        // text is "a" or "b". "value" tries JSON first and then plain matching. Any other
        // component accepts only JSON.
        val selectedOptions = if (component == "key" || component == "text") {
            getSelectedOptions(value)
        } else if (component == "value") {
            getSelectedOptionsFromJson(value) ?: getSelectedOptions(value)
        } else {
            getSelectedOptionsFromJson(value)
        }
        // A value that matches no option, including a JSON array of unknown keys that yields an
        // empty list, falls back to the options flagged as selected.
        return selectedOptions ?: getDefaultSelectedOption()
    }

    private fun getSelectedOptions(value: String): List<SelectItemValue>? {
        if (options.isNullOrEmpty()) {
            return null
        }
        val values = formatValueData(value)
        val result = mutableListOf<SelectItemValue>()
        // Results follow the order of the input items. An item that matches several options adds
        // all of them, and a repeated item adds its options again.
        for (item in values) {
            options?.forEach {
                if (item == it.key || item == it.text) {
                    result.add(it)
                }
            }
        }
        if (result.size == 0) {
            return null
        }
        return result
    }

    private fun  formatValueData(value: String): Array<out String> {
        // "|" takes precedence over ",", so "a|b,c" splits into "a" and "b,c".
        return if (value.contains("|")) {
            value.split("|").toTypedArray()
        } else if (value.contains(",")) {
            value.split(",").toTypedArray()
        } else {
            arrayOf(value)
        }
    }

    private fun getDefaultSelectedOption(): List<SelectItemValue>? {
        if (options == null) {
            return null
        }

        var list = mutableListOf<SelectItemValue>()
        for (option in options!!) {
            if (option.isSelected) {
                list.add(option)
            }
        }
        if (list.size == 0) {
            return null
        }
        return list
    }

    private fun getSelectedOptionsFromJson(json: String): List<SelectItemValue>? {
        if (options.isNullOrEmpty()) {
            return null
        }
        // A JSON array selects each element whose key names an existing option and drops unknown
        // keys. The result is then empty rather than null.
        val selections = parseJsonOptions(json)
        if (selections.isEmpty()) {
            // Input that is not an array is tried first as one JSON object, then as a raw option
            // key. For example, "k1" fails both parses and selects the option whose key is "k1".
            var selection = parseJsonSingleOption(json)
            if (selection == null) {
                selection = findOptionByKey(this, json)
            }
            if (selection == null) {
                return null
            }
            // Even a parsed object must name an existing key, so every selection is an instance
            // taken from options.
            val option = findOptionByKey(this, selection.key) ?: return null
            return listOf(option)
        }
        val result = mutableListOf<SelectItemValue>()
        selections.forEach { selection ->
            val option = findOptionByKey(this, selection.key)
            if (option != null) {
                result.add(option)
            }
        }
        return result
    }

    private fun findOptionByKey(model: FormSelectBoxViewModel, s: String?): SelectItemValue? {
        if (s.isNullOrBlank()) {
            return null
        }
        // Every call site is inside getSelectedOptionsFromJson, after its check that options is
        // not empty.
        model.options!!.forEach { option ->
            if (option.key == s) {
                return option
            }
        }
        return null
    }

    private fun getSingleValue(component: String?): String {
        // A null selection falls through to tempValue, while an empty list yields "".
        selectedOptions?.let {
            if (it.isEmpty()) {
                return ""
            }
            val selectItemValue = it.first()
            // "value" is served from the key, and "text" from the text. Any other component gives
            // a JSON object such as {"key":"1","text":"A"}.
            return when(component) {
                "key" -> {
                    selectItemValue.key
                }
                "value" -> {
                    selectItemValue.key
                }
                "text" -> {
                    selectItemValue.text
                }
                else -> {
                    Gson().toJson(
                        mapOf<String,String?>(
                            "key" to selectItemValue.key,
                            "text" to selectItemValue.text
                        )
                    )
                }
            }
        }
        return tempValue ?: ""
    }

    private fun getMultiValue(component: String?): String {
        selectedOptions?.let{
            // Example: selected keys 1 and 2 give "1|2" for "key" or "value". Other components
            // give a JSON array of key/text objects. An empty selection yields "" for the joined
            // forms and "[]" for JSON.
            when(component) {
                "key", "value" -> {
                    val list = mutableListOf<String>()
                    it.forEach { item ->
                        list.add(item.key ?: "")
                    }
                    return TextUtils.join("|", list)
                }
                "text" -> {
                    val list = mutableListOf<String>()
                    it.forEach { item ->
                        list.add(item.text)
                    }
                    return TextUtils.join("|", list)
                }
                else -> {
                    val list = mutableListOf<Map<String, String?>>()
                    it.forEach { item ->
                        list.add(
                            mapOf<String, String?>(
                                "key" to item.key,
                                "text" to item.text,
                            )
                        )
                    }
                    return Gson().toJson(list)
                }
            }
        }
        return tempValue ?: ""
    }

    private fun parseJsonOptions(json: String): List<SelectItemValue> {
        val result = mutableListOf<SelectItemValue>()
        // Malformed input, non-array JSON and null input are caught and logged, and the result
        // stays empty. Elements that are not objects are skipped.
        try {
            val array = Gson().fromJson(json, JsonArray::class.java)
            for (element in array) {
                if (element is JsonObject) {
                    result.add(SelectItemValue(element))
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        return result
    }

    private fun parseJsonSingleOption(json: String): SelectItemValue? {
        return try {
            // Returns null when parsing fails, which the caller treats as "try the raw string as a
            // key".
            val jsonObject = Gson().fromJson(json, JsonObject::class.java)
            SelectItemValue(jsonObject)
        }catch (e : Exception){
            e.printStackTrace()
            null
        }
    }

    private fun updateOption() {
        (behavior as? FormSelectBoxView)?.refreshOption(options)
        // Options flagged as selected in the new list take precedence over a parked tempValue. The
        // parked value is applied only when no option carries a default flag.
        val defaultValue = getDefaultSelectedOption()
        if (defaultValue != null) {
            this.selectedOptions = defaultValue
            (behavior as? FormSelectBoxView)?.refresh(FormViewData(defaultValue))
        } else if (!this.tempValue.isNullOrEmpty() && !this.tempValueComponent.isNullOrEmpty()) {
            // Apply a value that arrived before the options were available
            updateViewData(this.tempValue, this.tempValueComponent)
        }
    }


}
