/*
 * Serializable description of one album folder and its photos. The selection is not stored
 * separately: both selection getters scan bitList on each call, in list order, so they follow the
 * select flags of the AlbumPhotoItem objects.
 */
package com.ixrenix.apaas.photolib.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册目录：目录 id、名称、照片数、封面路径、是否有选中，以及其中的照片。
 */
public class AlbumIndexItem implements Serializable {
    private String dir_id;
    private String name;
    private String count;
    private String bitmap;
    private boolean isSelected;
    /**
     * The list starts empty so the scans work on a new item. setBitList stores the given list
     * itself, and a null list makes the scans throw NullPointerException.
     */
    private List<AlbumPhotoItem> bitList = new ArrayList<>();

    public String getDir_id() {
        return dir_id;
    }

    public void setDir_id(String dir_id) {
        this.dir_id = dir_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /** The cover: path of the album's newest photo. */
    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Returns the same value as isSelected, under a get-prefixed name.
     */
    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public List<AlbumPhotoItem> getBitList() {
        return bitList;
    }

    public void setBitList(List<AlbumPhotoItem> bitList) {
        this.bitList = bitList;
    }

    /** Paths of the selected photos. */
    public List<String> getSelectedItemUris() {
        // E.g. three photos with only the second selected give a one-element list holding that
        // photo's path.
        List<String> uris = new ArrayList<>();
        for (AlbumPhotoItem item : bitList) {
            if (item.isSelect()) uris.add(item.getPath());
        }
        return uris;
    }

    /** MediaStore ids of the selected photos. */
    public List<String> getSelectedItemIds() {
        List<String> ids = new ArrayList<>();
        for (AlbumPhotoItem item : bitList) {
            // The int id becomes its decimal text, e.g. 42 becomes "42".
            if (item.isSelect()) ids.add(String.valueOf(item.getId()));
        }
        return ids;
    }
}
