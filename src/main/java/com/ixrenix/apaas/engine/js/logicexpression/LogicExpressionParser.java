/*
 * Recognises script-tagged strings and evaluates them through UIFlyCodeBizOperation, returning the
 * results as strings. getValuateString splits a value starting with "le:" or "fly:" into a tag and
 * a script body. "le:" bodies run in the logic parser's evalLogicalExpression, while "fly:" and
 * "le:fly:" bodies run as fly-code that returns a value. Anything else is passed back unchanged,
 * so the parser can also be applied to plain field values, and executeConditionExpression2 builds
 * on parser2 to turn a result into a boolean.
 */
package com.ixrenix.apaas.engine.js.logicexpression;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;

import java.util.HashMap;
import java.util.Map;

public class LogicExpressionParser {
    public static final String SCRIPT_KEY = "expression";
    public static final String LOGIC_KEY = "logic";
    public static final String Tag_LE_FLY = "le:fly:";
    public static final String Tag_LE = "le:";
    public static final String Tag_FLY = "fly:";
    private static final String TAG = "LogicExpressionParser";
    /**
     * Empty or null input gives "", untagged text is returned as is, and tagged text is evaluated;
     * exceptions from evaluation propagate to the caller.
     */
    public static String parser2(EngineUIFlyCodeOperation2 formPage, String expression) throws Exception {
        if(TextUtils.isEmpty(expression)){
            return "";
        }
        if (!isLogicExpression(expression)) {
            return expression;
        } else {
            return valuateExpression2(formPage, expression);
        }
    }

    /**
     * 解析并执行逻辑表达式
     *
     * @return 返回null表示未能正常执行
     */
    public static String parseAndValuateExpression(String expression) {
        if(TextUtils.isEmpty(expression)){
            return null;
        }
        /* 先解析本地的逻辑表达式用于日期解析器 */
        try {
            // The expression is first rewritten by DateConvertToMomentJSUtil and then run in the
            // "DateParser" custom function, not through the form-aware path.
            Object result = UIFlyCodeBizOperation.execLogicExpressCustomFunction("DateParser", DateConvertToMomentJSUtil.Companion.parseLocalExpressionToMomentJS(expression), null);
            if(!(result instanceof String)){
                if (result == null) {
                    result = "";
                } else {
                    result = result.toString();
                }
            }
            return (String)result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean executeConditionExpression2(EngineUIFlyCodeOperation2 formPage, String expression) {
        try {
            String result = parser2(formPage, expression);
            // Only the exact strings "true" and "1" count as true; "TRUE", "yes", "" or any
            // exception give false.
            if (result.equals("true") || result.equals("1")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String valuateExpression2(EngineUIFlyCodeOperation2 formPage, String expression) throws Exception{
        Map valuateString = getValuateString(expression);
        Object result = "";

        // Checking the stored tag instead of the raw prefix relies on getValuateString having
        // already told "le:fly:" apart from "le:".
        if (valuateString.containsKey(LOGIC_KEY) && valuateString.get(LOGIC_KEY) != null && valuateString.get(LOGIC_KEY).equals(Tag_LE)) {
            // The body is placed between double quotes as the argument, so "le:a>1" runs
            // evalLogicalExpression("a>1").
            result = UIFlyCodeBizOperation.execLogicExpress(formPage, "logicParser", "evalLogicalExpression(\"" + valuateString.get(SCRIPT_KEY) + "\")", null);
            if(result ==null){
                result = "";
            }
            if(!(result instanceof String)){
                result  =  result.toString();
            }
            return (String)result;
        } else if ((valuateString.containsKey(LOGIC_KEY) && valuateString.get(LOGIC_KEY) != null && valuateString.get(LOGIC_KEY).equals(Tag_FLY))
                || (valuateString.containsKey(LOGIC_KEY) && valuateString.get(LOGIC_KEY) != null && valuateString.get(LOGIC_KEY).equals(Tag_LE_FLY))) {
            String expString = (String) valuateString.get(SCRIPT_KEY);
            // Fly-code bodies must return a value, so "x + 1" becomes "return x + 1"; a body that
            // contains "return " anywhere, even partway through, is left as is.
            if (!expString.contains("return ")) {
                expString = "return " + expString;
            }
            result = UIFlyCodeBizOperation.execUIFlyCodeLogicExpress(formPage, "", expString, null);

            if (result == null || !(result instanceof String)) {
                if (result ==null) {
                    result = "";
                }else {
                    result = result.toString();
                }
            }

            return (String)result;
        }
        // Reached only when no known tag was found, and the input is returned untouched.
        return expression;
    }

    public static Map getValuateString(String expression) {
        Map map = new HashMap();
        // "le:fly:" also starts with "le:", so it must be tested first; otherwise "le:fly:x" would
        // be taken as a plain "le:" expression with the body "fly:x".
        if (isLeFlyLogicExpression(expression)) {
            // The substring offsets equal the tag lengths: 7 for "le:fly:", 3 for "le:" and 4 for
            // "fly:", so "fly:a+b" gives the body "a+b".
            String expString = expression.substring(7);
            map.put(LOGIC_KEY, Tag_LE_FLY);
            map.put(SCRIPT_KEY, expString);
        } else if (isLeLogicExpression(expression)) {
            String expString = expression.substring(3);
            map.put(LOGIC_KEY, Tag_LE);
            map.put(SCRIPT_KEY, expString);
        } else if (isFlyLogicExpression(expression)) {
            String expString = expression.substring(4);
            map.put(LOGIC_KEY, Tag_FLY);
            map.put(SCRIPT_KEY, expString);
        }
        // An untagged expression yields an empty map, and valuateExpression2 then returns the
        // input unchanged.
        return map;
    }

    /**
     * 是否是逻辑表达式
     */
    public static boolean isLogicExpression(String expression) {
        // The "le:" check also covers "le:fly:"; the expression must be non-null.
        return expression.startsWith(Tag_LE) || expression.startsWith(Tag_FLY);
    }

    private static boolean isLeLogicExpression(String expression) {
        return expression.startsWith(Tag_LE);
    }


    public static boolean isFlyLogicExpression(String expression) {
        return expression.startsWith(Tag_FLY);
    }

    public static boolean isLeFlyLogicExpression(String expression) {
        if (expression.startsWith(Tag_LE_FLY)) {
            return true;
        }
        return false;
    }

}
