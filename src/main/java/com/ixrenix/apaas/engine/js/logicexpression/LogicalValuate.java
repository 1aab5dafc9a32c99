/*
 * Builds logic-parser calls for function permissions and logical expressions as script source
 * text, and runs them through UIFlyCodeBizOperation's "logicParser" custom function, always
 * producing a string. runScript is the common exit point for these calls. When it is given a form
 * id, it first resets the shared formIdNest stack to hold only that id; permission checks pass no
 * form id, so they leave the stack as it was.
 */
package com.ixrenix.apaas.engine.js.logicexpression;

import android.util.Log;

import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;

import java.util.List;
import java.util.Stack;

public class LogicalValuate {
    private static final String TAG = "LogicalValuate";

    /**
     * 逻辑并发锁
     */
    private static final Object logicalLock = new Object();

    /**
     * Static and shared by all callers; runScript replaces its contents with a single id whenever
     * a form id is supplied.
     */
    public static final Stack<String> formIdNest = new Stack<>();

    public static void evaluateRegisterPermission2Function(List<String> codeList) throws Exception {
        // For example, the codes [a, b] produce permissionRegist("'function'", ["'a'","'b'"]).
        String expression = "permissionRegist(\"\'function\'\", " + buildUpValuate(codeList) + ")";
        Log.d(TAG, expression);
        runScript(null, expression);
    }


    /**
     * 权限校验
     */
    public static String evaluateCheckPermissionOfFunction(String code) throws Exception {
        String expression = "permissioncheck('function', '" + code + "')";
        return evalLogicalExpression(null, expression);
    }

    /**
     * 任一权限校验不通过即返回 "false"
     */
    public static String evaluateCheckPermissionOfFunction(List<String> codes) throws Exception {
        // Checking stops at the first "false"; any other result, including "", counts as a pass,
        // and an empty list returns "true".
        for (String code : codes) {
            String result = evaluateCheckPermissionOfFunction(code);
            if (result.equals("false")) {
                return "false";
            }
        }
        return "true";
    }

    /**
     * @param formId 表单id
     * @param valuate 逻辑表达式
     * @return 表达式结果
     */
    public static String evalLogicalExpression(String formId, String valuate) throws Exception {
        String expression = "evalLogicalExpression(" + "\"" + valuate + "\"" + ")";
        String result = runScript(formId, expression);
        Log.d(TAG, expression + "---> " + "result : " + result);
        return result;

    }

    public static String runScript(String formId, String expression) throws Exception {
        if(formId != null){
            // Clearing first means the stack holds only the latest form id after this call.
            LogicalValuate.formIdNest.clear();
            LogicalValuate.formIdNest.push(formId);
        }
        Object value = UIFlyCodeBizOperation.execLogicExpressCustomFunction("logicParser", expression, null);
        // A null result becomes "", and any other non-string value is converted with toString.
        if(value == null){
            value = "";
        }
        if(!(value instanceof String)){
            value  =  value.toString();
        }
        return (String)value;
    }

    /**
     * 批量注册权限
     */
    private static String buildUpValuate(List<String> codeList) {
        String value = "";
        if (codeList.size() >= 0) {
            value = value + "[";
        }
        //add first (an account without function codes registers an empty list)
        if (!codeList.isEmpty()) value = value + "\"'" + codeList.get(0) + "'\"";
        for (int next = 1;next < codeList.size();next++) {
            value = value + "," + "\"'" + codeList.get(next) + "'\"";
        }
        value = value + "]";
        return value;
    }

    private static void testSample() {
    }

}
