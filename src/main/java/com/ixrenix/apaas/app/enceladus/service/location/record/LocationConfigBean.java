/*
 * Holds one row of the LOCATION_CONFIG_BEAN table for LocationConfigBeanDao; every field except id
 * and generateTime is a string that may be null.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record;

import java.io.Serializable;

/**
 * 常驻定位配置（离线表 kx_sys_config 的 passivelocateset）：按用户保存上报周期（分钟）、开始 / 结束时间（HH:mm）与版本。
 */
public class LocationConfigBean implements Serializable {
    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String userId;
    /**
     * A primitive, so it is never null and goes into a NOT NULL column; a bean that never had it
     * set stores 0.
     */
    private long generateTime;
    /**
     * Kept as text; nothing here parses it or checks its range.
     */
    private String period;
    private String startTime;
    private String endTime;
    private String version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(long generateTime) {
        this.generateTime = generateTime;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
