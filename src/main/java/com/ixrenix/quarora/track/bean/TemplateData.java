/*
 * Fills a template description from a Gson JsonObject. setValuesByJson first copies each top-level
 * string field through WidgetUtil.getJsonStr. It then builds the points array, asking the root
 * ViewBean to create a nested view for any point that has a contentlayout, and finally builds
 * eventlist from EventTriggerBean objects. Every field carries Gson's @Expose, so a Gson
 * configured to serialize only annotated fields still writes them all. Point is a non-static inner
 * class, so each instance belongs to an enclosing TemplateData.
 */
package com.ixrenix.quarora.track.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.widget.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 对入参的"templatedata"字段序列化
 **/
public class TemplateData {

    @Expose
    private String name;
    @Expose
    private String datakey;
    @Expose
    private String icon;
    @Expose
    private String title;
    @Expose
    private String color;
    @Expose
    private String countable;

    @Expose
    private String linehidden;
    @Expose
    private String tophidden;
    @Expose
    private String starticon;
    @Expose
    private String endicon;
    @Expose
    private String navilinetype;
    @Expose
    private Point[] points;
    @Expose
    private EventTriggerBean[] eventlist;

    /**
     * Keys missing from the object leave points and eventlist unchanged (null on a fresh
     * instance), since those two arrays are only assigned when their key is present.
     */
    public void setValuesByJson(JsonObject jsonObject, ViewBean rootBean) {
        name = WidgetUtil.getJsonStr(jsonObject, "name");
        datakey = WidgetUtil.getJsonStr(jsonObject, "datakey");
        icon = WidgetUtil.getJsonStr(jsonObject, "icon");
        title = WidgetUtil.getJsonStr(jsonObject, "title");
        color = WidgetUtil.getJsonStr(jsonObject, "color");
        countable = WidgetUtil.getJsonStr(jsonObject, "countable");

        linehidden = WidgetUtil.getJsonStr(jsonObject, "linehidden");
        tophidden = WidgetUtil.getJsonStr(jsonObject, "tophidden");
        starticon = WidgetUtil.getJsonStr(jsonObject, "starticon");
        endicon = WidgetUtil.getJsonStr(jsonObject, "endicon");
        navilinetype = WidgetUtil.getJsonStr(jsonObject, "navilinetype");

        // Any exception while reading points is caught here, for example "points" not being an
        // array or an element not being an object. The eventlist block below still runs, and
        // points keeps its earlier value because it is only assigned after the loop completes.
        try {
            // get returns null only for a missing key; an explicit JSON null yields JsonNull,
            // which getAsJsonArray rejects, and the catch below absorbs that.
            if (jsonObject.get("points") != null) {
                List<Point> setNoteSetDataList = new ArrayList<Point>();
                JsonArray description = jsonObject.get("points").getAsJsonArray();

                for (int j = 0; j < description.size(); j++) {
                    // Point is an inner class, so this instance is bound to the TemplateData being
                    // filled.
                    Point se = new Point();
                    JsonObject childJsonObject = description.get(j).getAsJsonObject();

                    se.icon = WidgetUtil.getJsonStr(childJsonObject, "icon");
                    se.isattendance = WidgetUtil.getJsonStr(childJsonObject, "isattendance");
                    se.type = WidgetUtil.getJsonStr(childJsonObject, "type");
                    se.zindex = WidgetUtil.getJsonStr(childJsonObject, "zindex");
                    // contentlayout is optional; without it the point's view stays null. rootBean
                    // is both the receiver and the argument of createViewBean.
                    if (childJsonObject.get("contentlayout") != null) {
                        se.contentlayout = rootBean.createViewBean(childJsonObject.get("contentlayout")
                                .getAsJsonObject(), rootBean);
                    }
                    setNoteSetDataList.add(se);

                }
                // A zero-length array makes toArray allocate one of the right size, so an empty
                // "points" array yields an empty, non-null Point[].
                points = setNoteSetDataList.toArray(new Point[0]);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        //  解析 eventlist
        if (jsonObject.get("eventlist") != null) {
            List<EventTriggerBean> list = new ArrayList<>();
            // This block sits outside the try, so a non-array eventlist or a non-object element
            // throws to the caller, after the string fields and points are already set.
            JsonArray eventArray = jsonObject.get("eventlist").getAsJsonArray();
            for (int i = 0; i < eventArray.size(); i++) {
                JsonObject childJsonObject = eventArray.get(i).getAsJsonObject();
                // Each event object is passed whole to the EventTriggerBean constructor, which
                // does its own reading.
                EventTriggerBean eventTriggerBean = new EventTriggerBean(childJsonObject);
                list.add(eventTriggerBean);
            }
            eventlist = list.toArray(new EventTriggerBean[]{});
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatakey() {
        return datakey;
    }

    public String getIcon() {
        return icon;
    }

    public void setDatakey(String datakey) {
        this.datakey = datakey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public String getCountable() {
        return countable;
    }

    /**
     * Returns the internal array itself, so changes to its elements show through this object.
     */
    public Point[] getPoints() {
        return points;
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }

    public EventTriggerBean[] getEventlist() {
        return eventlist;
    }

    public void setEventlist(EventTriggerBean[] eventlist) {
        this.eventlist = eventlist;
    }

    public String getStarticon() {
        return starticon;
    }

    public String getEndicon() {
        return endicon;
    }

    public String getLinehidden() {
        return linehidden;
    }

    public String getTophidden() {
        return tophidden;
    }


    public String getNavilinetype() {
        return navilinetype;
    }

    public void setNavilinetype(String navilinetype) {
        this.navilinetype = navilinetype;
    }

    /**
     * Per-point data that only setValuesByJson fills, by writing the private fields directly from
     * the enclosing class; isattendance and contentlayout have no setters.
     */
    public class Point {
        @Expose
        private String icon;
        @Expose
        private String isattendance;
        @Expose
        private String type;
        @Expose
        private String zindex;

        @Expose
        private ViewBean contentlayout;


        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }


        public String getZindex() {
            return zindex;
        }

        public void setZindex(String zindex) {
            this.zindex = zindex;
        }


        public ViewBean getContentlayout() {
            return contentlayout;
        }

        /**
         * Only the exact string "1" counts as attendance; null, "0", "true" or " 1" all return
         * false.
         */
        public boolean isAttendance() {
            return "1".equals(isattendance);
        }
    }
}
