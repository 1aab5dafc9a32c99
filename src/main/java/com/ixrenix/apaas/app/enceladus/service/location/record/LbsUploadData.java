/*
 * Holds one row of the LBS_UPLOAD_DATA table, read and written through LbsUploadDataDao.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record;

import java.io.Serializable;

/**
 * 一个待上报的位置包：内容为 UserLbsUploadInfo 的 JSON，status 为 true 表示已上报。
 */
public class LbsUploadData implements Serializable {
    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String mbcode;
    private long generateTime;
    private String content;
    /**
     * Stored as 1 or 0 in a NOT NULL column, and any non-zero stored value reads back as true.
     */
    private boolean status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMbcode() {
        return mbcode;
    }

    public void setMbcode(String mbcode) {
        this.mbcode = mbcode;
    }

    public long getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(long generateTime) {
        this.generateTime = generateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
