/*
 * Two refresh states: idle, or a refresh in progress.
 */
package com.ixrenix.apaas.widget.view.address

enum class RefreshStatus {
    NORMAL,
    REFRESHING,
}
