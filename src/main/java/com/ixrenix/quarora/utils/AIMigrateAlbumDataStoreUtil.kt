package com.ixrenix.quarora.utils

import com.ixrenix.quarora.album.AIMigrateAlbumIndexItem

/**
 * 相册目录页与照片选择页之间传递当前目录（目录太大，不走 Intent）。
 */
class AIMigrateAlbumDataStoreUtil {
    companion object {
        private var albumData: AIMigrateAlbumIndexItem? = null

        fun setAlbumData(item: AIMigrateAlbumIndexItem) {
            albumData = item
        }

        fun getAlbumData(): AIMigrateAlbumIndexItem = albumData ?: AIMigrateAlbumIndexItem()

        fun resetAlbumData() {
            albumData = null
        }
    }
}
