package com.ixrenix.apaas.engine.persistence.resfile;

/** One row of table resfile: a resource file downloaded for the user, and when it last changed. */
public class ResfileModel {
    private final String fileId;
    private final String fileKey;
    private final String fileName;
    private final String desc;
    private final Long updateTime;
    private final Long status;

    public ResfileModel(String fileId, String fileKey, String fileName, String desc, Long updateTime, Long status) {
        this.fileId = fileId;
        this.fileKey = fileKey;
        this.fileName = fileName;
        this.desc = desc;
        this.updateTime = updateTime;
        this.status = status;
    }

    public String getFileId() {
        return fileId;
    }

    public long getUpdateTime() {
        return updateTime == null ? 0 : updateTime;
    }
}
