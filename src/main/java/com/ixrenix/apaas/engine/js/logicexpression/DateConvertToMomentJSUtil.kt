/*
 * Turns date-condition text from configuration into JavaScript source strings built on moment().
 * The entry point normalizes the input through getDefaultStr, then picks one of three builders by
 * prefix. The first shifts by a unit offset, as in month(2,0). The second sets a calendar
 * position, as in thismonth(2,0). The third handles the combined unit.thisunit form. Each builder
 * cuts the unit name and one or two numbers out of the text at fixed character offsets. It emits a
 * single moment expression ending in valueOf().toString(), or, when a comma gives a range, a
 * JSON.stringify call with "start" and "end" keys. No mutable state is shared; the methods only
 * read the constants below.
 */
package com.ixrenix.apaas.engine.js.logicexpression

/*
* 转换配置文件中日期类型条件表达式为moment表达式
* */
internal class DateConvertToMomentJSUtil {
    companion object {
        private const val MOMENT = "moment()"
        /**
         * JSON_STRINGIFY_START opens an object literal that every range builder closes with "})",
         * and END_MOMENT is the second key written inside that same literal; JSON_SUFFIX makes
         * each endpoint a millisecond timestamp rendered as a string.
         */
        private const val END_MOMENT = "\"end\": moment()"
        private const val JSON_STRINGIFY_START = "JSON.stringify({\"start\": moment()"
        private const val JSON_SUFFIX = ".valueOf().toString()"

        /*
      将 当前时间规则表达式 或 从哪一天开始表达式 的入口函数
      */
        fun parseLocalExpressionToMomentJS(dateStr: String): String {
            // Blank input becomes "", which matches no prefix below and so is returned as an empty
            // string.
            var defaultStr = getDefaultStr(dateStr)
            // The combined form is excluded here so that "month(1).thisday(3)", which starts with
            // "month(", reaches the third branch. Text starting with a this-prefix is caught by
            // the second branch before the combined check, even if it also contains ".this".
            if (isStartWithYYYY(defaultStr) && !isStartWithYYYYAndThisYYYY(defaultStr)) {
                defaultStr = makeMomentJsByYYYY(defaultStr)
            } else if (isStartWithThisYYYY(defaultStr)) {
                defaultStr = makeMomentJsByThisYYYY(defaultStr)
            } else if (isStartWithYYYYAndThisYYYY(defaultStr)) { // xxx.thisxxx 形式
                defaultStr = makeMomentJsByYYYYAndThisYYYY(defaultStr)
            }
            // Text matching none of the prefixes comes back only normalized, with spaces removed
            // and brackets turned into parentheses.
            return defaultStr;
        }

        /**
         * The later builders slice at fixed offsets, so this normalization must run first. For
         * example "month[ -1，0 ]" becomes "month(-1,0)", and the number then starts exactly at
         * index 6.
         */
        private fun getDefaultStr(date: String): String {
            return if (date.isBlank()) {
                ""
            } else {
                //中文逗号换英文逗号  将[]换为小括号()
                var dateStr = date.replace("，", ",").replace("[", "(").replace("]", ")");
                //去掉 le:、fly: 前缀及空格
                if (dateStr.startsWith("le:") || dateStr.startsWith("fly:")) {
                    // replace removes every occurrence of "le:" and "fly:" anywhere in the string,
                    // not just the leading one.
                    dateStr = dateStr.replace("le:", "").replace("fly:", "").replace(" ", "")
                } else {
                    dateStr = dateStr.replace(" ", "")
                }
                dateStr
            };
        }

        /**
         * Moves the current time by a unit offset. With a comma it builds a range: the start
         * offset snapped to the start of its unit and the end offset snapped to the end. For
         * example "month(-1,0)" gives start moment().add(-1, 'month').startOf('month') and end
         * moment().add(0, 'month').endOf('month'), which covers last month through the end of this
         * month. "day(3)" gives moment().add(3 , 'day') with no snapping.
         */
        private fun makeMomentJsByYYYY(script: String): String {
            var startYYYY: String
            var endYYYY: String

            //xxx(x,±n) 类型 如：month(2,0)
            var startNum = ""

            when {
                // Each branch's offset equals the length of its prefix including "(", so startNum
                // begins right after the parenthesis.
                script.startsWith("quarter(") -> {
                    startYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(8, script.indexOf(","));//quarter(2，0)
                        // The end offset is everything after the first comma up to, but not
                        // including, the last character, which is taken to be ")".
                        endYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(8, script.length - 1); //quarter(2)
                        endYYYY = "";
                    }
                }
                // "year(", "hour(" and "week(" are all five characters long, so one offset of 5
                // serves all three.
                script.startsWith("year(") || script.startsWith("hour(") || script.startsWith("week(") -> {
                    startYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(5, script.indexOf(","));//year(2，0) | hour(2，0) | week(2，0)
                        endYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(5, script.length - 1); //year(2) | hour(2) | week(2)
                        endYYYY = "";
                    }
                }
                script.startsWith("month(") -> {
                    startYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(6, script.indexOf(","));//month(2，0)
                        endYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(6, script.length - 1); //month(2)
                        endYYYY = "";
                    }
                }
                script.startsWith("day(") -> {
                    startYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(4, script.indexOf(","));//day(2，0)
                        endYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(4, script.length - 1); //day(2)
                        endYYYY = "";
                    }
                }
                // "minute(" and "second(" share the offset 7 because both prefixes are seven
                // characters long.
                script.startsWith("minute(") || script.startsWith("second(") -> {
                    startYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(7, script.indexOf(","));//minute(2，0) | second(2，0)
                        endYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(7, script.length - 1); //minute(2) | second(2)
                        endYYYY = "";
                    }
                }
                else -> {
                    // The entry point calls this only after isStartWithYYYY has matched, and that
                    // check lists the same eight prefixes handled above.
                    startYYYY = "";
                    endYYYY = "";
                }
            }
            //需要统一转为isoweek
            if (script.startsWith("week(")) {
                // Week ranges use the 'isoweek' unit, so they begin and end on ISO week
                // boundaries. For example "week(-1,0)" spans from the start of the previous ISO
                // week to the end of the current one. The single form only shifts now by whole
                // weeks.
                return if (script.contains(",")) "$JSON_STRINGIFY_START.add(${
                    startNum
                }, 'isoweek').startOf('isoweek').valueOf().toString(), $END_MOMENT.add(${
                    endYYYY
                }, 'isoweek').endOf('isoweek')$JSON_SUFFIX})"
                else "$MOMENT.add(${
                    startNum
                } , 'isoweek')$JSON_SUFFIX"
            }
            return if (script.contains(",")) "$JSON_STRINGIFY_START.add(${
                startNum
            }, '$startYYYY').startOf('$startYYYY').valueOf().toString(), $END_MOMENT.add(${
                endYYYY
            }, '$startYYYY').endOf('$startYYYY')$JSON_SUFFIX})" else "$MOMENT.add(${
                startNum
            } , '$startYYYY')$JSON_SUFFIX"
        }

        /**
         * Sets a calendar field on the current time instead of shifting it. The offsets again
         * equal the prefix lengths: 12 for "thisquarter(" and "thisweekday(", 9 for "thisyear(",
         * "thisdate(", "thishour(" and "thisweek(", 10 for "thismonth(", 8 for "thisday(", and 11
         * for "thisminute(" and "thissecond(".
         */
        private fun makeMomentJsByThisYYYY(script: String): String {
            var startThisYYYY: String
            var endThisYYYY: String

            //thisxxx(x,±n) 类型 如果从表达式中拿到的值是：thisweekday(2,0)
            var startNum = ""

            when {
                // "thisweekday(" does not match "thisweek(" because its ninth character is "d",
                // not "(", so the two never collide.
                script.startsWith("thisquarter(") || script.startsWith("thisweekday(") -> {
                    startThisYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(12, script.indexOf(","));//thisquarter(2，0) | thisweekday(2，0)
                        endThisYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum =
                            script.substring(12, script.length - 1); //thisquarter(2) | thisweekday(2)
                        endThisYYYY = "";
                    }
                }
                script.startsWith("thisyear(") || script.startsWith("thisdate(") || script.startsWith("thishour(") || script.startsWith(
                    "thisweek("
                ) -> {
                    startThisYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(9, script.indexOf(","));//thisyear(2，0) | thisdate(2, 0) | thishour(2,0) | thisweek(2,0)
                        endThisYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(9, script.length - 1); //thisyear(2) | thisdate(2) | thishour(2) | thisweek(2)
                        endThisYYYY = "";
                    }
                }
                script.startsWith("thismonth(") -> {
                    startThisYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(10, script.indexOf(","));//thismonth(2，0)
                        endThisYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(10, script.length - 1); //thismonth(2)
                        endThisYYYY = "";
                    }
                }
                script.startsWith("thisday(") -> {
                    startThisYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum = script.substring(8, script.indexOf(","));//thisday(2，0)
                        endThisYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum = script.substring(8, script.length - 1); //thisday(2)
                        endThisYYYY = "";
                    }
                }
                script.startsWith("thisminute(") || script.startsWith("thissecond(") -> {
                    startThisYYYY = script.substring(0, script.indexOf("("))
                    if (script.contains(",")) {
                        startNum =
                            script.substring(11, script.indexOf(","));//thisminute(2，0) | thissecond(2，0)
                        endThisYYYY = script.substring(script.indexOf(",") + 1, script.length - 1);
                    } else {
                        startNum =
                            script.substring(11, script.length - 1); //thisminute(2) | thissecond(2)
                        endThisYYYY = "";
                    }
                }
                else -> {
                    startThisYYYY = "";
                    endThisYYYY = "";
                }
            }

            // For thisweek and thisweekday, each number is parsed with toInt and increased by one,
            // so the input counts from zero. Non-integer text makes toInt throw
            // NumberFormatException. Each brace block is a lambda that the trailing () invokes at
            // once to produce the string.
            return if (script.startsWith("thisweek(")) {
                {
                    if (script.contains(",")) "$JSON_STRINGIFY_START.isoWeek(${
                        startNum.toInt().inc()
                    }).startOf('isoWeek').valueOf().toString(), $END_MOMENT.isoWeek(${
                        (endThisYYYY.toInt().inc()).toString()
                    }).endOf('isoWeek')$JSON_SUFFIX})" else "$MOMENT.isoWeek(${
                        startNum.toInt().inc()
                    })$JSON_SUFFIX"
                }()
            } else if (script.startsWith("thisweekday(")) {
                {
                    // Example: "thisweekday(0,4)" gives isoWeekday(1).startOf('day') and
                    // isoWeekday(5).endOf('day'), which is Monday's start through Friday's end of
                    // the current ISO week.
                    if (script.contains(",")) "$JSON_STRINGIFY_START.isoWeekday(${
                        startNum.toInt().inc()
                    }).startOf('day').valueOf().toString(), $END_MOMENT.isoWeekday(${
                        (endThisYYYY.toInt().inc()).toString()
                    }).endOf('day')$JSON_SUFFIX})" else "$MOMENT.isoWeekday(${
                        startNum.toInt().inc()
                    })$JSON_SUFFIX"
                }()
            } else {
                // Other units drop "this" and call the moment setter of that name. For example
                // "thismonth(0,2)" gives moment().month(0).startOf('month') through
                // moment().month(2).endOf('month'), with the numbers passed through unchanged.
                val toScript = startThisYYYY.removePrefix("this")
                if (script.contains(",")) "$JSON_STRINGIFY_START.${toScript}(${
                    startNum
                }).startOf('$toScript').valueOf().toString(), $END_MOMENT.${toScript}(${
                    endThisYYYY
                }).endOf('$toScript')$JSON_SUFFIX})" else "$MOMENT.$toScript(${
                    startNum
                })$JSON_SUFFIX"
            }
        }

        /**
         * Combines a unit shift from the part before the dot with a calendar setter from the part
         * after it. The split keeps only the first two pieces. The start part is read as a single
         * number, and commas only matter in the end part.
         */
        private fun makeMomentJsByYYYYAndThisYYYY(script: String): String {
            // xxx.thisxxx 形式
            val strs = script.split(".")
            val start = strs[0] //起始时间（yyyy类型）
            val end = strs[1] //终止时间（thisyyyy类型）
            var startYYYY: String
            var endYYYY: String
            var startThisYYYY: String
            var startNum: String
            if (start.startsWith("quarter(")) {
                // script.indexOf("(") gives the same index as start.indexOf("("), because start is
                // the leading piece of script.
                startYYYY = start.substring(0, script.indexOf("("))
                startNum = start.substring(8, start.length - 1); //quarter(2)

            } else if (start.startsWith("year(") || start.startsWith("hour(") || start.startsWith("week(")) {
                startYYYY = start.substring(0, script.indexOf("("))
                startNum = start.substring(5, start.length - 1); //year(2) | hour(2) | week(2)

            } else if (start.startsWith("month(")) {
                startYYYY = start.substring(0, script.indexOf("("))
                startNum = start.substring(6, start.length - 1); //month(2)

            } else if (start.startsWith("day(")) {
                startYYYY = start.substring(0, script.indexOf("("))
                startNum = start.substring(4, start.length - 1); //day(2)

            } else if (start.startsWith("minute(")) {
                startYYYY = start.substring(0, script.indexOf("("))
                startNum = start.substring(7, start.length - 1); //minute(2)

            } else {
                startYYYY = ""
                startNum = ""
            }
            // Here endYYYY receives the first number of the this-part, which positions the range
            // start, and startThisYYYY receives the second number, which positions the range end.
            if (end.startsWith("thisquarter(") || end.startsWith("thisweekday(")) {
                if (!end.contains(",")) {
                    endYYYY = end.substring(12, end.length - 1); //thisquarter(2) | thisweekday(2)
                    startThisYYYY = "";
                } else {
                    endYYYY = end.substring(12, end.indexOf(","));   //thisquarter(2,0) | thisweekday(2,0)
                    startThisYYYY = end.substring(end.indexOf(",") + 1, end.length - 1);
                }

            } else if (end.startsWith("thisyear(") || end.startsWith("thisdate(") ||
                end.startsWith("thishour(") || end.startsWith("thisweek(")
            ) {
                if (end.contains(",")) {
                    endYYYY = end.substring(9, end.indexOf(","));//thisyear(2，0)
                    startThisYYYY = end.substring(end.indexOf(",") + 1, end.length - 1);
                } else {
                    endYYYY = end.substring(9, end.length - 1); //thisyear(2)
                    startThisYYYY = "";
                }
            } else if (end.startsWith("thismonth(")) {
                if (end.contains(",")) {
                    endYYYY = end.substring(10, end.indexOf(","));//thismonth(2，0)
                    startThisYYYY = end.substring(end.indexOf(",") + 1, end.length - 1);
                } else {
                    endYYYY = end.substring(10, end.length - 1); //thismonth(2)
                    startThisYYYY = "";
                }
            } else if (end.startsWith("thisday(")) {
                if (end.contains(",")) {
                    endYYYY = end.substring(8, end.indexOf(","));//thisday(2，0)
                    startThisYYYY = end.substring(end.indexOf(",") + 1, end.length - 1);
                } else {
                    endYYYY = end.substring(8, end.length - 1); //thisday(2)
                    startThisYYYY = "";
                }
            } else if (end.startsWith("thisminute(") || end.startsWith("thissecond(")) {
                if (end.contains(",")) {
                    endYYYY = end.substring(11, end.indexOf(","));//thisminute(2，0) | thissecond(2，0)
                    startThisYYYY = end.substring(end.indexOf(",") + 1, end.length - 1);
                } else {
                    endYYYY = end.substring(11, end.length - 1); //thisminute(2) | thissecond(2)
                    startThisYYYY = "";
                }
            } else {
                endYYYY = ""
                startThisYYYY = "";
            }
            // When the start part is a week shift, the setter is always isoWeekday with the number
            // plus one, whatever the this-part's unit. For example "week(1).thisweekday(0,4)"
            // spans next ISO week's Monday start to its Friday end.
            return if (start.startsWith("week(")) {
                if (end.contains(",")) {
                    "$JSON_STRINGIFY_START.add(${
                        startNum
                    }, 'isoweek').isoWeekday(${endYYYY.toInt().inc()}).startOf('day').valueOf().toString(), $END_MOMENT.add(${
                        startNum
                    }, 'isoweek').isoWeekday(${(startThisYYYY.toInt().inc()).toString()}).endOf('day')$JSON_SUFFIX})";
                } else {
                    "$MOMENT.add(${
                        startNum
                    } , 'isoweek').isoWeekday(${endYYYY.toInt().inc()})$JSON_SUFFIX";
                }
            } else {
                // Dropping the first four characters ("this") gives the setter name; "thisday(2)"
                // yields "day".
                val toScript = end.substring(4, end.indexOf("("))
                // Both ends reuse the same shift startNum. For example "year(-1).thismonth(0,2)"
                // gives start moment().add(-1, 'year').month(0).startOf('month') and end
                // moment().add(-1, 'year').month(2).endOf('month').
                if (end.contains(",")) {
                    "$JSON_STRINGIFY_START.add(${startNum}, '$startYYYY').${toScript}($endYYYY).startOf('$toScript').valueOf().toString(), $END_MOMENT.add(${
                        startNum
                    }, '$startYYYY').${toScript}($startThisYYYY).endOf('$toScript')$JSON_SUFFIX})";
                } else {
                    "$MOMENT.add(${startNum} , '$startYYYY').$toScript($endYYYY)$JSON_SUFFIX";
                }
            }
        }

        /**
         * Every prefix includes "(", so "day(" never matches "thisday(" and unit words followed by
         * other text are rejected.
         */
        private fun isStartWithYYYY(script: String): Boolean {
            return script.startsWith("quarter(") || script.startsWith("year(") ||
                    script.startsWith("month(") || script.startsWith("day(") ||
                    script.startsWith("hour(") || script.startsWith("minute(") ||
                    script.startsWith("second(") || script.startsWith("week(");
        }

        /**
         * The last two checks omit "(", so any text beginning with "thisweekday" or "thisdate"
         * passes even without a parenthesis after it.
         */
        private fun isStartWithThisYYYY(script: String): Boolean {
            return script.startsWith("thisquarter(") || script.startsWith("thisyear(") ||
                    script.startsWith("thismonth(") || script.startsWith("thisday(") ||
                    script.startsWith("thishour(") || script.startsWith("thisminute(") ||
                    script.startsWith("thissecond(") || script.startsWith("thisweek(") ||
                    script.startsWith("thisweekday") || script.startsWith("thisdate");
        }

        private fun isStartWithYYYYAndThisYYYY(script: String): Boolean {
            // This is a substring test, so ".this" anywhere matches. A unit-prefixed expression
            // that contains it is routed to the combined conversion.
            return script.contains(".this");
        }

        private fun makeMomentJsByDate(script: String): String {
            return script;
        }
    }
}
