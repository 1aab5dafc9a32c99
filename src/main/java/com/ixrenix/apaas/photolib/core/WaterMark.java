/*
 * Serializable watermark settings held by each ImageUri. Serializing an ImageUri with
 * waterMarkBean set also needs WaterMarkBean to be serializable.
 */
package com.ixrenix.apaas.photolib.core;

import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;

import java.io.Serializable;

/**
 * 水印信息配置
 */
public class WaterMark implements Serializable {
    public String waterMarkStyle;           // 水印风格
    public String waterMarkPosition;        // 水印位置
    public String waterMarkComposite;
    public String waterMarkDes;             // 描述信息
    public WaterMarkBean waterMarkBean;     // 水印自定义数据
}
