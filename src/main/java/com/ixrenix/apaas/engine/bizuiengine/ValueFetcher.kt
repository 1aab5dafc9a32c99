/*
 * Collects values from a page's view models into a FetchedValue, guided by sorter, getter and
 * property declarations. A declaration names its source either by control code or name, which
 * selects a view model implementing one of the value protocols, or by key name, which selects a
 * memory view model. fetchGettersValue handles each getter in turn. For plain getters it delegates
 * to fetchPropertiesValue and nests that result under the getter's key. File upload information
 * from view models implementing FileTakerProtocol is gathered alongside the business data.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.SorterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SorterValueProtocol
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo

object ValueFetcher {


    /**
     * 获取值
     * @param vms 所有组件viewModel
     * @param sorterBean 值声明
     * @return [FetchedValue] 获取到的值
     */
    fun fetchValue(formID:String , vms:Array<DataVM>,  sorterBean: SorterBean): FetchedValue {
        val value = FetchedValue()
        // An empty control code, or no matching sorter view model, yields an empty result rather
        // than an error.
        if (sorterBean.ctrlCode.isEmpty()) return value
        val ctrlCode = sorterBean!!.ctrlCode

        // The view model must both implement SorterValueProtocol and be a ViewVM whose code
        // matches. Its value is stored under the sorter's name.
        val vm : DataVM? = vms.find { (it is SorterValueProtocol) && (it as? ViewVM)?.code == ctrlCode }
        val sorterVM =  vm as? SorterValueProtocol ?: return value
        value.appendBizData(mapOf(sorterBean.name to sorterVM.fetchValue()))
        return value
    }




    /**
     * 获取数据声明对应的值
     * @param vms 当前页面的所有ViewModel
     * @param getter getter声明
     * @return 返回要获取的值
     */
     fun fetchGetterValue(formPage: EngineUIFlyCodeOperation2? ,vms:Array<DataVM>,getter: GetterMixture):FetchedValue{
        return fetchGettersValue(formPage , vms , listOf(getter))
    }

    /**
     * 获取数据声明对应的值
     * @param vms 当前页面的所有ViewModel
     * @param getters getter声明的集合
     * @return 返回要获取的值
     */
    fun fetchGettersValue(formPage: EngineUIFlyCodeOperation2? ,vms:Array<DataVM>,getters:List<GetterMixture>):FetchedValue{
        val fetchedValue = FetchedValue()
        getters.forEach {
            val getter = it
            val ctrlCode = getter.ctrlCode
            // A control code takes precedence, and the getter is read from that view model alone.
            // One view model may contribute both complex data and file infos.
            if (ctrlCode.isNotEmpty()){
                val viewVM =  vms.firstViewVM(ctrlCode)
                val protocol = viewVM as? ComplexValueProtocol
                if (protocol != null){
                    val complexDataPropValue = protocol.fetchValue(getter)
                    if (complexDataPropValue != null){
                        fetchedValue.appendFetchedValue(complexDataPropValue)
                    }
                }

                val fileTaker = viewVM as?  FileTakerProtocol
                if (fileTaker != null){
                    val fileInfo = fileTaker.fetchUploadFileInfo()
                    if (fileInfo != null) fetchedValue.appendFileInfos(fileInfo.map { info -> info })
                }
                return@forEach
            }
            // List getters read a memory view model by key. A missing model or a non-list value is
            // stored as an empty list.
            if (getter.dataType == GetterMixture.DataType.LIST){
                val vm = vms.firstMemoryVM(getter.keyName)
                val list = vm?.fetchValue() as? List<*>
                fetchedValue.appendBizData(mutableMapOf(getter.keyName to (list ?: emptyList<Any?>())))
                return@forEach
            }

            // Otherwise the getter's properties are resolved into a map placed under the getter's
            // key, and their file infos are carried along.
            val properties = getter.properties
            val properValue = fetchPropertiesValue(formPage , vms ,properties)
            fetchedValue.appendBizData(mutableMapOf(getter.keyName to properValue.bizData))
            fetchedValue.appendFileInfos(properValue.fileInfo)
        }
        return fetchedValue
    }



    fun fetchPropertiesValue(formPage: EngineUIFlyCodeOperation2? , vms: List<DataVM>, properties: List<GetterPropertyMixture>): FetchedValue {
        return fetchPropertiesValue(formPage , vms.toTypedArray() , properties)
    }

    /**
     * 抓取赋值属性值
     * @param vms 组件View对应得viewModel
     * @param properties 声明属性
     */
    fun fetchPropertiesValue(formPage: EngineUIFlyCodeOperation2? , vms:Array<DataVM> ,properties:List<GetterPropertyMixture>): FetchedValue {
        // Each result is written into this map by keyName, so properties sharing a key name
        // overwrite earlier ones.
        var properObj = mutableMapOf<String, Any?>()
        val fileInfos:  ArrayList<UploadFileInfo> = ArrayList()

        properties.forEach {
            var fieldValue: String = ""

            val property = it
            val ctrlCode = property.ctrlCode
            val ctrlName = property.ctrlName
            var defaultValue: String = property.defaultValue
            val keyName =  property.keyName
            if (ctrlCode.isNotEmpty() || ctrlName.isNotEmpty()) {
                // A code alone matches ViewVM.code and a name alone matches ViewVM.name. When both
                // are set no lookup happens, so the value stays empty and falls to the default.
                val viewVM: SimpleValueProtocol? = if (ctrlCode.isNotEmpty() && ctrlName.isEmpty()) {
                    vms.find { (it is SimpleValueProtocol) && (it as? ViewVM)?.code == ctrlCode } as? SimpleValueProtocol
                } else if (ctrlCode.isEmpty() && ctrlName.isNotEmpty()) {
                    vms.find { (it is SimpleValueProtocol) && (it as? ViewVM)?.name == ctrlName } as? SimpleValueProtocol
                } else {
                    null
                }
                if (viewVM != null) {
                    val value = viewVM.fetchValue(property)
                    if (value != null) {
                        fieldValue = value
                    }
                    val fileTaker = viewVM as? FileTakerProtocol
                    if (fileTaker != null) {
                        val fileInfo = fileTaker.fetchUploadFileInfo()
                        fileInfos.addAll(fileInfo)
                    }
                }
            } else if (keyName.isNotEmpty()) {
                // With no control reference, the key name selects a memory view model and its
                // string value.
                val memoryVM = vms.firstMemoryVM(keyName)
                val value = memoryVM?.fetchStringValue()
                if (value != null) {
                    fieldValue = value
                }
            }
            // The default applies only when nothing non-empty was fetched. It is evaluated as a
            // logic expression when it is one and a page is available. E.g. fetched "" with
            // default "0" stores "0", while fetched "5" stores "5".
            if (fieldValue.isEmpty() && defaultValue.isNotEmpty()) {
                if (LogicExpressionParser.isLogicExpression(defaultValue) && formPage !=null) {
                    defaultValue = LogicExpressionParser.parser2(formPage , defaultValue)
                }
            }else{
                defaultValue = fieldValue
            }
            properObj[keyName] = defaultValue
        }
        return FetchedValue(properObj , fileInfos)
    }




}
