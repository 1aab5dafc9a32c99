/*
 * Keeps a form control's attachments as a list parsed from a JSON array string and shows them in a
 * FormAttachmentView. setModel fills the list from the model value, and updateValue replaces it
 * whenever a new value arrives. Each change is pushed to the view through updateView, which does
 * nothing while no view behavior is attached. fetchValue turns the same list back into JSON.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.apaas.widget.view.attachment.FormAttachmentView

class FormAttachmentViewModel: FormControlViewModel(), SimpleValueProtocol {

    private var attachments: List<AttachmentValue> = ArrayList()

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        this.attachments = parseJsonAttachmentValue(model.value)
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormAttachmentView(context, mode)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        // Unchecked cast: any view other than the one built by initView throws ClassCastException
        // here.
        val formAttachmentView = formViewBehavior as FormAttachmentView
        formAttachmentView.apply {
            setTitle(this@FormAttachmentViewModel.title)
            setRequire(this@FormAttachmentViewModel.isRequired)
            setViewObservable(this@FormAttachmentViewModel)
        }

        // Pushes the current list to the view once it is configured.
        updateView()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value becomes an empty string, so the list is cleared rather than kept.
        val valueString = (value ?: "").toString()
        attachments = parseJsonAttachmentValue(valueString)
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // An empty list is reported as "[]" without going through Gson.
        if (attachments.isEmpty()) return "[]"
        return Gson().toJson(attachments)
    }

    override fun setProperty(key: String, value: String?) {
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
        }

    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormAttachmentView)?.setTitlecolor(titlecolor)
    }

    /**
     * Blank or null input yields an empty list. Array elements that are not objects are skipped,
     * so [{...}, 3, "x"] yields one item. Malformed JSON or a non-array value is logged, and the
     * items parsed before the failure are returned.
     */
    private fun parseJsonAttachmentValue(json: String?): List<AttachmentValue> {
        val list = ArrayList<AttachmentValue>()
        if (json.isNullOrBlank()) return list
        try {
            val jsonArray = Gson().fromJson(json, JsonArray::class.java)
            for (jsonElement in jsonArray) {
                if (jsonElement !is JsonObject) continue
                val attachmentValue = AttachmentValue(jsonElement)
                list.add(attachmentValue)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return list
    }

    private fun updateView() {
        behavior?.refresh(FormViewData(attachments))
    }
}
