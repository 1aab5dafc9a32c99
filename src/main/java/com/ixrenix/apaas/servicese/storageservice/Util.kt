/*
 * Builds the cloud object key under which a file is stored, and sorts file names into an image or
 * attachment category that can serve as the key's type segment.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.utils.formatChinaTimestamp

object Util {
    fun generateCloudTargetURI(
        tenantCode: String,
        fileName: String,
        time: String,
        isTimestamp: Boolean,
        fileType: String
    ): String {
        val urlBuilder = StringBuilder()
        // The first three characters of the file name become the leading segment, so a name
        // shorter than three characters makes substring throw.
        val code = fileName.substring(0, 3)
        urlBuilder.append(code).append("/")
        urlBuilder.append(fileType).append("/")
        // With isTimestamp set, time is reformatted to yyyyMMdd, and a null result leaves an empty
        // segment ("abc/img//t1/abc123.png"); otherwise time is used as given, e.g. fileName
        // "abc123.png", fileType "img", time "d1", tenantCode "t1" gives
        // "abc/img/d1/t1/abc123.png".
        if(isTimestamp){
            val createTime = formatChinaTimestamp(time, "yyyyMMdd")
            urlBuilder.append(createTime ?: "").append("/")
        } else {
            urlBuilder.append(time).append("/")
        }
        urlBuilder.append(tenantCode).append("/")
        urlBuilder.append(fileName)
        return urlBuilder.toString()
    }

    /**
     * Matching is a case-insensitive suffix test without a dot, so "PHOTO.JPG" and even "xpng"
     * give "img", while any other ending gives "att".
     */
    fun getFileType(filename: String) = when {
            filename.endsWith("png", true) -> FileType.IMG_TYPE
            filename.endsWith("jpeg", true) -> FileType.IMG_TYPE
            filename.endsWith("jpg", true) -> FileType.IMG_TYPE
            filename.endsWith("jfif", true) -> FileType.IMG_TYPE

            else -> FileType.ATT_TYPE
        }

    private object FileType {
        const val IMG_TYPE = "img"
        const val ATT_TYPE = "att"
    }
}
