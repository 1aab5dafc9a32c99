/*
 * Base for form controls that remembers a control's value from before its first tracked edit,
 * reports each edit to listeners and the page cache, and routes generic value reads and writes to
 * the value protocol the concrete control implements. Subclasses call valueWillChange before
 * altering the value and valueDidChange afterwards, so isSameAsOriginValue can compare the current
 * value with the one captured first. Reads and writes pick their path from the getter or setter
 * type: property getters and setters go to SimpleValueProtocol, array ones to
 * ComplexValueProtocol, and any other type goes to whichever protocol the control has.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.category.PageCacheOperation
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter

/**
 * 页面控件
 */
abstract class FormControlViewModel : FormViewModel(), FCControlProtocol {

    /**
     * 是否调用过修改原值方法
     */
    private var isModifiedOriginValue  = false

    /**
     * 原值
     */
    private var originValue : String? = null

    /**
     * Widens clone to public and relies entirely on the superclass copy.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 控件值将要改变
     */
    protected fun valueWillChange() {
        // Only the first call captures the origin, so later edits keep the value from before the
        // first change; nothing here resets the flag.
        if (isModifiedOriginValue) {
            return
        }
        isModifiedOriginValue = true
        // A control without SimpleValueProtocol still sets the flag but keeps a null origin, which
        // isSameAsOriginValue then treats as empty.
        val selfValue = this as? SimpleValueProtocol
        originValue = selfValue?.fetchValue(null)
    }

    /**
     * 控件值已经改变
     * @param triggerable 是否触发变更传递
     */
    protected fun valueDidChange(triggerable: Boolean = true) {
        // Controls lacking SimpleValueProtocol skip listeners, the cache update and the change
        // event.
        val selfValue = this as? SimpleValueProtocol ?: return

        // A null value is passed on as "" so listeners and the cache always get a string.
        val value = selfValue.fetchValue(null) ?: ""

        if (this is ConstraintCheckProtocol) {
            updateCtrlConstraintCheckResult(null)
        }

        onValueChangeListener?.onValueChange(value, "")
        // 值变更了，需要更新页面缓存
        if (onPageCacheNeedChangeListener != null) {
            // The cache key falls back to "" when there is no callback or its operation is not a
            // PageCacheOperation.
            val pageCacheOperation = formViewModelCallback?.pageCacheOperation as? PageCacheOperation
            val keyName = pageCacheOperation?.cacheKey ?: ""
            onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                CacheValueInfo(formId, code, keyName, value)
            }
        }

        if (triggerable) {
            triggerValueChangeEvent()
        }
    }

    /**
     * Without this overload, Java callers could not omit the argument, since the Kotlin default is
     * not visible to them; it behaves like valueDidChange(true).
     */
    protected fun valueDidChange() {
        valueDidChange(true)
    }

    /**
     * 判断当前的输入值是否和原始值相同
     * @return 输入值和原始值相同则返回true ; 否则返回false
     */
    fun isSameAsOriginValue(): Boolean {
        // 从来没有改变过值 ，可以认为是相同的
        if (!isModifiedOriginValue) {
            return true
        }

        // 返回当前控件值
        val selfValue = this as? SimpleValueProtocol
        val value = selfValue?.fetchValue(null)

        // Null and "" count as equal: origin null with value "" returns true, while origin "a"
        // with value "" returns false at the next check.
        val originEmpty = originValue.isNullOrEmpty()
        val valueEmpty = value.isNullOrEmpty()
        if (originEmpty != valueEmpty) {
            return  false
        }
        // Reached only when both emptiness flags match, so this holds exactly when both sides are
        // empty.
        if (originEmpty && originEmpty == valueEmpty ) {
            return true
        }
        if (originValue != value) {
            return false
        }
        return  true
    }

    // fc
    override fun fetchControlValue(getter: FCGetter?): Any? {
        return when (getter) {
            is FCControlValueGetter -> {
                val selfValue = this as? SimpleValueProtocol
                selfValue?.fetchValue(GetterPropertyMixture(getter))
            }
            is FCArrayControlValueGetter -> {
                // Reads the complex value through the mixture, then returns its bizData entry
                // under the mixture's key, or null if any step yields null.
                val selfValue = this as? ComplexValueProtocol ?: return null
                val getterMix = GetterMixture(getter)
                val complexValue = selfValue.fetchValue(getterMix)
                val keyName = getterMix.keyName
                complexValue?.bizData?.get(keyName)
            }
            else -> {
                if (this is SimpleValueProtocol) {
                    this.fetchValue(null)
                } else if (this is ComplexValueProtocol) {
                    // Without a getter, a complex control answers with the bizData entry stored
                    // under the "" key.
                    this.fetchValue(null)?.bizData?.get("")
                } else {
                    null
                }
            }
        }
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        when (setter) {
            is FCControlValueSetter -> {
                val selfValue = this as? SimpleValueProtocol ?: return
                selfValue.updateValue(value, SetterPropertyMixture(setter))
            }
            is FCArrayControlValueSetter -> {
                val selfValue = this as? ComplexValueProtocol ?: return
                selfValue.updateValue(UpdateValue(value), SetterMixture(setter))
            }
            else -> {
                // A control implementing both protocols receives both updates.
                if (this is SimpleValueProtocol) {
                    this.updateValue(value, null)
                }
                if (this is ComplexValueProtocol) {
                    this.updateValue(UpdateValue(value), null)
                }
            }
        }
    }

    override fun fetchControlPropertyValue(property: String): Any? {
        return  getProperty(property)
    }

    override fun updateControlProperty(property: String, value: Any?) {
        // Properties are stored as strings; a null value stays null.
        setProperty(property, value?.toString())
    }

    override fun callControlTriggerEvent(trigger: String) {
        execEvent(trigger)
    }

    /**
     * Restores a cached value: the origin is captured first, then the value is set, the change
     * event runs and constraints are rechecked, but unlike valueDidChange no value listener or
     * page-cache update is fired.
     */
    override fun setCacheValue(info: CacheValueInfo?) {
        val selfValue = this as? SimpleValueProtocol ?: return
        valueWillChange()
        selfValue.updateValue(info?.value, null)
        triggerValueChangeEvent()
        if (this is ConstraintCheckProtocol) {
            updateCtrlConstraintCheckResult(null)
        }
    }

    private fun triggerValueChangeEvent() {
        // Runs the event the model configures for value changes.
        execEvent2(model.onValueChangeEvent)
    }
}
