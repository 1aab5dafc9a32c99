/*
 * An on/off switch control that keeps its state in currentStatus and exchanges it with the model
 * and callers as the strings "1" and "0". setModel seeds the state, and viewDidLoad binds the
 * title, readonly, required and display style, installs the check listener, and then pushes the
 * state to the view. User toggles notify observers, while updateValue changes the state silently
 * and refreshes. setProperty adds handling for "titlecolor".
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormSwitchBean
import com.ixrenix.apaas.widget.view.FormSwitchView

/**
 * 开关数据模型
 */
class FormSwitchViewModel : FormControlViewModel(), SimpleValueProtocol {

    /** 当前状态, true为选中 */
    private var currentStatus: Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // Only the exact string "1" means on; null, "", "true" or "0" all leave it off.
        this.currentStatus = "1" == model.getValue()
    }

    private fun getTheModel(): FormSwitchBean {
        return this.model as FormSwitchBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormSwitchView(context, this.getViewStyle())
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val formSwitchView = formViewBehavior as FormSwitchView

        // 绑定数据
        formSwitchView.setTitle(this.getTitle()?.translate())
        formSwitchView.setReadonly(this.isReadonly())
        formSwitchView.setRequire(this.isRequired())
        formSwitchView.setDisplayStyle(this.getTheModel().displayStyle)
        formSwitchView.setOnCheckChangeListener {
            // The state change is wrapped in valueWillChange/valueDidChange so observers are
            // notified of the new value.
            this.valueWillChange()
            this.currentStatus = it
            this.valueDidChange()
        }
        formSwitchView.setViewObservable(this)

        // 状态更新
        this.updateView()
    }

    /**
     * 设置是否选中, 供非视图层调用
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Only a String equal to "1" turns the switch on; null, the number 1, or any other value
        // turns it off.
        this.currentStatus = "1" == value
        this.updateView()
    }

    /**
     * 获取是否选中, 供非视图层调用
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // Mirrors the encoding read in setModel, so the value round-trips as "1"/"0".
        return if (this.currentStatus) "1" else "0"
    }

    /**
     * 设置自定义属性
     * @param key 字段名
     * @param value 值
     */
    override fun setProperty(key: String?, value: String?) {
        // The base class handles the key first; "titlecolor" is then also forwarded to the view.
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> this.setTitlecolor(value) // 切换视图的标题色
        }
    }

    /**
     * 切换视图的标题色
     */
    private fun setTitlecolor(titlecolor: String?) {
        (this.behavior as? FormSwitchView)?.setTitlecolor(titlecolor)
    }

    /**
     * 更新视图的状态
     */
    private fun updateView() {
        // With no behavior attached this does nothing, so the state from setModel reaches the view
        // only through the call in viewDidLoad.
        this.behavior?.refresh(FormViewData(if (this.currentStatus) "1" else "0"))
    }
}
