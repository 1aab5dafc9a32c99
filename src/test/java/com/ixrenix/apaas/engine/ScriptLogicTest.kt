/*
 * Drives the script engine through LogicalValuate: it registers a login's function codes and
 * checks them, and it evaluates logic expressions that call helper functions. Every result comes
 * back as the string "true" or "false", not as a Boolean. Each test opens an operation before it
 * evaluates anything, and the @After method closes it.
 */
package com.ixrenix.apaas.engine

import com.ixrenix.apaas.engine.js.logicexpression.LogicalValuate
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Function permissions and logic expressions, run by the bundled scripts in the script engine. */
@RunWith(RobolectricTestRunner::class)
class ScriptLogicTest {

    /**
     * Pairs each test's openOperation calls with one close, so no open operation carries into the
     * next test.
     */
    @After
    fun close() = UIFlyCodeBizOperation.closeOperation()

    @Test
    fun permissionsOfTheLoginAreCheckedAndSurviveTheMainScreensReload() {
        UIFlyCodeBizOperation.openOperation(false)
        LogicalValuate.evaluateRegisterPermission2Function(listOf("A01", "B02"))
        assertEquals("true", LogicalValuate.evaluateCheckPermissionOfFunction("A01"))
        // A list that holds an unregistered code (C03) yields "false" even though A01 is
        // registered.
        assertEquals("false", LogicalValuate.evaluateCheckPermissionOfFunction(listOf("A01", "C03")))

        // Opening the operation again without closing it first mirrors the main screen's reload;
        // B02, registered before the reopen, must still pass.
        UIFlyCodeBizOperation.openOperation(false)
        assertEquals("true", LogicalValuate.evaluateCheckPermissionOfFunction("B02"))

        // an account without function codes registers none, instead of failing
        LogicalValuate.evaluateRegisterPermission2Function(emptyList())
        // Registering an empty list leaves A01 unchecked, so each registration replaces the
        // earlier set instead of adding to it.
        assertEquals("false", LogicalValuate.evaluateCheckPermissionOfFunction("A01"))
    }

    @Test
    fun logicExpressionsUseTheBridgeFunctions() {
        UIFlyCodeBizOperation.openOperation(false)
        // The first argument is null here, and the expression must combine strlen with comparison
        // and && operators to give "true".
        assertEquals("true", LogicalValuate.evalLogicalExpression(null, "strlen('abcd') == 4 && 2 > 1"))
        assertEquals("false", LogicalValuate.evalLogicalExpression(null, "strlen('ab') == 4"))
    }
}
