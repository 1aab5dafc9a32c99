package com.ixrenix.quarora.form.model.entity;

import java.io.Serializable;

/**
 * A new avatar of the personal page: the user, the photo value ([{source, datetime}]), its time,
 * the uploaded file name and the local copy.
 */
public class AvatarInfo implements Serializable {
    private String userinfoid;
    private String photo;
    private String time;
    private String fileName;
    private String localAvatarPath;

    public String getUserinfoid() {
        return userinfoid;
    }

    public void setUserinfoid(String userinfoid) {
        this.userinfoid = userinfoid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalAvatarPath() {
        return localAvatarPath;
    }

    public void setLocalAvatarPath(String localAvatarPath) {
        this.localAvatarPath = localAvatarPath;
    }
}
