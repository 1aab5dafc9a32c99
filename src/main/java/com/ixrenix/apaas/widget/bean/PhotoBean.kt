/*
 * Reads photo capture settings from a Gson JsonObject into fields, once, in the init block, using
 * lowercase JSON keys. Nullable fields come from the two-argument reader, which yields null for a
 * missing key or null params. Non-null fields come from the public three-argument reader, which
 * substitutes a default for a missing or empty value. After reading, an attached watermark
 * composite clears style and position, and each element of an optional tags array becomes a
 * PhotoTagsData. PhotoModel builds typed getters on top of these raw strings.
 */
package com.ixrenix.apaas.widget.bean

import android.text.TextUtils
import com.google.gson.JsonObject

open class PhotoBean(params: JsonObject?) {
    /**
     * 上传数量
     */
    val maxNumber: String?

    /**
     * 图片获取地址  0-拍照  1-相册
     */
    val source: String?

    /**
     * 是否设置“文字水印”  0-否  1-是
     */
    val waterMark: String?

    /**
     * 是否显示位置信息  0-否  1-是
     */
    val locationEnable: String?

    /**
     * 图片压缩级别  0-无压缩  1-压缩1  2-压缩2  3-压缩3
     */
    val compression: String?

    /**
     * 单次拍摄/连续拍摄  0-单次  1-连续
     */
    val consecutive: String?

    /**
     * 存储类型
     *
     * @see FileStorage
     */
    val storage: String

    /**
     * 水印样式
     */
    var waterMarkStyle: String?

    /**
     * 水印合成方式 0:无背景无底边  1:blended 无背景带底边  2:attached 带背景带底边
     */
    val waterMarkComposite: String?

    /**
     * 水印位置 当水印合成方式为0或1时生效，其他为空
     */
    var waterMarkPosition: String?

    /**
     * 显示水印
     */
    val waterMarkRequired: String


    /**
     * 实时水印 相册照片添加水印
     */
    val waterMarkAlbumFree: String

    /**
     * 外部水印是否立即上传 默认否
     */
    val upLoadInstantly: String

    /**
     * 图片的缩略图大小
     */
    val thumbnailSize: String

    /**
     * 标签
     */
    val tags: MutableList<PhotoTagsData> = mutableListOf()

    init {
        maxNumber = getJsonStr(params, "maxnumber")
        source = getJsonStr(params, "source")
        waterMark = getJsonStr(params, "watermark")
        locationEnable = getJsonStr(params, "locationenable")
        compression = getJsonStr(params, "compression")
        consecutive = getJsonStr(params, "consecutive")
        // The default "storage" equals FileStorage.STORAGE's value, so FileStorage.match resolves
        // an absent key to STORAGE.
        storage = getJsonStr(params, "storage", "storage")
        waterMarkStyle = getJsonStr(params, "watermarkstyle")
        waterMarkComposite = getJsonStr(params, "watermarkcomposite")
        waterMarkPosition = getJsonStr(params, "watermarkposition")
        waterMarkRequired = getJsonStr(params, "watermarkrequired", "0")
        waterMarkAlbumFree = getJsonStr(params, "watermarkalbumfree", "0")
        upLoadInstantly = getJsonStr(params, "uploadinstantly", "0")
        thumbnailSize = getJsonStr(params, "thumbnailsize", "200")
        // Style and position are blanked for "attached" because position only applies to the other
        // composites, and an empty style makes PhotoModel report CLEAR.
        if ("attached" == waterMarkComposite) {
            waterMarkStyle = ""
            waterMarkPosition = ""
        }
        // tags must be an array of objects, since Gson's asJsonArray and asJsonObject throw on
        // other element types. Missing tag colors default to white text on blue.
        if (params != null && params.has("tags")) {
            val tagsArray = params["tags"].asJsonArray
            for (index in 0 until tagsArray.size()) {
                val tagObj = tagsArray[index].asJsonObject
                val key = getJsonStr(tagObj, "key", "")
                val text = getJsonStr(tagObj, "text", "")
                val icon = getJsonStr(tagObj, "icon", "")
                val color = getJsonStr(tagObj, "color", "white")
                val bgColor = getJsonStr(tagObj, "bgcolor", "blue")
                tags.add(PhotoTagsData(key, text, icon, color, bgColor))
            }
        }
    }

    /**
     * Falls back to defaultValue when the key is absent or its string is empty, so
     * watermarkrequired set to "" gives "0". Null params return "" rather than defaultValue, which
     * leaves every defaulted field empty.
     */
    fun getJsonStr(params: JsonObject?, key: String, defaultValue: String): String {
        if (params == null) {
            return ""
        }
        var value = defaultValue
        if (params.has(key)) {
            val temp = params[key].asString
            if (!TextUtils.isEmpty(temp)) {
                value = temp
            }
        }
        return value
    }

    /**
     * The overloads differ only in arity and nullability, and this one simply delegates.
     */
    private fun getJsonStr(params: JsonObject?, key: String?): String? {
        return getJsonString(params, key)
    }

    private fun getJsonString(params: JsonObject?, key: String?): String? {
        if (params == null) {
            return null
        }
        // Returns the raw string with empty values kept, unlike the three-argument overload, so a
        // field such as source can be "" as well as null.
        return if (params.has(key)) params.get(key).asString else null
    }
}
