/*
 * Describes one stored image by its path, a date string, a storage type and, for thumbnails, its
 * size. The companion factory from builds the path from a bare file name through the private
 * StoragePath helper, while the constructor takes a path as given. The fields are fixed after
 * construction because their setters are private.
 */
package com.ixrenix.apaas.servicese.storageservice

import android.util.Size
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.getFileName

/**
 * No path building happens here; filePath is kept exactly as passed.
 */
class ImageURI @JvmOverloads constructor(val filePath: String, dateTime: String, storageType: String = "", thumbnailSize: Size? = null) {
    /** 日期 */
    var dateTime: String = ""
        private set
    /** 图片的文件名 */
    val fileName: String get() = filePath.getFileName()
    /** 指定存储类型 */
    var storageType: String = ""
        private set
    /** 缩略图的大小，仅缩略图有效  */
    var thumbnailSize: Size? = null
        private set

    init {
        this.dateTime = dateTime
        this.storageType = storageType
        this.thumbnailSize = thumbnailSize
    }

    private object StoragePath {

        fun imageFile(fileName: String): String {

            // An empty name yields an empty path rather than the bare image directory.
            if (fileName.isEmpty()) return ""

            return PathConstant.IMAGEPATH.appendPathComponet(fileName)
        }

        fun imageFile(fileName: String, thumbnailSize: Size? = null): String {

            if (fileName.isEmpty()) return ""

            // Each thumbnail size gets its own subdirectory. For example, Size(200, 100) appends
            // w_200h_100 to IMAGEPATH and then the file name, while a null size uses IMAGEPATH
            // itself.
            var imageDir = run {
                thumbnailSize?.run {
                    val sizeName = "w_${width}h_$height"
                    PathConstant.IMAGEPATH.appendPathComponet(sizeName)
                } ?: PathConstant.IMAGEPATH
            }
            return imageDir.appendPathComponet(fileName)
        }

        fun imageFile(fileName: String, thumbnailWH: String? = null): String {

            var thumbnailSize: Size? = null
            if (!thumbnailWH.isNullOrEmpty()) {
                // The one value in thumbnailWH sets both width and height, so this overload only
                // yields square sizes.
                thumbnailSize = Size(SafeParser.safeToInt(thumbnailWH), SafeParser.safeToInt(thumbnailWH))
            }
            return imageFile(fileName, thumbnailSize)
        }
    }

    companion object {
        /**
         *  根据文件路径创建图片信息
         *
         *  @param fileName 文件名
         *  @param dateTime 日期
         *  @param storageType 存储类型
         *  @param thumbnailSize 缩略图大小
         */
        @JvmOverloads
        fun from(fileName: String, dateTime: String, storageType: String = "", thumbnailSize: Size? = null): ImageURI {
            var fileURI: String
            // A non-null size picks the thumbnail overload. Otherwise the one-argument overload
            // puts the file directly under IMAGEPATH.
            if (thumbnailSize != null) {
                fileURI = StoragePath.imageFile(fileName, thumbnailSize)
            } else {
                fileURI = StoragePath.imageFile(fileName)
            }
            return ImageURI(filePath = fileURI, dateTime = dateTime, storageType = storageType, thumbnailSize = thumbnailSize)
        }
    }
}
