/*
 * Holds one computed track ready for map drawing. Callers copy in the template's display settings
 * through setters, add TrackPointBean entries to trackPoints, and keep here the AMap Polyline and
 * Markers drawn for the track so they can reach them later. A session number is fixed by the only
 * constructor and can be reset later. Each point carries its own session, row and data key, and
 * nothing in this class ties them to the outer values.
 */
package com.ixrenix.quarora.track.bean;

import com.amap.api.maps.model.LatLng;
import com.ixrenix.apaas.base.component.view.FormViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轨迹模板可算计算后的bean
 **/
public class TrackTemplateBean {

    private String name;
    private String dataKey;
    private String title;
    private String color;
    private String countable;
    private String lineHidden;
    private String topHidden;
    private String startIcon;
    private String endIcon;
    /**
     * Starts as an empty mutable list so callers can add points through getTrackPoints without a
     * null check; setTrackPoints replaces it and may put null back.
     */
    private List<TrackPointBean> trackPoints = new ArrayList<>();
    //保存画线
    private com.amap.api.maps.model.Polyline polyline;
    //保存画点
    private List<com.amap.api.maps.model.Marker> markerList;
    private int session;

    /**
     * The only constructor, so every instance carries a session number from the start.
     */
    public TrackTemplateBean(int session) {
        this.session = session;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getCountable() {
        return countable;
    }

    public void setCountable(String countable) {
        this.countable = countable;
    }

    public void setLineHidden(String lineHidden) {
        this.lineHidden = lineHidden;
    }

    public String getLineHidden() {
        return lineHidden;
    }

    public void setTopHidden(String topHidden) {
        this.topHidden = topHidden;
    }

    public String getTopHidden() {
        return topHidden;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndIcon(String endIcon) {
        this.endIcon = endIcon;
    }

    public void setStartIcon(String startIcon) {
        this.startIcon = startIcon;
    }

    public String getEndIcon() {
        return endIcon;
    }

    public String getStartIcon() {
        return startIcon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Null until setMarkerList is called; the list is returned as stored, not copied.
     */
    public List<com.amap.api.maps.model.Marker> getMarkerList() {
        return markerList;
    }

    public void setMarkerList(List<com.amap.api.maps.model.Marker> markerList) {
        this.markerList = markerList;
    }

    /**
     * Null until setPolyline is called; keeping the line already drawn lets the caller reach it
     * again.
     */
    public com.amap.api.maps.model.Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(com.amap.api.maps.model.Polyline polyline) {
        this.polyline = polyline;
    }

    public List<TrackPointBean> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(List<TrackPointBean> trackPoints) {
        this.trackPoints = trackPoints;
    }

    /**
     * Static nested class, so points can be created without an enclosing TrackTemplateBean. Every
     * field starts as null or zero until its setter runs.
     */
    public static final class TrackPointBean {

        /**
         * Form view data for this point, keyed by string; null until set.
         */
        private Map<String, FormViewData> formViewDataMap;
        private String pointIcon;
        private String type;
        /**
         * Same LatLng type as the import used by getLatLng and setLatLng, only written out in
         * full.
         */
        private com.amap.api.maps.model.LatLng latLng;
        /**
         * row and session are plain ints defaulting to 0, so an unset value cannot be told apart
         * from an explicit 0.
         */
        private int row;
        private int session;
        private String customerName;
        private String dataKey;

        /**
         * Kept as a String; no numeric format or ordering is enforced here.
         */
        private String seq;

        public LatLng getLatLng() {
            return latLng;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPointIcon() {
            return pointIcon;
        }

        public void setPointIcon(String pointIcon) {
            this.pointIcon = pointIcon;
        }

        public Map<String, FormViewData> getFormViewDataMap() {
            return formViewDataMap;
        }

        public void setFormViewDataMap(Map<String, FormViewData> formViewDataMap) {
            this.formViewDataMap = formViewDataMap;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getSeq() {
            return seq;
        }

        public String getDataKey() {
            return dataKey;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getRow() {
            return row;
        }

        public void setSession(int session) {
            this.session = session;
        }

        public int getSession() {
            return session;
        }

    }
}
