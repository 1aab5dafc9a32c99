package com.ixrenix.apaas.engine.bizuiengine.protocol

/**
 * The valid indexes for getUrl and updateTag are 0 until count.
 */
interface FCPhotoCtrlProtocol: FCControlProtocol {
    /**
     * 图片总数，和url数对应
     * @return Int
     */
    val count: Int

    /**
     * 根据下标返回url
     * @param index Int
     * @return String
     */
    fun getUrl(index: Int): String

    /**
     * 根据url更新tags，可根据count对其进行遍历更新。
     * @param index Int
     * @param tags List<String>
     */
    fun updateTag(index: Int, tags: List<String>)
}
