package com.ixrenix.quarora.album;

import java.io.Serializable;

/**
 * 相册中的一张照片：MediaStore id、文件名、路径、是否选中。
 */
public class AIMigrateAlbumPhotoItem implements Serializable {
    private int id;
    private String name;
    private String path;
    private boolean select;

    public AIMigrateAlbumPhotoItem(int id, String name, String path, boolean isSelect) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.select = isSelect;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
