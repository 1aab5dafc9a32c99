/*
 * Declares five ordered stages, from Prepare to End, with no behaviour attached.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

enum class Process {
    Prepare, BasicInfo, Records, Other, End
}
