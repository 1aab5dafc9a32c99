/*
 * View model that turns the switch configuration's page references into title and page-code pairs,
 * keeping only those whose hidden condition and function code allow them. The list is built on the
 * first getRefItems call that finds it empty and is then reused; updateMenuValue appends
 * navigation models to the same list.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.PageSwitchBean
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

class SwitchPageVM(val pageSwitchBeans: PageSwitchBean): ViewVM, NavigationMenuProtocol {
    private val _refItems = mutableListOf<RefItem>()

    class RefItem(val title: String, val pageCode: String)

    override val name: String get() = ""
    override val code: String get() = pageSwitchBeans.code

    fun getRefItems(engine: EngineUIFlyCodeOperation2): Array<RefItem>{
        // Filled only while empty, so later calls return the stored list even if conditions
        // change; an empty result is recomputed on the next call.
        if (_refItems.isEmpty() && pageSwitchBeans.pageRefs.isNotEmpty()) {
            val items = pageSwitchBeans.pageRefs.filter {
                // A reference is kept only when its hidden expression is false or is not an
                // expression, hidden is neither "true" nor "1", and its function code is allowed.
                return@filter checkCondition(engine,it.hidden) && it.hidden != "true" && it.hidden != "1" && checkFunctionCode(it.functionCode)
            }.map {
                return@map RefItem(it.title, it.pageCode)
            }
            _refItems.addAll(items)
        }
        return _refItems.toTypedArray()
    }

    override fun updateMenuValue(menuData: List<Any>) {
        val data = menuData as List<PageNavigationModel>
        data.forEach {
            _refItems.add(RefItem(it.title, it.pagecode))
        }
    }

    private fun checkCondition(engine: EngineUIFlyCodeOperation2,condition: String): Boolean{
        if (condition.isNotEmpty() && LogicExpressionParser.isLogicExpression(condition)){
            // A true expression means hidden, so the result is negated.
            return !LogicExpressionParser.executeConditionExpression2(engine, condition)
        }
        return true
    }

    private fun checkFunctionCode(code: String): Boolean{
        if (code.isEmpty()) return true
        // With no account info or no function codes, the page is allowed.
        return UserInfo.accountInfo?.functionCodes?.contains(code) ?: true
    }
}
