/*
 * Serves as the bridge that logic-expression evaluation calls by name to read page variables and
 * run built-in functions. Most results are expression-ready literals: values in single quotes,
 * getVariableValue's value in double quotes, and lengths as bare digits. Page data is read through
 * callback.peekOperation(), while time, user fields and unique ids come from this instance's
 * EngineLEOperation.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.js.logicexpression.EngineLEOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 以 JsBridge 名称注入，用于解析逻辑表达式
 */
@FlyCodeAnnotation(name = "JsBridge")
public class LogicParserImp extends UIFlyCodeObject {
    // 引入 EngineLEOperation 对象
    private EngineLEOperation engineLEOperation =  new EngineLEOperation();

    public LogicParserImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * 获取页面变量的值，以双引号包裹返回
     * @param var 变量名
     */
    @FlyCodeAnnotation(name = "getVariableValue")
    public String getVariableValue(String var){
        try {
            // Prints the thread name, and on success the key and value, to standard output.
            System.out.println("getVariableValue thread = " + Thread.currentThread().getName());
            // Any failure, such as an absent page value, returns a pair of empty double quotes
            // instead of throwing. A value abc comes back as "abc" inside double quotes, with no
            // escaping of inner quotes.
            String  value = callback.peekOperation().getPageData(var).toString();
            System.out.println("getVariableValue key = " + var +" value = " + value);
            return "\"" + value + "\"" ;
        }catch (Exception e){
            return "\"\"" ;
        }
    }

    /**
     * 不带参数调用 runJavaFunctionWithParams
     *
     * @param var   函数名
     * @return 逻辑运算的字符串
     */
    @FlyCodeAnnotation(name = "runJavaFunction")
    public Object runJavaFunction(String var) {
        // Passing null selects each case's no-argument behaviour. For date and datetime, that is
        // the raw time string.
        return runJavaFunctionWithParams(var, null);
    }

    /**
     * 按函数名执行逻辑表达式函数
     * user, day, strlen, date, datetime, uniqueid, getvar
     */
    @FlyCodeAnnotation(name = "runJavaFunctionWithParams")
    public Object runJavaFunctionWithParams(String function, Object[] params) {
        String result = "";
        // An unknown function name matches no case and returns "".
        switch (function) {
            case "date":
            case "datetime": //逻辑解析
                try {
                    if(params == null){
                        // Returned without quotes, unlike the formatted branches below. The same
                        // value is parsed as epoch milliseconds elsewhere in this method.
                        return engineLEOperation.getTrueTime();
                    }
                    // With one argument, that argument is a format pattern applied to the current
                    // time. Quotes are stripped first, so 'yyyy' becomes the pattern yyyy, and the
                    // output is wrapped in single quotes again.
                    if (params.length == 1) {
                        String standard = params[0].toString().replace("'", "");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(standard);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(Long.parseLong(engineLEOperation.getTrueTime()));
                        String formattedDate = simpleDateFormat.format(calendar.getTime());
                        result = "'" + formattedDate + "'";
                    } else if (params.length == 2) {
                        // With two arguments, they are (seconds, pattern). The first is multiplied
                        // by 1000, so 60 becomes 60000 milliseconds before formatting.
                        String standard = params[1].toString().replace("'", "");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(standard);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(Long.parseLong(params[0].toString()) * 1000L);
                        String formattedDate = simpleDateFormat.format(calendar.getTime());
                        result = "'" + formattedDate + "'";
                    }
                } catch (Exception e) {
                    // A bad number or pattern yields this message text as the result instead of
                    // throwing. Other argument counts leave the result "".
                    result = "逻辑表达式解析失败:" + e.toString();
                }
                break;
            case "strlen":
                if(params != null && params.length !=0 ){
                    // Quotes are stripped before counting, so 'abc' gives "3".
                    String key= params[0].toString().replace("'" ,"");
                    result = String.valueOf(key.length());
                }
                break;
            case "user"://用户信息的字段
                if(params != null && params.length !=0){
                    String key= params[0].toString().replace("'" ,"");
                    String user = engineLEOperation.getUserInfoFieldValue(key);
                    // A blank user field comes back as a single space in quotes, so the expression
                    // never gets an empty literal.
                    result = "'" + (StringUtil.isBlank(user)?" ":user) + "'";
                }

                break;
            case "uniqueid":
                result = "'"+engineLEOperation.getUniversalUniqueId()+"'";
                break;
            case "day": // 返回几天后的时间（毫秒值）
                // Adds the given number of days to the current time. For example, '2' moves ahead
                // two calendar days, and the result is the quoted millisecond value.
                if(params.length == 1){
                    String day = params[0].toString().replace("'", "");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(engineLEOperation.getTrueTime()));
                    calendar.add(Calendar.DATE,Integer.parseInt(day));
                    String mTimeStr = String.valueOf(calendar.getTimeInMillis());
                    result = "'" + mTimeStr + "'";
                }
                break;
            case "getvar": // 获取变量
                // Returns exec's result directly, which can be a non-string value or null.
                return exec(params);

        }
        return result;
    }

    /**
     * 获取页面变量的值
     * @param expressionJson [变量名] 或 [变量名, 类型]；类型为 "number" 时返回原值，否则返回字符串
     */
    public Object exec(Object[] expressionJson) {
        // Returns null for a null or empty array, or when the first element is not a String.
        String resultStr = "";
        Object  objects = null;
        if(expressionJson != null && expressionJson.length !=0){
            if(expressionJson[0] instanceof String ){
                Object pageData = callback.peekOperation().getPageData((String)expressionJson[0]);
                if(expressionJson.length == 2){
                    String typeString = expressionJson[1].toString();
                    // For example, ["count", "number"] returns the stored object unchanged, while
                    // ["count"] or ["count", "text"] returns its toString form.
                    if("number".equals(typeString)){
                        return pageData;
                    }else{
                        resultStr = pageData.toString();
                    }
                }else{
                    resultStr = pageData.toString();
                }
                objects = resultStr;
            }
        }
        return objects;
    }
}
