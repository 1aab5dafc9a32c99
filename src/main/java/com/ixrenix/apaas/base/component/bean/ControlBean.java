/*
 * Builds a control bean from JSON: the ViewBean constructor parses layout, attributes and children
 * first, then any "eventlist" array becomes EventTriggerBean entries kept in source order, which
 * the lookups below search by trigger.
 */
package com.ixrenix.apaas.base.component.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ControlBean extends ViewBean {
    public List<EventTriggerBean> eventList = new ArrayList<>();

    public ControlBean(JsonObject params) {
        super(params);

        // A present "eventlist" must be an array of objects; Gson's getAsJsonArray and
        // getAsJsonObject throw otherwise, and nothing here catches it.
        if (params.has("eventlist")) {
            JsonArray ev = params.get("eventlist").getAsJsonArray();
            for (int i = 0; i < ev.size(); i++) {
                EventTriggerBean target = new EventTriggerBean(ev.get(i).getAsJsonObject());
                eventList.add(target);
            }
        }
    }

    public EventTriggerBean getOnloadEvent() {
        return getEventWithTrigger("onload");
    }

    public EventTriggerBean getOnValueChangeEvent() {
        return getEventWithTrigger("onvaluechange");
    }

    /**
     * Returns the first entry in list order whose trigger matches, or null when none does.
     */
    public EventTriggerBean getEventWithTrigger(String trigger) {
        for (EventTriggerBean eventBean : eventList) {
            if (eventBean.getTrigger().equals(trigger)) {
                return eventBean;
            }
        }
        return null;
    }
}
