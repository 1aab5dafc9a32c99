/*
 * Scans a List or Array of DataVM in order and returns the first item that is both of the reified
 * type T and a ViewVM whose code or name equals the argument, or null. Inline reified T lets the
 * is T check run at runtime, and with duplicates the earliest item wins.
 */
package com.ixrenix.apaas.base.component.bizuiengine

import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.ViewVM

inline fun <reified T> List<DataVM>.firstComfirmProtocolOfViewVM(code: String): T? {
    for (item in this) {
        if (item is T && item is ViewVM && item.code == code) {
            return item
        }
    }
    return null
}

inline fun <reified T> Array<DataVM>.firstComfirmProtocolOfViewVM(code: String): T? {
    for (item in this) {
        if (item is T && item is ViewVM && item.code == code) {
            return item
        }
    }
    return null
}

inline fun <reified T> Array<DataVM>.firstComfirmProtocolOfViewVMForName(name: String): T? {
    for (item in this) {
        if (item is T && item is ViewVM && item.name == name) {
            return item
        }
    }
    return null
}

inline fun <reified T> List<DataVM>.firstComfirmProtocolOfViewVMForName(name: String): T? {
    for (item in this) {
        if (item is T && item is ViewVM && item.name == name) {
            return item
        }
    }
    return null
}
