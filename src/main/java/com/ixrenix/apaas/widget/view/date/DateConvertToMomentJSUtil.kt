/*
 * Turns a compact date-formula string into moment.js expression text.
 * parseLocalExpressionToMomentJS first normalizes the input: it converts full-width commas and
 * square brackets, strips a "le:" or "fly:" marker and removes spaces. It then picks one of three
 * builders by prefix: a relative offset such as "month(-1)", an absolute setter such as
 * "thismonth(0)", or a combination such as "hour(-12).thisdate(1,2)". Each builder cuts the
 * arguments out of the parentheses at fixed offsets and splices them into moment() call chains
 * ending in valueOf().toString(). One argument gives a single timestamp expression, and two
 * comma-separated arguments give a JSON.stringify of a start/end object; input matching no prefix
 * comes back normalized but otherwise unchanged, and nothing is kept between calls.
 */
package com.ixrenix.apaas.widget.view.date

/**
 * All logic lives in the companion object, so callers use
 * DateConvertToMomentJSUtil.parseLocalExpressionToMomentJS(...) without an instance; the remaining
 * functions are private helpers.
 */
class DateConvertToMomentJSUtil {
    companion object{
        /**
         * Bare moment() call; only the single-argument setter branch of makeMomentJsByThisYYYY
         * builds its output from this constant, while the other branches write "moment()" inline.
         */
        private const val MOMENT = "moment()"
        /**
         * Opening of every range result: it starts the JSON.stringify call and the "start" moment.
         * A start piece always ends in ", " and its matching END_MOMENT piece closes the object
         * with "})".
         */
        private const val JSON_STRINGIFY_START = "JSON.stringify({\"start\": moment()"
        private const val END_MOMENT = "\"end\": moment()"
        private const val JSON_SUFFIX = ".valueOf().toString()"

        /**
         * 解析本地表达式为js表达式
         */
        fun parseLocalExpressionToMomentJS(dateStr: String): String {
            // Normalization happens before any prefix test, so "month[-1，0]" is matched as
            // "month(-1,0)", and a blank input becomes "" and falls through to the else branch.
            val defaultStr = getDefaultStr(dateStr)
            return when{
                // The unit-prefix test runs first; the combined "unit(..).thisXxx(..)" form is
                // routed to the last branch.
                isStartWithYYYY(defaultStr) && !isStartWithYYYYAndThisYYYY(defaultStr) -> {
                    makeMomentJsByYYYY(defaultStr)
                }
                // The "thisXxx(" test comes before the ".this" test, so a string that starts with
                // "thisyear(" and also contains ".this" is handled by makeMomentJsByThisYYYY.
                isStartWithThisYYYY(defaultStr) -> {
                    makeMomentJsByThisYYYY(defaultStr)
                }
                // Reached for "unit(n).thisXxx(...)" strings, which the first branch excluded, and
                // for any other string containing ".this" that starts with neither prefix set.
                isStartWithYYYYAndThisYYYY(defaultStr) -> {
                    makeMomentJsByYYYYAndThisYYYY(defaultStr)
                }
                else -> {
                    // Unrecognized input is returned normalized, not converted.
                    defaultStr
                }
            }
        }

        /**
         * 处理默认规则，去掉公式字符串中的空格，以及中括号模式转为小括号模式
         */
        private fun getDefaultStr(str: String): String {
            // Empty or whitespace-only input returns "" early, before any replacement.
            if (str.isBlank()) {
                return ""
            }
            // The full-width comma becomes an ASCII comma so that later indexOf(",") calls find
            // the argument separator.
            var resultStr = str.replace("，", ",")
            // Square brackets are accepted as argument delimiters; after this step every builder
            // can assume "(" and ")".
            resultStr = resultStr.replace("[","(").replace("]",")")
            // The check only fires when the string begins with one of the two markers, but replace
            // then removes every occurrence of both, not only the leading one.
            if(resultStr.startsWith("le:") || resultStr.startsWith("fly:")){
                resultStr = resultStr.replace("le:", "")
                resultStr = resultStr.replace("fly:", "")
            }
            // Spaces are removed last, so " month ( -1 , 0 )" becomes "month(-1,0)" and the fixed
            // substring offsets in the builders line up.
            return resultStr.replace(" ", "")
        }

        /**
         * 解析参数格式的表达式
         * 参数：(5,3) YYYY()
         */
        private fun makeMomentJsByYYYY(script: String):String{
            // Relative offsets from the current moment: param1 and param2 are copied unchanged
            // into add() calls, so they are not parsed as numbers here and whatever text sits
            // between the delimiters lands in the JS output.
            var param1 = ""
            var param2 = ""
            val momentJS: String
            var field = ""
            when {
                // In each branch field is the text before "(", and the offset passed to substring
                // is the prefix length including "(" (8 for "quarter(", 5 for "year("). The last
                // character is assumed to be ")" and is dropped; with a comma, param1 is the text
                // before it and param2 the text after.
                script.startsWith("quarter(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(8, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(8, script.length - 1)
                    }
                }
                script.startsWith("year(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(5, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(5, script.length - 1)
                    }
                }
                script.startsWith("month(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(6, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(6, script.length - 1)
                    }
                }
                script.startsWith("week(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(5, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(5, script.length - 1)
                    }
                }
                script.startsWith("day(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(4, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(4, script.length - 1)
                    }
                }
                script.startsWith("hour(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(5, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(5, script.length - 1)
                    }
                }
                script.startsWith("minute(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(7, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(7, script.length - 1)
                    }
                }
                script.startsWith("second(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(7, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(7, script.length - 1)
                    }
                }
            }
             // For week the unit string sent to add, startOf and endOf is 'isoweek' rather than
             // the field name, while every other unit uses field directly as the moment unit.
             momentJS = if(script.startsWith("week(")){
                 // Single argument: "week(-1)" gives "moment().add(-1 ,
                 // 'isoweek').valueOf().toString()", the millisecond timestamp of now shifted back
                 // one week.
                 val end = "moment().add(" + param1 + " , 'isoweek').valueOf().toString()"
                 if(script.contains(",")) {
                     // JSON.stringify({"start": moment().add(0, 'isoweek').startOf('isoweek').valueOf().toString(), "end": moment().add(-3, 'isoweek').endOf('isoweek').valueOf().toString()})
                     val start = JSON_STRINGIFY_START + ".add(" + param1 + ", 'isoweek').startOf('isoweek').valueOf().toString(), "
                     // This end shadows the outer single-argument end only inside the range
                     // branch.
                     val end = END_MOMENT + ".add(" + param2 + ", 'isoweek').endOf('isoweek').valueOf().toString()})"
                     start + end
                 } else {
                     end
                 }
            } else {
                 // Example: "day(3)" gives "moment().add(3 , 'day').valueOf().toString()".
                 val end = "moment().add(" + param1 + " , '$field').valueOf().toString()"
                 if(script.contains(",")){
                     // Example "month(-1,0)": start is moment().add(-1, 'month').startOf('month')
                     // and end is moment().add(0, 'month').endOf('month'), covering the first
                     // instant of last month to the last instant of this month inside
                     // JSON.stringify({"start": ..., "end": ...}).
                     val start = JSON_STRINGIFY_START + ".add(" + param1 + ", '$field').startOf('$field').valueOf().toString(), "
                     val end = END_MOMENT + ".add(" + param2 + ", '$field').endOf('$field').valueOf().toString()})"
                     start + end
                 } else {
                     end
                 }
            }
            return momentJS
        }

        /**
         * 解析参数格式的表达式
         * 参数：(5,3) thisYYYY()
         */
        private fun makeMomentJsByThisYYYY(script: String):String{
            // Absolute positions: the arguments go to moment setter methods such as month(n) or
            // date(n) instead of add(), so they pick a position within the current period rather
            // than an offset from now.
            var param1 = ""
            var param2 = ""
            var field = ""
            val moment: String
            when {
                // Offsets again equal prefix lengths, for example 12 for "thisquarter(" and 9 for
                // "thisweek(". "thisweek(" is tested before "thisweekday(" but cannot match it,
                // because the character after "thisweek" is "(" in one and "d" in the other.
                script.startsWith("thisquarter(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(12, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(12, script.length - 1)
                    }
                }
                script.startsWith("thisyear(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(9, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(9, script.length - 1)
                    }
                }
                script.startsWith("thismonth(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(10, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(10, script.length - 1)
                    }
                }
                script.startsWith("thisweek(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(9, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(9, script.length - 1)
                    }
                }
                script.startsWith("thisweekday(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(12, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(12, script.length - 1)
                    }
                }
                script.startsWith("thisday(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(8, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(8, script.length - 1)
                    }
                }
                script.startsWith("thishour(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(9, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(9, script.length - 1)
                    }
                }
                script.startsWith("thisdate(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(9, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(9, script.length - 1)
                    }
                }
                script.startsWith("thisminute(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(11, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(11, script.length - 1)
                    }
                }
                script.startsWith("thissecond(") -> {
                    field = script.substring(0, script.indexOf("("))
                    if(script.contains(",")){
                        param1 = script.substring(11, script.indexOf(","))
                        param2 = script.substring(script.indexOf(",") + 1, script.length - 1)
                    } else {
                        param1 = script.substring(11, script.length - 1)
                    }
                }
            }
            // For week and weekday the argument is zero-based. toInt() parses it, throwing
            // NumberFormatException on non-integer text, and 1 is added before the value is passed
            // to isoWeek or isoWeekday.
            moment = if(script.startsWith("thisweek(")){
                // Example: "thisweek(0)" gives "moment().isoWeek(1).valueOf().toString()", a
                // moment set to ISO week 1.
                val momentStr1 = (param1.toInt() + 1).toString()
                if(script.contains(",")){
                    val momentStr2 = (param2.toInt() + 1).toString()
                    val start = JSON_STRINGIFY_START + ".isoWeek($momentStr1).startOf('isoWeek').valueOf().toString(), "
                    val end = "$END_MOMENT.isoWeek($momentStr2).endOf('isoWeek').valueOf().toString()})"
                    start + end
                } else {
                    "moment().isoWeek($momentStr1).valueOf().toString()"
                }
            } else if(script.startsWith("thisweekday(")){
                // isoWeekday counts Monday as 1, so "thisweekday(0,4)" gives a range from the
                // start of Monday to the end of Friday of the current week.
                val momentStr1 = (param1.toInt() + 1).toString()
                if(script.contains(",")){
                    val momentStr2 = (param2.toInt() + 1).toString()
                    val start = JSON_STRINGIFY_START + ".isoWeekday($momentStr1).startOf('day').valueOf().toString(), "
                    val end = "$END_MOMENT.isoWeekday($momentStr2).endOf('day').valueOf().toString()})"
                    start + end
                } else {
                    "moment().isoWeekday($momentStr1).valueOf().toString()"
                }
            } else {
                // Other units call the setter named after the field without "this".
                // "thismonth(0,2)" gives start moment().month(0).startOf('month') and end
                // moment().month(2).endOf('month'), and "thisdate(15)" gives
                // "moment().date(15).valueOf().toString()"; the argument is not shifted here, so
                // each setter keeps its own numbering.
                val unit = field.removePrefix("this")
                if(script.contains(",")){
                    val start = JSON_STRINGIFY_START + ".$unit($param1).startOf('$unit').valueOf().toString(), "
                    val end = "$END_MOMENT.$unit($param2).endOf('$unit').valueOf().toString()})"
                    start + end
                } else {
                    "$MOMENT.$unit($param1).valueOf().toString()"
                }
            }
            return moment
        }

        /**
         * 参数格式：hour(-12).thisdate(1,2)
         */
        private fun makeMomentJsByYYYYAndThisYYYY(script: String): String{
            // The ".this" check that routes here ensures at least two segments after splitting on
            // "."; only the first two are read, the first as the offset and the second as the
            // setter.
            val scriptArr = script.split(".")
            val str1 = scriptArr[0]
            val str2 = scriptArr[1]
            var field1 = ""
            var param1 = ""
            var param2 = ""
            var param3 = ""

            when {
                str1.startsWith("quarter(") -> {
                    // The end index comes from script.indexOf("("), which equals str1's own index
                    // because str1 is a prefix of script. Only one argument is read from str1, and
                    // no comma splitting happens here.
                    field1 = str1.substring(0, script.indexOf("("))
                    param1 = str1.substring(8, str1.length - 1)
                }
                str1.startsWith("year(") -> {
                    field1 = str1.substring(0, script.indexOf("("))
                    param1 = str1.substring(5, str1.length - 1)
                }
                str1.startsWith("month(") -> {
                    field1 = str1.substring(0, script.indexOf("("))
                    param1 = str1.substring(6, str1.length - 1)
                }
                str1.startsWith("week(") -> {
                    field1 = str1.substring(0, script.indexOf("("))
                    param1 = str1.substring(5, str1.length - 1)
                }
                str1.startsWith("day(") -> {
                    field1 = str1.substring(0, script.indexOf("("))
                    param1 = str1.substring(4, str1.length - 1)
                }
                str1.startsWith("hour(") -> {
                    field1 = str1.substring(0, script.indexOf("("))
                    param1 = str1.substring(5, str1.length - 1)
                }
                str1.startsWith("minute(") -> {
                    field1 = str1.substring(0, script.indexOf("("))
                    param1 = str1.substring(7, str1.length - 1)
                }
            }
            when {
                // str2 is cut with the same offsets as in makeMomentJsByThisYYYY, but into param2
                // and param3, because param1 already holds the offset from str1.
                str2.startsWith("thisquarter(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(12, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(12, str2.length - 1)
                    }
                }
                str2.startsWith("thisyear(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(9, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(9, str2.length - 1)
                    }
                }
                str2.startsWith("thismonth(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(10, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(10, str2.length - 1)
                    }
                }
                str2.startsWith("thisweek(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(9, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(9, str2.length - 1)
                    }
                }
                str2.startsWith("thisweekday(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(12, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(12, str2.length - 1)
                    }
                }
                str2.startsWith("thisday(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(8, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(8, str2.length - 1)
                    }
                }
                str2.startsWith("thishour(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(9, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(9, str2.length - 1)
                    }
                }
                str2.startsWith("thisdate(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(9, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(9, str2.length - 1)
                    }
                }
                str2.startsWith("thisminute(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(11, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(11, str2.length - 1)
                    }
                }
                str2.startsWith("thissecond(") -> {
                    if(str2.contains(",")){
                        param2 = str2.substring(11, str2.indexOf(","))
                        param3 = str2.substring(str2.indexOf(",") + 1, str2.length - 1)
                    } else {
                        param2 = str2.substring(11, str2.length - 1)
                    }
                }
            }
            // When the offset unit is week, the setter is always isoWeekday with str2's numbers
            // plus one, whichever "this" unit str2 names. For example, "week(1).thisweekday(0,4)"
            // gives the start of Monday to the end of Friday of next ISO week.
            return if(str1.startsWith("week(")){
                val momentStr1 = (param2.toInt() + 1).toString()
                return if(str2.contains(",")){
                    val momentStr2 = (param3.toInt() + 1).toString()
                    val start = JSON_STRINGIFY_START + ".add($param1, 'isoweek').isoWeekday($momentStr1).startOf('day').valueOf().toString(), "
                    val end = "$END_MOMENT.add($param1, 'isoweek').isoWeekday($momentStr2).endOf('day').valueOf().toString()})"
                    start + end
                } else {
                    "moment().add($param1 , 'isoweek').isoWeekday($momentStr1).valueOf().toString()"
                }
            } else {
                // 去掉 "this" 前缀得到 moment 的方法名
                val startField = str2.substring(4, str2.indexOf("("))
                // Example from the doc comment, "hour(-12).thisdate(1,2)": field1 is "hour",
                // param1 "-12" and startField "date", so start is moment().add(-12,
                // 'hour').date(1).startOf('date') and end is moment().add(-12,
                // 'hour').date(2).endOf('date').
                return if(str2.contains(",")){
                    val start = JSON_STRINGIFY_START + ".add($param1, '$field1').$startField($param2).startOf('$startField').valueOf().toString(), "
                    val end = "$END_MOMENT.add($param1, '$field1').$startField($param3).endOf('$startField').valueOf().toString()})"
                    start + end
                } else {
                    "moment().add($param1 , '$field1').$startField($param2).valueOf().toString()"
                }
            }
        }

        /**
         * 判断字符串是否以时间单位表达式开头，如 year(、month(
         */
        private fun isStartWithYYYY(script: String): Boolean {
            // Each prefix includes "(", so unit names are matched whole, and a string beginning
            // with "this" satisfies none of these checks.
            return script.startsWith("quarter(")|| script.startsWith("year(") || script.startsWith("month(") || script.startsWith(
                "day("
            ) || script.startsWith("hour(") || script.startsWith("minute(") || script.startsWith(
                "second("
            ) || script.startsWith("week(")
        }

        /**
         * 判断字符串是否以this时间单位表达式开头，如 thisyear(、thismonth(
         */
        private fun isStartWithThisYYYY(script: String): Boolean {
            // The "thisweekday" and "thisdate" checks are written without "(", so they accept any
            // text beginning with those words.
            return script.startsWith("thisquarter(") ||  script.startsWith("thisyear(") || script.startsWith("thismonth(") ||
                    script.startsWith("thisday(") || script.startsWith("thishour(") || script.startsWith("thisminute(") ||
                    script.startsWith("thissecond(") || script.startsWith("thisweek(") || script.startsWith("thisweekday") ||
                    script.startsWith("thisdate")
        }


        /**
         * This is a substring test anywhere in the string, not a prefix test;
         * parseLocalExpressionToMomentJS combines it with the prefix checks to choose the combined
         * builder.
         */
        private fun isStartWithYYYYAndThisYYYY(script: String): Boolean{
            return script.contains(".this")
        }

        /**
         * 解析date格式的表达式
         */
        private fun makeMomentJsByDate(script: String):String{
            // Returns its argument unchanged, with no parsing.
            return script
        }
    }
}
