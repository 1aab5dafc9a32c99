/*
 * Adds detection, qualification, fake-check and price fields to the photo library's image URI and
 * makes it Serializable. detectResult and priceResult start as empty strings; the other added
 * fields start as null or false.
 */
package com.ixrenix.quarora.bean;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.io.Serializable;

public class AIImageUri extends ImageUri implements Serializable {
    /**识别状态
     */
    public String detectResult = "";
    /**
     * identityId：唯一主键，每张图片的唯一标识
     * unqualifiedReason：不合格原因
     * controlType：缩略图来源控件类型
     * isFake：是否虚拟打卡
     */
    public String identityId;
    public boolean isQualified;
    public String unqualifiedReason;
    public String controlType;
    public boolean isFake;
    /**
     * Price recognition result for this image; it starts empty like detectResult rather than null.
     */
    public String priceResult = "";
}
