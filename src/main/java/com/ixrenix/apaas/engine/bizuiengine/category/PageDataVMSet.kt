/*
 * Holds a page's data view models under one lock, split into a permanent store and a temporary
 * list. Readers see both lists joined, with permanent entries first. Writers see only the
 * permanent store, or the store plus a list passed in. Any DataVM the writer closure returns is
 * appended to the permanent store, and temporary entries stay until clearTempVM empties them.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.vm.DataVM

class PageDataVMSet {

    private val lock = Any()
    private val store = mutableListOf<DataVM>()

    private val tmpStore = mutableListOf<DataVM>()

    /**
     * This snapshot is taken without the lock and leaves out temporary entries.
     */
    val unsafeStore get() = store.toTypedArray()

    fun<T: DataVM> appendVM(vm: T) {
        synchronized(lock) {
            store.add(vm)
        }
    }

    fun <T: DataVM> appendVM(vms: Array<T>) {
        synchronized(lock) {
            store.addAll(vms)
        }
    }

    fun <T: DataVM> appendTempVM(vms: Array<T>) {
        synchronized(lock) {
            tmpStore.addAll(vms)
        }
    }

    fun <T: DataVM> appendTempVM(vms: List<T>) {
        synchronized(lock) {
            tmpStore.addAll(vms)
        }
    }

    fun clearTempVM() {
        synchronized(lock) {
            tmpStore.clear()
        }
    }

    fun <T> readVM(closure: (Array<DataVM>) -> T?): T? {
        synchronized(lock) {
            // The closure runs under the lock on a new array; for example, 2 stored and 1
            // temporary entry give 3 elements, and changes to that array do not reach either list.
            return closure((store + tmpStore).toTypedArray())
        }
    }

    // A DataVM, or each DataVM in a list, returned by the closure is added to the store
    fun<T> writeVM(closure: (Array<DataVM>) -> T?) {
        synchronized(lock) {
            val data = closure(store.toTypedArray())
            when(data) {
                is List<*> -> {
                    for (item in data) {
                        // Non-DataVM items are skipped, so returning listOf(vmA, "x") appends only
                        // vmA; a null result, or any result that is neither a list nor a DataVM,
                        // adds nothing.
                        if(item !is DataVM) continue
                        store.add(item)
                    }
                }
                is DataVM -> {
                    store.add(data)
                }
                else -> {}
            }
        }
    }

    fun<T> writeVM(tmpData: List<DataVM>, closure: (Array<DataVM>) -> T?) {
        synchronized(lock) {
            // tmpData is visible to the closure only for this call and is never put into tmpStore;
            // only the DataVMs the closure returns are kept.
            val data = closure((store + tmpData).toTypedArray())
            when(data) {
                is List<*> -> {
                    for (item in data) {
                        if(item !is DataVM) continue
                        store.add(item)
                    }
                }
                is DataVM -> {
                    store.add(data)
                }
                else -> {}
            }
        }
    }
}
