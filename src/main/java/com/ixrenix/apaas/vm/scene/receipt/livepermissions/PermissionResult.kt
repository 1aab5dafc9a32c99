package com.ixrenix.apaas.vm.scene.receipt.livepermissions

/**
 * The answer to a permission request: all granted, refused once (the system would explain), or
 * refused for good.
 */
sealed class PermissionResult {
    object Grant : PermissionResult()
    class Rationale(val permissions: Array<String>) : PermissionResult()
    class Deny(val permissions: Array<String>) : PermissionResult()
}
