/*
 * Builds SQL condition text by writing values straight into the string: strings are single-quoted
 * with embedded quotes doubled, Int, Float and Double are printed as is, and any other type
 * becomes empty text. An empty input throws, because reduce has no first element.
 */
package com.ixrenix.apaas.utils.sqlite

fun IN(column: String, values: Array<out Any>) = values.map{if(it is String) "'${it.replace("'", "''")}'" else if(it is Int || it is Float || it is Double) "$it" else ""}.reduce{accu, cur -> "$accu, $cur"}.let{"$column in ( $it )"}

fun Map<String, Any?>.allAnd() = keys.toTypedArray().run {map{if(this@allAnd[it] is String) "$it = '${(this@allAnd[it] as String).replace("'", "''")}'" else if(this@allAnd[it] is Int || this@allAnd[it] is Float || this@allAnd[it] is Double) "$it = ${this@allAnd[it]}"     else  ""}.reduce {accu, cur -> "$accu and $cur"}}

fun Array<Any>.allIn(column: String) = IN(column, this)
