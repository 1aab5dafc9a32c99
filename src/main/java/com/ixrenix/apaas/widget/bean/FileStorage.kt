/*
 * Maps storage type strings to enum constants, where match scans every constant and falls back to
 * STORAGE when no value equals the input.
 */
package com.ixrenix.apaas.widget.bean

enum class FileStorage (var value: String){
    STORAGE("storage"),
    STORAGE_3M("storage-3m"),   //3个月
    STORAGE_1D("storage-1d"),   //1天
    STORAGE_1Y("storage-1y");   //1年

    companion object {
        /**
         * An unknown or empty string, for example "storage-2d", returns STORAGE rather than
         * failing.
         */
        fun match(value: String): FileStorage {
            for (storage in values()) {
                if (storage.value == value) {
                    return storage
                }
            }
            return STORAGE
        }
    }
}
