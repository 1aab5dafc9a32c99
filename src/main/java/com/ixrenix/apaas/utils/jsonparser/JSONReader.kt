/*
 * Wraps a Gson streaming JsonReader and converts JSON into String, Long or Double, Boolean,
 * MutableMap and List values, with parseObject and parseArray recursing into each other. Callers
 * can instead drive the stream with nextName, skipValue and forEachObject, or read arrays in
 * segments or as typed objects.
 */
package com.ixrenix.apaas.utils.jsonparser

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import kotlin.reflect.KClass

class JSONReader(private val reader: JsonReader) {
    @Throws(Exception::class)
    fun close() {
        reader.close()
    }

    @Throws(Exception::class)
    fun nextName(): String {
        return reader.nextName()
    }

    @Throws(Exception::class)
    fun skipValue() {
        reader.skipValue()
    }

    /**
     * The callback runs once per remaining member and must consume one name and its value each
     * time, or the loop never advances.
     */
    fun forEachObject(it: (JSONReader) -> Unit) {
        reader.beginObject()

        while (reader.hasNext()) {
            it(this)
        }

        reader.endObject()
    }

    @Throws(Exception::class)
    fun parseObject(): Any? {
        return when (reader.peek()) {
            JsonToken.STRING -> {
                reader.nextString()
            }

            JsonToken.NUMBER -> {
                // The number is read as text so its form picks the type: "42" gives Long 42, "4.2"
                // and "1e3" give Double; an integer outside the Long range makes toLong throw.
                val numberString = reader.nextString()
                if (numberString.contains(".") || numberString.contains("e") || numberString.contains(
                        "E"
                    )
                ) {
                    numberString.toDouble()
                } else {
                    numberString.toLong()
                }
            }

            JsonToken.BOOLEAN -> {
                reader.nextBoolean()
            }

            JsonToken.BEGIN_OBJECT -> {
                // Members keep their input order, and a repeated key keeps its last value.
                val map: MutableMap<String, Any?> = mutableMapOf()

                reader.beginObject()

                while (reader.hasNext()) {
                    map[nextName()] = parseObject()
                }

                reader.endObject()

                map
            }

            JsonToken.BEGIN_ARRAY -> {
                parseArray()
            }

            JsonToken.NULL -> {
                reader.nextNull()
                null
            }

            else -> {
                // Any other token, such as the end of the document, is skipped and yields null.
                reader.skipValue()
                null
            }
        }
    }

    @Throws(Exception::class)
    fun parseArray(): List<Any?> = parseArray(null, null)

    @Throws(Exception::class)
    fun parseArray(segmentSize: Int? = null, segment: ((List<Any?>) -> Unit)? = null): List<Any?> {
        val result: MutableList<Any?> = mutableListOf()

        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()

            while (reader.hasNext()) {
                result.add(parseObject())

                // The same list goes to segment and is then cleared, so a callback must copy it to
                // keep it. With segmentSize 2 and [1,2,3], segment gets [1,2], then [3] after the
                // array ends, and the returned list is empty; without segment the full list is
                // returned.
                if (segmentSize != null && result.size >= segmentSize) {
                    segment?.let {
                        it.invoke(result)
                        result.clear()
                    }
                }
            }

            reader.endArray()

            if (segment != null) {
                segment.invoke(result)
                result.clear()
            }
        } else {
            // A JSON null still reports one empty segment before skipValue consumes the null.
            if (segment != null) {
                segment.invoke(result)
                result.clear()
            }

            reader.skipValue()
        }

        return result
    }

    // Each element is created with the first constructor of t and filled field by field through parseValue.
    @Throws(Exception::class)
    fun <T: Any> parseArray(t: KClass<T>, parseValue: (JSONReader, T, String) -> Unit): List<T> {
        val result: MutableList<T> = mutableListOf()

        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()

            while (reader.hasNext()) {
                // Every element must be an object, parseValue must consume each member's value,
                // and the first constructor must take no parameters because call() passes none.
                reader.beginObject()

                val instance = t.constructors.first().call()
                while (reader.hasNext()) {
                    parseValue(this, instance, nextName())
                }

                result.add(instance)

                reader.endObject()
            }
            reader.endArray()
        } else {
            reader.skipValue()
        }

        return result
    }
}
