/*
 * Holds one AlbumIndexItem in a process-wide slot. One screen sets it, the next reads it, and
 * reset clears it.
 */
package com.ixrenix.apaas.photolib.util

import com.ixrenix.apaas.photolib.album.AlbumIndexItem

/**
 * 相册目录页与照片选择页之间传递当前目录（目录太大，不走 Intent）。
 */
class AlbumDataStoreUtil {
    companion object {
        private var albumData: AlbumIndexItem? = null

        fun setAlbumData(item: AlbumIndexItem) {
            albumData = item
        }

        /**
         * Never null: an empty AlbumIndexItem is returned when nothing was set or after a reset.
         */
        fun getAlbumData(): AlbumIndexItem = albumData ?: AlbumIndexItem()

        fun resetAlbumData() {
            albumData = null
        }
    }
}
