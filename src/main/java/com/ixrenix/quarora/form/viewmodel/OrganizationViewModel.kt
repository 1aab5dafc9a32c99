/*
 * Connects a form-engine picker control to OrganizationView by turning incoming values into
 * OrganAreaNode objects held in mList, showing them, and giving them back as JSON. A value is
 * either a JSON array of node objects or a plain id. A plain id is looked up in hashMapList, the
 * option rows that updateOption2 stores. Those rows are also built into a tree on an IO coroutine
 * and passed to the view on the main thread. An id that arrives before the options stays without a
 * name until updateOptions re-resolves singleNode against the new rows.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.organization.bean.OrganAreaNode
import com.ixrenix.quarora.organization.from.OrganizationView
import com.ixrenix.quarora.organization.generator.OrganAreaDataGenerator
import com.ixrenix.quarora.organization.generator.OrganAreaTree
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OrganizationViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol {

    /**
     * The one node reused for plain-id values; buildAreaNode fills it in place, so an mList built
     * in the plain-id branch holds this same instance.
     */
    private var singleNode = OrganAreaNode()
    private var mList: MutableList<OrganAreaNode> = mutableListOf()
    /**
     * Option rows from the last updateOption2; while this is null, buildAreaNode leaves any node
     * unchanged.
     */
    var hashMapList: List<HashMap<*, *>> ?=null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return OrganizationView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as OrganizationView).setGotoOnClickListener { map ->
            val array = map?.keys?.map { key -> MemoryVM(key, map[key]) }
            // Each entry of the click map becomes a MemoryVM argument to the onclicked event; a
            // null map passes a null array.
            execEvent2(getEvent("onclicked"), array, null)
        }
    }
    override fun viewWillDisplay() {
        // Runs the load event only when the view is not already showing.
        if (isViewDisplay){
            return
        }
        execOnLoad2()
    }
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A missing component or value becomes an empty string before it reaches updateViewData.
        val component = propertyMixture?.component ?: ""
        val text = value?.toString() ?: ""
        updateViewData(component, text)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val component = propertyMixture?.component ?: ""
        // packUpValue ignores the component, so every getter gets the whole list.
        return packUpValue(component)
    }

    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        if (values == null || setterMixture==null) return
        var value: List<Map<String, Any>>? = null
        if (values.dataIsMap()) {
            // Only map-shaped data is read, by setterMixture.keyName; any other shape leaves value
            // null and the update is dropped.
            value = (values.fetchMetaValue(setterMixture.keyName) as List<Map<String, Any>>?)
        }
        if (value == null) return
        // Each property gives a (keyName, component) pair, which the generator uses to map option
        // fields.
        val kv = mutableListOf<Pair<String, String>>()
        setterMixture.properties.forEach {
            kv.add(Pair(it.keyName,it.component))
        }
        updateOptions(kv, value)
    }

    private fun updateOptions(keymaps: List<Pair<String, String>>, value: List<Map<String, Any>>) {
        hashMapList = OrganAreaDataGenerator.createOrganAreaNodes(keymaps,value)
        // Re-resolves singleNode against the new rows, so an id set earlier now gets its name and
        // paths filled in.
        buildAreaNode(singleNode, hashMapList)
        if (behavior==null) return
        (behavior as OrganizationView).updateAreasView(mList)
        // The tree is built only when the view has a lifecycle owner; without one, setRootNode and
        // initData are not called for this update.
        val lifecycleOwner: LifecycleOwner ?= ViewTreeLifecycleOwner.get(behavior.view)
        lifecycleOwner?.let {
            it.lifecycleScope.launch(Dispatchers.IO) {
                println("组织架构控件树构建中...")
                // createAreaTree runs off the main thread and reads hashMapList when the coroutine
                // runs, not when it was launched.
                val root: OrganAreaNode  =  OrganAreaTree.createAreaTree(hashMapList)
                println("组织架构控件树创建完成...")
                withContext(Dispatchers.Main) {
                    // behavior is checked again because it may have been cleared while the tree
                    // was being built.
                    if (behavior == null) return@withContext
                    (behavior as OrganizationView).setRootNode(root)
                    (behavior as OrganizationView).initData()
                }
            }
        }

    }

    private fun updateViewData(component: String?, value: String?) {
        val cmp = component ?: ""
        if (value == null)return
        if(isParseJson(value)){
            try {
                val jsonArray = JSONArray(value)
                // An empty array returns here and leaves mList and the view as they were.
                if (jsonArray.length() <= 0)return
                mList = getListNodes(jsonArray)
                if (behavior == null) return
                (behavior as? OrganizationView)?.updateAreasView(mList)
            } catch (e: JSONException) {
                // Any JSONException from parsing or getListNodes abandons the whole update, so
                // mList keeps its earlier contents.
                e.printStackTrace()
            }
        }else{
            // Only the "id" component changes the id; any other component re-resolves and shows
            // the id already held.
            if (cmp == "id") singleNode.id = value
            buildAreaNode(singleNode, hashMapList)
            val list: MutableList<OrganAreaNode> = mutableListOf()
            list.add(singleNode)
            mList = list
            // mList is replaced even when the view is not refreshed, for example when no option
            // row matched yet and name and namepath are both empty.
            if (behavior == null || (TextUtils.isEmpty(singleNode.name) && TextUtils.isEmpty(singleNode.namepath))) return
            (behavior as? OrganizationView)?.updateAreasView(mList)
        }
    }

    private fun packUpValue(component: String): String {
        // An empty list returns "" rather than "[]".
        return if (mList.isNotEmpty()) Gson().toJson(mList) else ""
    }


    private fun buildAreaNode(areaNode: OrganAreaNode?, list: List<HashMap<*, *>>?) {
        // Needs a non-empty id on the node and at least one option row; otherwise the node is left
        // unchanged.
        if (areaNode == null || list == null || TextUtils.isEmpty(areaNode.id) || list.isEmpty()) return
        for (code in list) {
            // Rows are matched by the string form of their "id"; the first match is copied and the
            // loop stops there.
            if (!TextUtils.isEmpty(areaNode.id) && areaNode.id == code["id"].toString()) {
                for (key in code.keys) {
                    val keys = key.toString()
                    when(keys){
                        "id"->{
                            // as? String sets the field to null when the row value is not a
                            // String, for example a number.
                            areaNode.id = code[keys] as? String
                        }
                        "name"->{
                            areaNode.name = code[keys] as? String
                        }
                        "namepath"->{
                            areaNode.namepath = code[keys] as? String
                        }
                        "idpath"->{
                            areaNode.idpath = code[keys] as? String
                        }
                        "regionCode"->{
                            areaNode.regionCode = code[keys] as? String
                        }
                        "regionCodePath"->{
                            areaNode.regionCodePath = code[keys] as? String
                        }
                        "parentId"->{
                            areaNode.parentId = code[keys] as? String
                        }
                        "select"->{
                            val value = code[keys] as? String
                            // select is true only for the String "1"; an Int 1 fails the cast and
                            // gives false.
                            areaNode.select = !TextUtils.isEmpty(value) && value == "1"
                        }
                    }
                }
                break
            }
        }
    }



    private fun getListNodes(jsonArray: JSONArray): MutableList<OrganAreaNode> {
        val list: MutableList<OrganAreaNode> = mutableListOf()
        val length = jsonArray.length()
        for (i in 0 until length) {
            // getJSONObject throws JSONException when an element is not an object, which ends the
            // parse in updateViewData.
            val jsonObject: JSONObject? = jsonArray.getJSONObject(i)
            if (jsonObject == null) break
            val node = OrganAreaNode()
            // The JSON keys differ from the option-row keys: text fills name, textpath namepath,
            // key regionCode, keypath regionCodePath, and parentid parentId.
            if (jsonObject.has("text")) {
                var text: String? = jsonObject["text"].toString()
                if (TextUtils.isEmpty(text)) text = ""
                node.name = text
            }
            if (jsonObject.has("textpath")) {
                var text = jsonObject["textpath"].toString()
                if (TextUtils.isEmpty(text)) text = ""
                node.namepath = text
            }
            if (jsonObject.has("id")) {
                var text = jsonObject["id"].toString()
                if (TextUtils.isEmpty(text)) text = ""
                node.id = text
            }
            if (jsonObject.has("idpath")) {
                var text = jsonObject["idpath"].toString()
                if (TextUtils.isEmpty(text)) text = ""
                node.idpath = text
            }
            if (jsonObject.has("key")) {
                var text = jsonObject["key"].toString()
                if (TextUtils.isEmpty(text)) text = ""
                node.regionCode = text
            }
            if (jsonObject.has("keypath")) {
                var text = jsonObject["keypath"].toString()
                if (TextUtils.isEmpty(text)) text = ""
                node.regionCodePath = text
            }
            if (jsonObject.has("parentid")) {
                var text = jsonObject["parentid"].toString()
                if (TextUtils.isEmpty(text)) text = ""
                node.parentId = text
            }
            // A node is added for every object, even one with none of the known keys, so the list
            // length always matches the array.
            list.add(node)
        }
        return list
    }


    // Treats the value as a JSON node array when it starts with "[" and mentions any of the node field names
    private fun isParseJson(json: String) : Boolean {
        // Because "id" is a substring of "idpath" and "parentid", and "text" and "key" of their
        // path forms, only the short names decide the result; any array-shaped value containing "id",
        // "text" or "key" goes down the JSON branch.
        return json.trimStart().startsWith("[") && (json.contains("text") || json.contains("textpath") || json.contains("key") || json.contains("keypath") || json.contains("id") || json.contains("idpath") || json.contains("parentid"))
    }
}
