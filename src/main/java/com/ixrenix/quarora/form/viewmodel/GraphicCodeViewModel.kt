/*
 * Holds the string shown by a graphic-code form control and keeps it in step with its view.
 * setModel seeds curValue from the model value, and initView picks a default size by object type.
 * viewDidLoad reconfigures the reused view, registers this model as its observer and installs a
 * callback that copies edits from the view into curValue. updateValue routes outside values
 * through updateView, which stores first and refreshes only when a behavior exists; fetchValue
 * returns curValue as it is.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.GraphicCodeBean
import com.ixrenix.quarora.form.view.GraphicCodeView

class GraphicCodeViewModel : FormControlViewModel(), SimpleValueProtocol {

    /**
     * Current value, written by setModel, updateView and the view callback.
     */
    private var curValue: String? = null
    private var defaultValues: String? = null
    private var defaultWidth: String? = null
    private var defaultHeight: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // A null or empty model value becomes "", so curValue starts non-null.
        defaultValues = if (!TextUtils.isEmpty(getModel().value)) getModel().value else ""
        curValue = defaultValues
    }

    private fun getModel(): GraphicCodeBean = this.model as GraphicCodeBean

    override fun initView(context: Context): FormViewBehavior<*> {
        val screenWidth: Int = PhotoUtils.getScreenWidth(ApplicationContext.getContext())
        // "qr_code" gets a square 160 by 160 default, and any other type gets a height of 90 and
        // the full screen width. For example, a 1080-pixel screen gives width "1080". A height or
        // width set on the control overrides these defaults.
        if ("qr_code" == getModel().objectType) {
            defaultHeight = "160"
            defaultWidth = "160"
        } else {
            defaultHeight = "90"
            defaultWidth = screenWidth.toString()
        }
        return GraphicCodeView.Builder().setContext(context).
                setReadonly_2(isReadonly).
                setRequired_2(isRequired).
                setTitle_2(title).
                setHeight_2(if (!height.isNullOrEmpty()) height else defaultHeight).
                setWidth_2(if (!width.isNullOrEmpty()) width else defaultWidth).
                setFontSize_2(getModel().fontSize).
                setObjectType(getModel().objectType).
                setViewStyle_2(viewStyle).
                create()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        // viewReuse applies the settings to the existing view instead of creating one. If a
        // safe-called setter returns null, the observer and callback below are skipped.
        val builder = GraphicCodeView.Builder().setReadonly_2(isReadonly).setRequired_2(isRequired).
        setTitle_2(title).
        setHeight_2(if (!height.isNullOrEmpty()) height else defaultHeight).
        setWidth_2(if (!width.isNullOrEmpty()) width else defaultWidth)?.
        setFontSize_2(getModel().fontSize)?.
        setObjectType(getModel().objectType)?.
        setViewStyle_2(viewStyle)?.
        viewReuse(formViewBehavior as GraphicCodeView)
        builder?.setViewObservable(this)
        builder?.setGraphicCodeCallBack(getGraphicCodeCallBack())
        // The view is filled from curValue only after the callback is wired.
        behavior.refresh(FormViewData(curValue))
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value becomes "", which clears the shown code.
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return curValue
    }

    fun getCurValue(): String? {
        return curValue
    }

    fun setCurValue(curValue: String?) {
        this.curValue = curValue
    }

    fun updateView(value: String?) {
        curValue = value
        // The value is stored even without a view, so fetchValue reflects it and viewDidLoad shows
        // it later.
        if (behavior == null) {
            return
        }
        behavior.refresh(FormViewData(curValue))
    }

    override fun onViewHeightChange() {
        super.onViewHeightChange()
        // After the base handling, the layout is marked dirty so the new height is measured again.
        markYogaDirty()
    }

    private fun getGraphicCodeCallBack() : GraphicCodeView.GraphicCodeCallBack{
        return object : GraphicCodeView.GraphicCodeCallBack{
            override fun valueChange(value: String?) {
                // Only stores the edited value; it neither refreshes the view nor fires an event.
                setCurValue(value)
            }
        }
    }
}
