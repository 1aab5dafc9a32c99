/*
 * Defines the protocol for controls that hold several inner controls and take list-shaped data.
 * The overriding updateValue turns an UpdateValue into a list of row maps and passes it, with the
 * paging model, to the three-argument updateValue that implementers override. fetchVMs exposes the
 * inner view models, grouped per row, for ConstraintCheckProtocol to validate.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture

/**
 * 一个data控件，可能有多个内部控件。
 * 如子表控件、布局控件、卡片控件、lookup控件
 */
interface ArrayControlProtocol : ComplexValueProtocol {


    /**
     * 从内部控件获取data getter。如子表控件，从内部控件拿到多行数据；
     * 或从所有visualVm拿到lookup配置getter
     * @param context GetterMixture
     * @return List<List<FormViewModel>>
     */
    fun fetchVMs(context: GetterMixture?): List<List<FormViewModel>>{
        return emptyList()
    }

    /**
     * 将UpdateValue中的数据给自己的控件(如布局控件,子表控件) --  如果数据是list则直接进行update，如果是map则内部尝试获取一次list
     * @param values UpdateValue
     * @param setterMixture SetterMixture
     */
    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        // Only list data is converted at this point; map data leaves this null and is resolved
        // below.
        val dataList = if (values.dataIsList()) values.convertToList() else null
        //尝试从map获取一次list
        val listData = if (!values.dataIsMap()) dataList else {
            // For map data, the row list is read from the entry under the setter's keyName.
            val mapV = values.convertToMap()?.get(setterMixture?.keyName ?: "")
            UpdateValue(mapV).convertToList()
        }
        // Data that is neither a list nor a convertible map reaches implementers as an empty list,
        // never null.
        updateValue(setterMixture, listData ?: listOf(), values.pagingModel)
    }


    /**
     * 将传进来的数据list(已封装成value)交给自己的内部控件：子表有多行，则传入list数据会循环update每一行。布局则直接update内部控件
     * @param setterMixture SetterMixture
     * @param values List<Map<String, Any?>>
     */
    fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo : PagingModel?) {

    }
}
