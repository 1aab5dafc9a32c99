/*
 * Binds a form tag-selection control to its view. setModel reads the event triggers and the popup
 * and fold flags, initView builds the view from them and fires the onload event, and viewDidLoad
 * wires the selection listener. The chosen nodes are held in tagSelectValues and the tree of
 * choices in rootNode. updateOption2 rebuilds the tree from an options map, updateValue replaces
 * the selection from a JSON array string, and fetchValue serialises the selection back to JSON.
 * Each change ends in updateView, which pushes both into the view only once a behavior is
 * attached.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.FormTagSelectorBean
import com.ixrenix.quarora.form.view.FormTagselectView
import com.ixrenix.quarora.tagselect.bean.TagSelectNode
import com.ixrenix.quarora.tagselect.generator.TagDataGenerator
import com.ixrenix.quarora.tagselect.generator.TagTree

class FormTagSelectorViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol {

    private var onLoadModel: EventTriggerBean? = null;
    private var onValueChangeModel: EventTriggerBean? = null;
    /**
     * Kept as strings; only the exact value "1" turns the matching view option on in initView.
     */
    private var showpopup: String? = null;
    private var fold: String? = null;
    /**
     * Current selection, replaced by the view listener and cleared and refilled by updateValue.
     */
    private var tagSelectValues = mutableListOf<TagSelectNode>()
    private var rootNode: TagSelectNode? = null;

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        onLoadModel = getEvent("onload")
        onValueChangeModel = getEvent("onvaluechange")
        // The cast throws ClassCastException if the bean is not a FormTagSelectorBean.
        val formModel = model as FormTagSelectorBean
        this.showpopup = formModel.showPopup
        this.fold = formModel.fold
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val view = FormTagselectView.Builder(context)
                .setTitle(title)
                .setReadonly("1" == readonly)
                .setFold("1" == fold)
                .setShowpopup("1" == showpopup)
                .create()
        view.viewObservable = this
        // The onload event fires during view creation, before viewDidLoad attaches the listener
        // and pushes data.
        execEvent2(onLoadModel)
        return view
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as FormTagselectView).onTagSelectedListener = (object : FormTagselectView.OnTagSelectedListener{
            override fun onSelected(tagSelectNodes: List<TagSelectNode>) {
                if (tagSelectNodes != null) {
                    // Copying into a fresh list means later changes to the list the view passed in
                    // do not alter the held selection.
                    tagSelectValues = ArrayList()
                    tagSelectValues.addAll(tagSelectNodes)
                }
                updateView()
                // The value-change event fires only when a handler is set, and only after the view
                // has been refreshed.
                if (onValueChangeModel != null && !TextUtils.isEmpty(onValueChangeModel?.handler)) {
                    execEvent2(onValueChangeModel);
                }
            }
        })
        updateView()
    }

    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        // Only map data is accepted; in every other case the existing tree is kept.
        if (setterMixture == null || values == null || !values.dataIsMap()) {
            return
        }
        val map = values.convertToMap()
        // A missing key leaves obj null, and a value that is not a list becomes null through the
        // as? cast, so both reach createAreaData as null.
        var obj: Any? = null
        if (map != null) {
            obj = map.get(setterMixture.keyName)
        }
        // Rebuilds the tag tree from the option list stored under the setter's key
        rootNode = TagTree.createAreaTree(TagDataGenerator.createAreaData(setterMixture.properties, obj as? MutableList<Map<*, *>>))
        updateView()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) {
            return
        }
        // A non-String value throws ClassCastException here, outside the try block.
        val text = value as String
        try {
            // Clearing happens inside the try, so bad JSON leaves a partial selection. For
            // example, "[{...},5]" keeps the first node and then fails casting 5 to JsonObject.
            tagSelectValues.clear()

            if (!text.isNullOrBlank()) {
                val arr = Gson().fromJson(text, JsonArray::class.java)
                for (elem in arr) {
                    tagSelectValues.add(TagSelectNode(elem as JsonObject))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        var result = ""
        // An empty selection yields "" rather than "[]".
        if (tagSelectValues.size > 0) {
            val tagList = mutableListOf<TagBean>()
            for(node : TagSelectNode in tagSelectValues) {
                val bean = TagBean()
                // Blank fields fall back to the node's id and name. For example, key "" with id
                // "7" gives key "7".
                bean.key = if (!TextUtils.isEmpty(node.key)) node.key else node.id
                bean.text = if (!TextUtils.isEmpty(node.text)) node.text else node.name
                bean.color = node.color
                tagList.add(bean)
            }
            result = Gson().toJson(tagList)
        }
        return result
    }

    /**
     * Before the view exists this returns, and the held values are pushed later by viewDidLoad.
     * Otherwise the view is refreshed first, then given the tree, then reset to its default
     * selection.
     */
    private fun updateView() {
        if (this.behavior == null) {
            return
        }
        (this.behavior as FormTagselectView).refresh(FormViewData(tagSelectValues))
        (this.behavior as FormTagselectView).rootNode = rootNode
        (this.behavior as FormTagselectView).resetDefaultSelect()
    }

    /**
     * Shape written by fetchValue, one object per node with key, text and color; Gson leaves null
     * fields out by default.
     */
    inner class TagBean  {
        var key:String? = null
        var text:String? = null
        var color:String? = null
    }
}
