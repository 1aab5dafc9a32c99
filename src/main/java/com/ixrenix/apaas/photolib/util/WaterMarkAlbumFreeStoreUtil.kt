/*
 * Keeps one process-wide flag wrapped in a WeakReference. It is written with setWaterMarkAlbumFree
 * and read back with isWaterMarkAlbumFree.
 */
package com.ixrenix.apaas.photolib.util

import java.lang.ref.WeakReference

/**
 * 当前照片控件是否允许相册照片免水印（拍照/选图前由控件写入，加载图片时读取）。
 */
class WaterMarkAlbumFreeStoreUtil {
    companion object {
        /**
         * Callers unwrap with get(), which on a WeakReference may return null once the referent is
         * cleared.
         */
        private var waterMarkAlbumFree = WeakReference(false)

        fun setWaterMarkAlbumFree(free: WeakReference<Boolean>) {
            waterMarkAlbumFree = free
        }

        fun isWaterMarkAlbumFree(): WeakReference<Boolean> = waterMarkAlbumFree
    }
}
