package com.ixrenix.apaas.android.lightform

/**
 * 拍照类型，拍照、从相册选择
 */
enum class DeviceType {
    /**
     * Where an image comes from: the camera or the album.
     */
    Camera, //拍照
    Album, //从相册中选择
}
