/*
 * Evaluates logic expressions against the page's uiFlyCodePage through
 * LogicExpressionParser.parser2, returning either a boolean or the raw string result.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser

fun FormPage2.executeConditionExpression(expression: String):Boolean{
    try {
        val parser2 = LogicExpressionParser.parser2(this.uiFlyCodePage, expression)
        // Only "true" or "1" counts as true. Any exception gives false here, or "" in
        // executeExpression.
        return (parser2 == "true" || parser2 == "1")
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
}

fun FormPage2.executeExpression(expression: String):String{
    try {
        return LogicExpressionParser.parser2(this.uiFlyCodePage, expression)
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }
}
