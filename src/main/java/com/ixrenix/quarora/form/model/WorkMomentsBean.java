/*
 * Wraps a work-moments control and exposes its event triggers. Each getter asks
 * getEventWithTrigger for one fixed trigger string.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

public class WorkMomentsBean extends ControlBean {
    public WorkMomentsBean(JsonObject json) {
        super(json);
    }

    //选项卡切换的触发事件
    public EventTriggerBean getTabOnLoadEvent() {
        // Looks up subonload, not onload; what comes back when the control defines no such trigger
        // is up to getEventWithTrigger.
        return getEventWithTrigger("subonload");
    }

    //收藏事件
    public EventTriggerBean getCollectEvent() {
        return getEventWithTrigger("collect");
    }
    //点赞事件
    public EventTriggerBean getLikeEvent() {
        return getEventWithTrigger("like");
    }
    //删除动态事件
    public EventTriggerBean getDeleteEvent() {
        return getEventWithTrigger("delete");
    }
    //进入动态设置事件
    public EventTriggerBean getLinkToSettingEvent() {
        return getEventWithTrigger("linksetting");
    }

}
