/*
 * Reads a whole stream as UTF-8 text line by line into one string.
 */
package com.ixrenix.apaas.utils

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

fun InputStream.transformToString(): String {
    val bufferReader = BufferedReader(
        InputStreamReader(this, StandardCharsets.UTF_8)
    )
    val sb = StringBuffer()
    var content : String?
    try {
        // readLine removes line endings, so each line gets "\n" again, and the result always ends
        // with a newline if any line was read; "a\r\nb" becomes "a\nb\n".
        while (bufferReader.readLine().also {
                content = it
            } != null) {
            sb.append(content)
            sb.append("\n")
        }
    } catch (ex : Exception) {
        // On a read error, the text gathered so far is still returned.
        ex.printStackTrace()
    } finally {
        // Closing the reader also closes this stream.
        bufferReader.close()
    }

    return sb.toString()
}
