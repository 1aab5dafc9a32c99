/*
 * Walks the text once, turning each backslash-u plus four hex digits into that character; other
 * text is copied as is.
 */
package com.ixrenix.apaas.widget.manager

/**
 * Turns "\uE6A1"-style escapes into the characters they name; other text stays.
 */
object UnicodeStrUtil {
    fun unicode2String(unicode: String): String {
        val out = StringBuilder()
        var i = 0
        while (i < unicode.length) {
            if (unicode.startsWith("\\u", i) && i + 6 <= unicode.length) {
                val code = unicode.substring(i + 2, i + 6).toIntOrNull(16)
                if (code != null) {
                    out.append(code.toChar())
                    i += 6
                    continue
                }
            }
            out.append(unicode[i])
            i++
        }
        return out.toString()
    }
}
