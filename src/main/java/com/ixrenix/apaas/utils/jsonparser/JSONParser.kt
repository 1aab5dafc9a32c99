/*
 * Wraps an InputStream in a UTF-8 Gson JsonReader inside JSONReader, either parsing one whole
 * value into plain Kotlin types or letting a callback walk the stream itself.
 */
package com.ixrenix.apaas.utils.jsonparser

import com.google.gson.stream.JsonReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object JSONParser {
    fun parse(inputStream: InputStream): Any? {
        return JSONReader(JsonReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))).parseObject()
    }

    @Throws(Exception::class)
    fun start(inputStream: InputStream, it: (JSONReader) -> Unit) {
        val reader = JSONReader(JsonReader(InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        // The reader is closed on success and on failure; if closing fails after an Exception, the
        // close error is thrown instead, while close errors after other Throwables are dropped.
        try {
            it(reader)
        } catch (e: Exception) {
            try {
                reader.close()
            } catch (e: Exception) {
                throw e
            }

            throw e
        } catch (e: Throwable) {
            try {
                reader.close()
            } catch (ignored: Exception) {
            }

            throw e
        }
        reader.close()
    }
}
