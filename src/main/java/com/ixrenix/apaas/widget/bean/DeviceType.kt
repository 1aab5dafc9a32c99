/*
 * Enumerates the two capture sources a photo picker can open.
 */
package com.ixrenix.apaas.widget.bean

/**
 * 打开设备：相机/相册
 */
enum class DeviceType {
    Camera,Album
}
