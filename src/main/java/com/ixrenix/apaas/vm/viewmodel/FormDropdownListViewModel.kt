/*
 * Keeps the selected option of a dropdown form control and moves it between the control's bean,
 * its DropDownView and the engine's value protocols. setModel loads options and an initial value,
 * then updateCurrentSelectedOption reconciles that selection with the option list. Option lists
 * can later be replaced from setter rows by updateOption2 or from a JSON array by
 * updateReportFilterItemOption. Reads and writes go through packUpValue and updateView(component,
 * value), which understand the "text", "fullvalue" and plain key components. After each change the
 * attached view, if any, is refreshed; user picks arrive through insideOnOptionSelectListener
 * between valueWillChange and valueDidChange.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ReportFilterItemProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormDropdownListBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.dropdown.DropDownView
import com.ixrenix.apaas.widget.view.dropdown.DropdownOptionValue
import com.ixrenix.apaas.widget.view.dropdown.FormDropdownInterface
import com.ixrenix.apaas.widget.view.dropdown.OnOptionSelectListener

class FormDropdownListViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol,
    ConstraintCheckProtocol, ReportFilterItemProtocol, BluePrintContentProtocol, FilterContentCtrl {

    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL

    /**
     * Casts on every access, so a model that is not a FormDropdownListBean throws
     * ClassCastException here.
     */
    private val dropdownModel: FormDropdownListBean
        get() = model as FormDropdownListBean

    /**
     * setModel stores null rather than an empty list; later loaders may store an empty list, and
     * callers treat both alike through isNullOrEmpty.
     */
    private var options: List<DropdownOptionValue>? = null
    /**
     * Always a separate instance from the entries in options, since every lookup returns a fresh
     * copy, so mutating it never edits the list.
     */
    private var selectedOption: DropdownOptionValue? = null
    /**
     * Placeholder text; packUpValue reports a selection whose text equals it as empty.
     */
    private val defaultSelected: String = translate("请选择")//"请选择"

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)

        // Empty bean options become null so that getDefaultSelectedOption falls back to the bean
        // value.
        options = if (dropdownModel.options.size > 0) dropdownModel.options else null
        val initValue = if (!dropdownModel.value.isNullOrEmpty()) dropdownModel.value else null
        // The initial value is held as a key with empty text; updateCurrentSelectedOption then
        // resolves it, e.g. value "2" with options (A,"1") and (B,"2") becomes (B,"2").
        selectedOption = initValue?.let {
            DropdownOptionValue("", initValue)
        }
        updateCurrentSelectedOption()
    }

    override fun initView(context: Context): FormViewBehavior<*>? {
        return DropDownView(context, mode, 0)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        (formViewBehavior as DropDownView).apply {
            setTitle(title)
            setReadonly(isReadonly)
            setHint(placeholder)
            setRequire(isRequired)
            setOptions(options)
            // Only the string "1" hides the clear button.
            hiddenClearButton = "1" == dropdownModel.hiddenClearBtn
            viewObservable = this@FormDropdownListViewModel
            onOptionSelectListener = insideOnOptionSelectListener
            if (!color.isNullOrEmpty()) {
                setColor(Color.parseColor(color!!))
            }
        }
        // Pushes the selection computed in setModel into the freshly configured view.
        updateView()
    }

    override fun viewWillDisplay() {
        // execOnLoad2 is skipped once isViewDisplay is true.
        if (isViewDisplay) return
        execOnLoad2()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Without a property mixture the component is "", which updateView treats as a key lookup.
        val component = propertyMixture?.component ?: ""
        val strValue = value?.toString()
        updateView(component, strValue)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // Uses the same component names as updateValue, so a value written as "fullvalue" can be
        // read back in that form.
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        values ?: return
        val vs: List<Map<String, Any?>> = convertOption(setterMixture, values)

        val keyMap = mutableMapOf<String, String?>()
        // Collects the row field names for key, text and isselected; other components are ignored
        // and missing ones keep their defaults in setViewData2.
        setterMixture?.properties?.forEach {
            when (it.component) {
                "key" -> keyMap["key"] = it.keyName
                "text" -> keyMap["text"] = it.keyName
                "isselected" -> keyMap["isselected"] = it.keyName
            }
        }

        setViewData2(keyMap, vs)
    }

    /**
     * Same flow as setViewData2 but fed from a JSON array; null or malformed JSON yields an empty
     * option list.
     */
    private fun updateOptionByFlyCode(json: String?) {
        options = parseJsonOptions(json)
        val opt = getDefaultSelectedOption(options)
        if (opt != null) {
            selectedOption = opt
        }
        updateCurrentSelectedOption()
        if (behavior != null) {
            (behavior as FormDropdownInterface).setOptions(options)
            updateView()
        }
    }

    /**
     * Builds options from generic rows: e.g. keyMap key→"id", text→"name" and row {id=7,
     * name="Red", isselected="1"} gives text "Red", value "7", marked selected; an Int 1 in
     * isselected would not match the string "1".
     */
    private fun setViewData2(keyMap: Map<String, String?>, vs: List<Map<String, Any?>>) {
        val values: MutableList<DropdownOptionValue> = mutableListOf()
        var valueKey = "key"
        var textKey = "text"
        var isSelectedKey = "isselected"
        keyMap.keys.forEach {
            if ("key" == it) valueKey = keyMap[it] ?: ""
            if ("text" == it) textKey = keyMap[it] ?: ""
            if ("isselected" == it) isSelectedKey = keyMap[it] ?: ""
        }
        vs.forEach { map ->
            val value = map[valueKey]
            val text = map[textKey]
            val isSelected = map[isSelectedKey]
            values.add(DropdownOptionValue(text?.toString(), value?.toString()).apply {
                setDefaultSelected("1" == isSelected)
            })
        }

        // A newly marked option replaces the selection; with none marked, the current selection is
        // re-matched against the new list.
        options = values
        val defaultOpt = getDefaultSelectedOption(options)
        if (defaultOpt != null) {
            selectedOption = defaultOpt
        }
        updateCurrentSelectedOption()

        if (behavior != null) {
            (behavior as FormDropdownInterface).setOptions(options)
            updateView()
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun setProperty(property: String, value: String?) {
        // After the base handling, "color" and "titlecolor" are also forwarded to the attached
        // view.
        super.setProperty(property, value)
        if ("color" == property) {
            setColor(value)
        } else if ("titlecolor" == property) {
            setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? DropDownView)?.setTitlecolor(titlecolor)
    }

    override fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        val list = arrayListOf<BluePrintContent>()
        // One text line "title : text"; no selection, or the placeholder text, prints as an empty
        // value.
        list.add(
            BluePrintTextContent(
                "${model.title} : ${packUpValue("text")}",
                1
            )
        )
        return list
    }

    override fun updateReportFilterItemOption(jsonValue: String) {
        jsonValue ?: return
        updateOptionByFlyCode(jsonValue)
    }

// ---------------------------------------- 内部方法 ----------------------------------------

    private val insideOnOptionSelectListener: OnOptionSelectListener =
        OnOptionSelectListener { option ->
            valueWillChange()

            // Creates a selection if none exists and copies value and text into it; clearing
            // isDefaultOption makes updateCurrentSelectedOption match it by key instead of
            // resetting it to the marked default.
            if (selectedOption == null) {
                selectedOption = DropdownOptionValue()
            }
            selectedOption!!.let {
                it.value = option.value
                it.text = option.text
                it.isDefaultOption = false
            }
            valueDidChange()
        }

    private fun updateView(component: String, value: String?) {
        // The component picks the lookup; unknown components are treated as keys.
        val option: DropdownOptionValue? = when (component) {
            "value" -> findOptionByKey(value)
            "fullvalue" -> findOptionByFullValue(value)
            "text" -> findOptionByText(value)
            else -> findOptionByKey(value)
        }
        // Without options the value is written straight into the selection; with options an
        // unmatched value clears the selection to null.
        if (options.isNullOrEmpty()) {
            updateCurrentSelectedOption(component, value)
        } else {
            selectedOption = option
        }
        updateView()
    }

    /**
     * "text" returns text, "fullvalue" a JSON object such as key "2" and text "B", anything else
     * the key; with no selection all return "".
     */
    private fun packUpValue(component: String): String {
        selectedOption ?: return ""

        return when (component) {
            "text" -> {
                if (defaultSelected == selectedOption?.text) {
                    ""
                } else {
                    selectedOption?.text ?: ""
                }
            }
            "fullvalue" -> {
                // Empty only when the text is the placeholder and the key is empty too;
                // placeholder text with a real key still serializes.
                if (defaultSelected == selectedOption?.text && selectedOption?.value.isNullOrEmpty()) {
                    ""
                } else {
                    val fullValue = hashMapOf<String, String>()
                    fullValue["key"] = selectedOption?.value ?: ""
                    fullValue["text"] = selectedOption?.text ?: ""
                    Gson().toJson(fullValue)
                }
            }
            else -> {
                selectedOption?.value ?: ""
            }
        }
    }

    private fun updateView() {
        // No-op until a view is attached, so model-only updates are shown at the next viewDidLoad.
        if (behavior == null) return
        behavior!!.refresh(FormViewData(selectedOption))
    }

    private fun setColor(color: String?) {
        this.color = color
        behavior?.setColor(ColorUtil.parseColor(color))
    }

    private var color: String? = null

    /**
     * Non-object array elements are skipped; any parse error is printed and the entries collected
     * so far are returned.
     */
    private fun parseJsonOptions(json: String?): List<DropdownOptionValue> {
        val result = arrayListOf<DropdownOptionValue>()
        try {
            Gson().fromJson(json, JsonArray::class.java).filterIsInstance<JsonObject>().forEach {
                result.add(DropdownOptionValue(it))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun updateCurrentSelectedOption() {
        // Worked case: no selection or a default one is recomputed from the marked option;
        // otherwise key match wins over text match, e.g. (B,"9") matches (B,"2") by text when no
        // key "9" exists.
        if (selectedOption == null || selectedOption!!.isDefaultOption) {
            selectedOption = getDefaultSelectedOption(options)
        } else {
            var option: DropdownOptionValue? = findOptionByKey(selectedOption!!.value)
            if (option == null) {
                option = findOptionByText(selectedOption!!.text)
            }

            // With options null the selection is kept as is; read-only controls also keep an
            // unmatched selection so its value stays visible.
            if (options != null) {
                if (option == null && isReadonly) return
                selectedOption = option
            }
        }
    }

    /**
     * Used only while there are no options, so the raw value is stored directly.
     */
    private fun updateCurrentSelectedOption(component: String, strVale: String?) {
        if (selectedOption == null) {
            selectedOption = DropdownOptionValue()
        }
        when (component) {
            "text" -> selectedOption!!.text = strVale
            "fullvalue" -> {
                val option = parseOption(strVale)
                // An unparseable fullvalue leaves the selection unchanged apart from its creation.
                if (option != null) {
                    selectedOption!!.text = option.text
                    selectedOption!!.value = option.value
                }
            }
            else -> {
                selectedOption!!.value = strVale
                // Read-only controls without options show the key as text, since no option can
                // supply one.
                if (isReadonly && options.isNullOrEmpty()) selectedOption!!.text = strVale

            }
        }
    }


    private fun getDefaultSelectedOption(options: List<DropdownOptionValue>?): DropdownOptionValue? {
        // Without options the bean value becomes a key-only option, not flagged default; with
        // options the first isSelected entry is copied and flagged, or null if none.
        return if (options.isNullOrEmpty()) {
            if (dropdownModel.value.isNullOrEmpty()) {
                null
            } else {
                DropdownOptionValue(null, dropdownModel.value)
            }
        } else {
            var defaultItem: DropdownOptionValue? = null
            for (item in options) {
                if (item.isSelected) {
                    defaultItem =
                        DropdownOptionValue(item.text, item.value).apply { isDefaultOption = true }
                    break
                }
            }
            defaultItem
        }
    }

    /**
     * Returns a copy of the first option whose value equals key, or null when options are empty or
     * key is null.
     */
    private fun findOptionByKey(key: String?): DropdownOptionValue? {
        if (options.isNullOrEmpty() || key == null) return null
        for (option in options!!) {
            if (key == option.value) {
                return DropdownOptionValue(option.text, option.value)
            }
        }
        return null
    }

    /**
     * Returns a copy of the first option whose text equals the given text.
     */
    private fun findOptionByText(text: String?): DropdownOptionValue? {
        if (options.isNullOrEmpty() || text == null) return null
        for (option in options!!) {
            if (text == option.text) {
                return DropdownOptionValue(option.text, option.value)
            }
        }
        return null
    }

    private fun findOptionByValue(jsonValue: String?): DropdownOptionValue? {
        if (options.isNullOrEmpty() || jsonValue == null) return null
        val targetOption = parseOption(jsonValue)
        if (targetOption == null || targetOption.value == null) return null
        for (option in options!!) {
            if (targetOption.value == option.value) {
                return DropdownOptionValue(option.text, option.value)
            }
        }
        return null
    }

    private fun findOptionByFullValue(jsonValue: String?): DropdownOptionValue? {
        if (options.isNullOrEmpty() || jsonValue == null) return null
        // Only the parsed value is compared; any text in the JSON is ignored.
        val targetOption = parseOption(jsonValue)
        if (targetOption == null || targetOption.value == null) return null
        for (option in options!!) {
            if (targetOption.value == option.value) {
                return DropdownOptionValue(option.text, option.value)
            }
        }
        return null
    }

    private fun parseOption(jsonValue: String?): DropdownOptionValue? {
        // Exceptions from Gson are printed and turned into null.
        return try {
            val `object` = Gson().fromJson(jsonValue, JsonObject::class.java)
            DropdownOptionValue(`object`)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
