/*
 * Wraps a script in a JavaScript function and derives the function's cache key and name from the
 * builder's title, tag and script. Setters are chained on the Builder, then build picks a key
 * prefix and a wrapper shape by Type. The name is f followed by the md5 of the key, so identical
 * inputs give the same name. FLYCODE wrappers also embed the shared flyTL helper for conditional
 * query templates with paging.
 */
package com.ixrenix.apaas.engine.uiflycode

import com.ixrenix.apaas.utils.md5

/**
 * build passes its cache key as fileName, so that value is the key rather than a path.
 */
class CodeInfo(
    /**
     * 脚本管理的脚本名称
     */
    val fileName: String,

    /**
     * 脚本函数调用名称
     */
    val funcName: String,

    /**
     * 运行脚本
     */
    val funcShell: String) {

    class Builder {
        companion object {
            /**
             * parseExpif keeps the body of each {#if cond}body{#endif} block whose cond evaluates
             * true under eval and drops the rest; bodies cannot contain {# so nested blocks do not
             * match as one. When isPaging is undefined or true and IN.__paging exists, it appends
             * a limit and an offset, e.g. pagesize 20 and pageindex 2 give limit 20 offset 40. The
             * helper is spliced inside the generated function, so IN here is that function's
             * parameter.
             */
            private var flyTL = "\n" +
                    "var __FLYTL = function () { };\n" +
                    "__FLYTL.parseExpif = function (flyQL, isPaging) {\n" +
                    "    var regexIf = /{#if (((?!}).)+)}(((?!{#).)+){#endif}/g;\n" +
                    "    var cursor = 0;\n" +
                    "    var ret = '';\n" +
                    "    var match;\n" +
                    "\n" +
                    "    while (match = regexIf.exec(flyQL)) {\n" +
                    "        ret += flyQL.substring(cursor, match.index);\n" +
                    "        cursor = match.index + match[0].length;\n" +
                    "        if (eval(match[1])) {    // if条件为true，加入内部语句\n" +
                    "            ret += match[3];\n" +
                    "        }\n" +
                    "    }\n" +
                    "\n" +
                    "    ret += flyQL.substring(cursor, flyQL.length);\n" +
                    "\n" +
                    "    // 分页处理\n" +
                    "    // 加入分页语句\n" +
                    "\n" +
                    "    if(isPaging == undefined || isPaging == true) {\n" +
                    "\n" +
                    "        if (IN.__paging != undefined) {\n" +
                    "            var __pagingsql = ' limit ' + IN.__paging.__pagesize + ' offset ' + IN.__paging.__pagesize * IN.__paging.__pageindex;\n" +
                    "            ret += __pagingsql;\n" +
                    "        }\n" +
                    "    }\n" +
                    "\n" +
                    "    return ret;\n" +
                    "};\n" +
                    "";
        }
        private var title: String = "";
        private var tag: String = "";
        private var script: String = "";

        fun setTitle(title: String): Builder {
            this.title = title;
            return this;
        }

        fun setTag(tag: String): Builder {
            this.tag = tag;
            return this;
        }

        fun setScript(script: String): Builder {
            this.script = script;
            return this;
        }

        fun build(type: Type): CodeInfo {
            // An empty title falls back to UnknowTitle; tag stays empty unless set.
            val title = if (title.isNotEmpty()) title else "UnknowTitle";
            val scriptCode = script.md5();
            var cacheKey = "";
            var funcName = "";
            var funcShell = "";

            when (type) {
                Type.UIFLYCODE -> {
                    // UIFLYCODE and UIFLYCODELE run the script as statements that must assign OUT,
                    // which starts as null.
                    cacheKey = "表单-" + title + "-" + tag + "-" + scriptCode;
                    funcName = "f" + cacheKey.md5();
                    funcShell = "function " + funcName + "( IN ) { \n var OUT = null; \n " + script + " \n return OUT; }";
                }
                Type.UIFLYCODELE -> {
                    cacheKey = "表达式-" + title + "-" + tag + "-" + scriptCode;
                    funcName = "f" + cacheKey.md5();
                    funcShell = "function " + funcName + "( IN ) { \n var OUT = null; \n " + script + " \n return OUT; }";
                }
                Type.FLYCODE -> {
                    // The key omits the title; OUT starts as an empty object, and the flyTL helper
                    // is in scope for the script.
                    cacheKey = "离线脚本-" + tag + "-" + scriptCode;
                    funcName = "f" + cacheKey.md5();

                    funcShell = "function " + funcName + "( IN ) { \n var OUT = {}; \n " + flyTL + " \n " + script + " \n return OUT; };";
                }
                Type.LE -> {
                    cacheKey = "表达式-" + title + "-" + tag + "-" + scriptCode;
                    funcName = "f" + cacheKey.md5();
                    // LE and LECF place the script text directly after var OUT =, so it must be a
                    // single expression.
                    funcShell = "function " + funcName + "( IN ) { \n var OUT = " + script + " \n return OUT; }";
                }
                Type.LECF -> {
                    // Unlike LE, the key leaves out the title.
                    cacheKey = "表达式-" + tag + "-" + scriptCode;
                    funcName = "f" + cacheKey.md5();
                    funcShell = "function " + funcName + "( IN ) { \n var OUT = " + script + " \n return OUT; }";
                }
            }

            return CodeInfo(cacheKey, funcName, funcShell);
        }

        enum class Type {
            UIFLYCODE, FLYCODE, LE, LECF, UIFLYCODELE
        }
    }
}
