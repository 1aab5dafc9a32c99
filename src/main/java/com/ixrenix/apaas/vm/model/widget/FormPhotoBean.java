/*
 * Reads a photo control's capture, watermark, upload and thumbnail settings, then builds the tag
 * list from the optional tags array. When the composite mode is "attached", watermark style and
 * position are cleared and hold "" in that mode. The tag list starts empty and is only appended
 * to, so it is never null.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.bean.PhotoTagsData;

import java.util.ArrayList;
import java.util.List;

public class FormPhotoBean extends ControlBean {

    public String maxNumber;
    public String source;
    public String waterMark;
    public String locationEnable;
    public String compression;
    public String consecutive;
    public String storage;
    public String waterMarkStyle;
    public String waterMarkComposite;
    public String waterMarkPosition;
    public String waterMarkRequired;
    public String waterMarkAlbumFree;
    public String upLoadInstantly;
    public String thumbnailSize;
    /**
     * Kept in the order of the JSON tags array; stays empty when the key is missing.
     */
    public List<PhotoTagsData> tags = new ArrayList<>();

    public FormPhotoBean(JsonObject object) {
        super(object);
        thumbnailSize = "200";
        maxNumber = getJsonStr(object, "maxnumber");
        source = getJsonStr(object, "source");
        waterMark = getJsonStr(object, "watermark");
        locationEnable = getJsonStr(object, "locationenable");
        compression = getJsonStr(object, "compression");
        consecutive = getJsonStr(object, "consecutive");
        // Storage defaults to "storage". Watermark-required, album-free watermark and instant
        // upload default to "0".
        storage = getJsonStr(object, "storage", "storage");
        waterMarkStyle = getJsonStr(object, "watermarkstyle");
        waterMarkComposite = getJsonStr(object, "watermarkcomposite");
        waterMarkPosition = getJsonStr(object, "watermarkposition");
        waterMarkRequired = getJsonStr(object, "watermarkrequired", "0");
        waterMarkAlbumFree = getJsonStr(object, "watermarkalbumfree", "0");
        upLoadInstantly = getJsonStr(object, "uploadinstantly", "0");
        // The earlier assignment and this read's fallback are both "200", so a missing key leaves
        // the thumbnail size at "200".
        thumbnailSize = getJsonStr(object, "thumbnailsize", "200");

        // In "attached" mode the style and position read above are thrown away, so this clearing
        // has to come after those reads.
        if ("attached".equals(waterMarkComposite)) {
            waterMarkStyle = "";
            waterMarkPosition = "";
        }
        //key text icon color bgcolor
        if (object.has("tags")) {
            // Every element must be a JSON object; any other element makes getAsJsonObject throw
            // out of the constructor.
            JsonArray tagsArray = object.get("tags").getAsJsonArray();
            for (int i = 0; i < tagsArray.size(); i++) {
                JsonObject data = tagsArray.get(i).getAsJsonObject();
                String key = getJsonStr(data, "key", "");
                String text = getJsonStr(data, "text", "");
                String icon = getJsonStr(data, "icon", "");
                // A missing tag field defaults to "" for key, text and icon, "white" for the icon
                // colour and "blue" for the background.
                String iconColor = getJsonStr(data, "color", "white");
                String bgColor = getJsonStr(data, "bgcolor", "blue");
                PhotoTagsData tagsData = new PhotoTagsData(key, text, icon,
                        iconColor, bgColor);
                tags.add(tagsData);
            }
        }

    }
}
