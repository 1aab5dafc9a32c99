/*
 * Holds the settings of an AI photo control as raw strings read from its JSON parameters. The
 * constructor first hands the params to ControlBean, then copies sixteen attributes, each by a
 * fixed lowercase key. No value is converted, range-checked or given the defaults described on the
 * fields, so strings such as maxNumber must be parsed by whoever reads them.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class AIPhotoBean extends ControlBean {

    /**
     * 单张照片的拍摄和选择的最大数量。
     * 默认值="1"。取值范围="1,100"。
     */
    public String maxNumber;

    /**
     * 照片的来源。1.仅摄像头。2.摄像头和多图选择。3.仅多图选择。
     * 默认值="2"。取值范围="1,2,3"。
     */
    public String source;

    /**
     * 是否开启水印。
     * 0.表示否。
     * 1.表示是(默认值)。
     */
    public String waterMark;

    /**
     * @属性名：locationenable
     * @属性注释：是否开启定位。
     * @默认值：0、默认。1、是(默认值)。
     */
    public String locationEnable;

    /**
     * @属性名：compression
     * @属性注释：是否开启图片压缩
     * @默认值：0、是，1，否,默认
     */
    public String compression;

    /**
     * @属性名：consecutive
     * @属性注释：单次拍摄的拍摄和选择的最大数量
     * @默认值：1,无穷大(最大值不限制)
     */
    public String consecutive;

    /**
     * @属性名：storage
     * @属性注释：存储类型
     * @默认值：0、原图；1、缩略图，2原图，缩略图
     */
    public String storage;
    /**
     * 属性名：watermarkstyle
     * 属性注释：水印样式
     * 默认值：样式1：顶部竖向样式
     */
    public String waterMarkStyle;

    /**
     * 属性名：watermarkcomposite
     * 属性注释：水印内容
     */
    public String waterMarkComposite;

    /**
     * 属性名：watermarkposition
     * 属性注释：水印位置
     * 默认值：1：左上角
     */
    public String watermarkposition;

    /**
     * 属性名：detecttype
     * 属性注释：识别内容
     * 默认值：0：物料
     */
    public String detectType;

    /**
     * 属性名：fakedetect
     * 属性注释：防伪识别
     * 默认值：0：否
     */
    public String fakeDetect;

    /**
     * 属性名：htmlopentype
     * 属性注释：H5静默打开窗口模式
     * 默认值：number：0只叠加一次,1每次点击都叠加，2关闭后再次打开不叠加
     */
    public String htmlOpenType;

    /**
     * 属性名：offlinedetect
     * 属性注释：离线识别
     * 默认值：number：0是 1否
     */
    public String offlineDetect;

    /**
     * 属性名：pricedetect
     * 属性注释：标价识别
     * 默认值：number：0是 1否
     */
    public String pricedetect;

    /**
     * 属性名：aicompress
     * 属性注释：压缩
     * 默认值：number :0是 1否
     */
    public String aicompress;

    public AIPhotoBean(JsonObject params) {
        super(params);

        // The JSON key, not the Java field name, must match the control config; the keys are all
        // lowercase while most fields are camel case.
        maxNumber = getJsonStr(params, "maxnumber");
        source = getJsonStr(params, "source");
        waterMark = getJsonStr(params, "watermark");
        locationEnable = getJsonStr(params, "locationenable");
        compression = getJsonStr(params, "compression");
        consecutive = getJsonStr(params, "consecutive");
        storage = getJsonStr(params, "storage");
        waterMarkStyle = getJsonStr(params, "watermarkstyle");
        waterMarkComposite = getJsonStr(params, "watermarkcomposite");
        // Unlike its neighbours, this field keeps the lowercase key as its name.
        watermarkposition = getJsonStr(params, "watermarkposition");
        detectType = getJsonStr(params, "detecttype");
        fakeDetect = getJsonStr(params, "fakedetect");
        htmlOpenType = getJsonStr(params,"htmlopentype");
        offlineDetect = getJsonStr(params, "offlinedetect");
        // pricedetect and aicompress, like offlinedetect, arrive as strings; their documented 0
        // and 1 meanings are not enforced here.
        pricedetect = getJsonStr(params, "pricedetect");
        aicompress  = getJsonStr(params, "aicompress");
    }

}
