/*
 * Serializable record of one image attachment. It holds a local path or a network URL, plus
 * watermark settings that start as an empty WaterMark.
 */
package com.ixrenix.apaas.photolib.core;

import java.io.Serializable;

/**
 * 仅包含图片附件的基本属性。
 */
public class ImageUri implements Serializable {
    public Boolean isDamage = false;
    public String isTrick = "";
    public String fileName;             // 文件ID
    public String localPath;            // 本地路径，二选一
    public String httpUrl;              // 网络路径，二选一
    public String thumbnailSize;        // 缩略图尺寸
    public String createtime;           // 创建时间
    public WaterMark waterMark = new WaterMark();       // 水印信息
}
