package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture

/**
 * 复杂数据控件托管自己所有更新/获取值逻辑
 * 如子表、list控件
 */
interface ComplexValueProtocol {

    /**
     * 取值：重写自己的取值。如布局控件，子表控件。lookup控件重写
     * 取值逻辑有两种理解：
     * 1. 是给表单使用的，表单需要汇总数据提交，则把取到的数据封装成FetchedValue，一般要取到内部所有控件的值
     * 2. 给外部引擎使用的，引擎事件需要控件的getter去取数据，并传给getter下一个控件，则封装成UpdateValue，以便后续控件可以直接使用UpdateValue更新数据
     * @param getterMixture GetterMixture
     * @return FetchedValue 已经封装好的值，需要给下个控件更新时也可直接使用
     */
    fun fetchValue(getterMixture: GetterMixture?): FetchedValue?{
        // The default is an empty FetchedValue rather than null, so callers get a value even from
        // controls that do not override this.
        return FetchedValue()
    }

    /**
     * 更新值：重写自己的更新值。如布局控件，子表控件。lookup控件重写
     * @param values UpdateValue 封装数据。如带分页信息等
     * @param setterMixture SetterMixture get/set 控件等混合信息
     */
    fun updateValue(values: UpdateValue, setterMixture: SetterMixture?){
    }

    /**
     * 内部控件值改变time, 一定会调用childUpdate进行检测。
     * 此方法外部会多次调用
     * @param ctrlCode 内部控件code
     * @param os
     * @param values 值改变的map 格式 {'ctrlCode#forceValue': 'xxx'
     * , 'ctrlCode#option': [], 'ctrlCode': ''}
     * @return 当前控件如果不相应内部控件的改变则返回（如lookup选项只取返回字段时，内部控件改变不导致自己改变）return false，不再处理
     */
    fun acceptInnerCtrl(ctrlCode: String, os : SetterMixture, values: Map<String, Any?>): Boolean{
        // By default a control ignores inner control changes, and returning false stops any
        // further handling of the change.
        return false
    }

    /**
     * 当内部控件改变事件发生时才会调用
     * @param ctrlCode String
     * @param context EventContext
     * @return Boolean
     */
    fun isResponsible(ctrlCode: String, context: EventContext): Boolean{
        // Defaults to false, so a control handles inner control change events only when it
        // overrides this.
        return false
    }

    /**
     * 是否请求option  -- 默认全部都更新
     * @return Boolean
     */
    fun shouldRequestOption(setterMixture: SetterMixture, inputParam: Map<String,Any?>): Boolean{
        // Defaults to true, so options are requested unless an implementer opts out.
        return true
    }
}
