/*
 * Three constants naming kinds of table modification, with no data or behavior of their own.
 */
package com.ixrenix.apaas.utils.sqlite

enum class ModifyTableType {
    AUTOINSERT,
    CREATE,
    DROP
}
