/*
 * Builds search conditions from the values of a result control and passes them to a container
 * control that can search its cache. The bean's condition groups are read property by property
 * through the result control. Empty values, and "__ismodified" entries equal to "0", are dropped,
 * and the remaining non-empty groups are collected into a list of lists handed to searchCache. No
 * configured properties, or a missing or unsuitable control, end the action with YES and no
 * search.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.text.TextUtils
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CacheDataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheSearchProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol

class CacheDataRequestHandler : ActionHandler() {
    /**
     * Constant names must match the bean's comparison text exactly because valueOf is used; an
     * empty comparison defaults to equal.
     */
    @Suppress("SpellCheckingInspection")
    enum class Comparison {
        equal, contain
    }

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // Any other bean type makes this cast throw, which runAction reports as an ERROR result.
        actionBean as CacheDataRequestBean
        if (actionBean.conditions.properties.isEmpty()) {
            return ActionResult(ActionResult.Type.YES)
        }

        //获取submitMaster容器控件
        val cacheSearchProtocol = formPage.dataVMSet.unsafeStore.firstViewVM(actionBean.containerCtrlCode).let { vm ->
            if (vm !is CacheSearchProtocol) {
                return ActionResult(ActionResult.Type.YES)
            }

            vm
        }

        //获取第一个控件
        formPage.dataVMSet.readVM {
            //是否比较整个列表排序  todo
        }
        // The result control must expose SimpleValueProtocol to supply values; otherwise the
        // action ends as YES.
        val resultCtrlVM = formPage.dataVMSet.unsafeStore.firstViewVM(actionBean.conditions.ctrlCode) as? SimpleValueProtocol
            ?: return ActionResult(ActionResult.Type.YES)    //获取到XW4AppSubmitMaster信息

        val paramCacheSortValues = ArrayList<List<ParamCacheSortValue>>()

        val conditionProperties = ArrayList<List<CacheConditionProperty>>()

        actionBean.conditions.properties.forEach { properties ->
            val cacheSortValue = ArrayList<ParamCacheSortValue>()
            val cacheCondition = ArrayList<CacheConditionProperty>()

            properties.forEach {
                val property = it as DataPropertyBean

                // A null value becomes "", which the check below then skips.
                val value =  resultCtrlVM.fetchValue(GetterPropertyMixture(property)) ?: ""
                // A comparison that names no constant makes valueOf throw, which fails the whole
                // action; for example, "" maps to equal and "contain" to contain.
                val paramCacheSortValue = ParamCacheSortValue(
                    it.ctrl.code, it.name, value
                    ,if (TextUtils.isEmpty(it.comparison)) Comparison.equal else Comparison.valueOf(it.comparison)
                )
                if (paramCacheSortValue.value.isEmpty()) {
                    return@forEach
                }
                // A property named "__ismodified" whose control returns "0" adds no condition.
                if (paramCacheSortValue.fieldname == "__ismodified" && paramCacheSortValue.value == "0") {
                    return@forEach
                }
                cacheSortValue.add(paramCacheSortValue)

                // The condition is copied from the bean's property and carries the fetched value.
                val cpb = CacheConditionProperty(it)
                cpb.value = value
                cacheCondition.add(cpb)
            }
            // A group whose every value was skipped adds no list, so searchCache receives only
            // groups that hold conditions.
            if (cacheSortValue.size != 0) {
                paramCacheSortValues.add(cacheSortValue)
            }

            if (cacheCondition.size != 0) {
                conditionProperties.add(cacheCondition)
            }

        }

        //开始验证数据
        cacheSearchProtocol.searchCache(conditionProperties)
        // YES is returned regardless of what searchCache finds.
        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Holds one fetched value with its control code, field name and comparison.
     */
    class ParamCacheSortValue(var ctrlcode: String, var fieldname: String, var value: String, var comparison: Comparison) {
    }
}
