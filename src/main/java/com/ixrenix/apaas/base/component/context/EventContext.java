/*
 * Holds the state passed along with one event: the handler id, the codes of the triggering
 * control, filter action codes, extra DataVM parameters, a user-info map and an opaque span probe.
 * Collections stay null until an add or append method creates them, so their getters may return
 * null.
 */
package com.ixrenix.apaas.base.component.context;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean;
import com.ixrenix.apaas.base.component.vm.DataVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventContext {

    /**
     * Stays "" unless set; a null or empty value makes getHandlerId use the trigger bean instead.
     */
    private String handlerID = "";
    // 触发事件的控件code
    private String triggerCtrlCode = "";
    // 触发事件的控件最原始的值
    private String rawValueCtrlCode = "";

    private EventBean eventBean;

    // filter action
    private List<String> filterActionCodes;

    private EventTriggerBean eventTriggerBean;

    private Map<String, Object> userInfo;

    private List<DataVM> params2;

    private Object spanProbe;

    public EventContext() {}

    public EventContext(EventTriggerBean eventTriggerBean) {
        this.eventTriggerBean = eventTriggerBean;
    }

    public EventContext(String handlerId) {
        this.setHandlerID(handlerId);
    }

    /**
     * Prefers the explicit id, then the trigger bean's handler, then ""; e.g. a context built from
     * a trigger bean whose handler is "h1" returns "h1", and the result is never null.
     */
    public String getHandlerId() {
        if (!TextUtils.isEmpty(getHandlerID()))
            return getHandlerID();
        return (eventTriggerBean != null && eventTriggerBean.getHandler() != null) ? eventTriggerBean.getHandler() : "";
    }

    public List<DataVM> getParams2(){
        return params2;
    }

    /**
     * Null or empty lists are ignored; other elements are appended in order, with duplicates kept.
     */
    public <T extends DataVM> void addParams(List<T> params) {
        if (params != null && params.size() > 0) {
            if (params2 == null)
                params2 = new ArrayList<>();
            params2.addAll(params);
        }
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, Object> info) {
        userInfo = info;
    }

    /**
     * With no map held yet, the caller's map itself is kept, not copied, so later appends write
     * into it; otherwise entries are merged and existing keys are overwritten.
     */
    public void appendUserInfo(Map<String, Object> info) {
        if (info == null) {
            return;
        }

        if (userInfo != null) {
            userInfo.putAll(info);
        } else {
            setUserInfo(info);
        }
    }

    public void appendUserInfo(String key, Object value) {
        if (userInfo == null) {
            userInfo = new HashMap<>();
        }
        userInfo.put(key, value);
    }

    public Object getUserInfoWithKey(String key) {
        if (userInfo != null) {
            return userInfo.get(key);
        }
        return null;
    }

    public void setHandlerID(String handlerID) {
        this.handlerID = handlerID;
    }

    public String getHandlerID() {
        return handlerID;
    }

    public void setTriggerCtrlCode(String code) {
        triggerCtrlCode = code;
    }

    public String getTriggerCtrlCode() {
        return triggerCtrlCode;
    }

    public String getRawValueCtrlCode() {
        return rawValueCtrlCode;
    }

    public void setRawValueCtrlCode(String rawValueCtrlCode) {
        this.rawValueCtrlCode = rawValueCtrlCode;
    }

    // 通过Event传入的Filter Action，返回副本
    public List<String> getFilterActions() {
        // Null means no filter action was ever added.
        return filterActionCodes == null ? null : new ArrayList<>(filterActionCodes);
    }

    public void addFilterAction(String filterAction) {
        if (filterActionCodes == null) {
            filterActionCodes = new ArrayList<>();
        }
        filterActionCodes.add(filterAction);
    }

    public <T> void setSpanProbe(T spanProbe) {
        this.spanProbe = spanProbe;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the result is
     * assigned, not here.
     */
    public <T> T getSpanProbe() {
        return spanProbe != null ? (T) spanProbe : null;
    }

    public void setEventBean(EventBean eventBean) {
        this.eventBean = eventBean;
    }

    public EventBean getEventBean() {
        return eventBean;
    }
}
