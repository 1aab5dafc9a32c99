package com.ixrenix.apaas.base.component.vm

import com.google.gson.Gson

/**
 * A named value kept in a page's data set (page parameters, page data, event parameters).
 */
class MemoryVM(val name: String, private var value: Any?) : DataVM {

    fun fetchValue(): Any? = value

    /**
     * The value as text: "" for null, strings as they are, maps and lists as JSON.
     */
    fun fetchStringValue(): String = when (val v = value) {
        null -> ""
        is String -> v
        is Map<*, *>, is Collection<*>, is Array<*> -> Gson().toJson(v)
        else -> v.toString()
    }

    fun updateValue(value: Any?) {
        this.value = value
    }
}

/**
 * The first memory value in order with this name, or null.
 */
fun firstMemoryVM(vms: Array<out DataVM>, name: String?): MemoryVM? =
    vms.firstOrNull { it is MemoryVM && it.name == name } as MemoryVM?

@JvmName("firstMemoryVMOf")
fun Array<out DataVM>.firstMemoryVM(name: String?): MemoryVM? = firstMemoryVM(this, name)

fun List<DataVM>.firstMemoryVM(name: String?): MemoryVM? =
    firstOrNull { it is MemoryVM && it.name == name } as MemoryVM?
