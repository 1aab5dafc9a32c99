/*
 * Holds five video-control settings, read as raw strings from the JSON parameters after
 * ControlBean takes them; the defaults in the field docs are not filled in here.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class AIVideoBean  extends ControlBean {

    /**
     * 来源。
     * 1.摄像头和多图选择。2.仅摄像头。3.仅多图选择。
     * 默认值="1"。取值范围="1,2,3"。
     */
    public String source;

    /**
     * 是否开启压缩。
     * 0.开启。
     * 1.关闭(默认值)。
     */
    public String compression;

    /**
     * H5弹窗类型
     * 0.只叠加一次。
     * 1.每次点击都叠加(默认值)。
     * 2.关闭后再次打开不叠加。
     */
    public String htmlOpenType;

    /**
     * 视频播放
     * 0.开启。
     * 1.关闭(默认值)。
     */
    public String playvideo;

    /**
     * 最大时长。
     * 0-10分钟，默认10分钟，单位为秒
     */
    public String maxduration;


    public AIVideoBean(JsonObject params) {
        super(params);

        source = getJsonStr(params, "source");
        compression = getJsonStr(params, "compression");
        htmlOpenType = getJsonStr(params,"htmlopentype");
        playvideo = getJsonStr(params,"playvideo");
        // maxduration is in seconds according to its doc, so ten minutes would be "600"; it stays
        // a string.
        maxduration = getJsonStr(params,"maxduration");
    }

}
