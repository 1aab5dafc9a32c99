/*
 * Holds one photo's metadata as strings and converts it between a JSON object, an ImageUri (given
 * directly or through a PhotoValue) and outgoing maps. Instances built from JSON get tags and
 * accept either "datetime" or "dateTime"; instances built from an ImageUri get isTrick but no
 * tags. toPhotoValue rebuilds an ImageUri from the fields, while toMap and toValueMap build
 * payloads whose watermark can be blanked on request, and only toValueMap carries tags.
 */
package com.ixrenix.apaas.widget.bean;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.util.JsonUtil;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.view.photo.PhotoValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoViewModelData {
    private String source = "";
    private String datetime = "";
    private String sourcePath = "";
    private String watermark = "";
    /**
     * Neither constructor sets this; it stays "storage" unless setStorage is called, and both map
     * methods send it.
     */
    private String storage = "storage";
    private List<String> tags = new ArrayList<String>();
    /**
     * Only the ImageUri constructor sets this, so JSON-built instances keep "".
     */
    private String isTrick = "";

    /**
     * Each string is read with "" as the fallback; note the path key is lowercase "sourcepath".
     */
    public PhotoViewModelData(JsonObject jsonObject) {
        source = JsonUtil.getJsonStr(jsonObject, "source", "");
        sourcePath = JsonUtil.getJsonStr(jsonObject, "sourcepath", "");
        watermark = JsonUtil.getJsonStr(jsonObject, "watermark", "");
        tags = parseStr(jsonObject);

        //由于大小写问题，两个都做兼容
        datetime = JsonUtil.getJsonStr(jsonObject, "datetime", "");
        String dateTime = JsonUtil.getJsonStr(jsonObject, "dateTime", "");
        // The lowercase key wins: with both keys present and non-empty, "datetime" is kept;
        // {"dateTime":"x"} alone gives datetime "x".
        if (TextUtils.isEmpty(datetime) && !TextUtils.isEmpty(dateTime)) {
            datetime = dateTime;
        }
    }

    public PhotoViewModelData(ImageUri imageUri) {
        // A null imageUri leaves every field at its initializer: empty strings, empty tags,
        // storage "storage".
        if(imageUri != null) {
            this.source = imageUri.fileName;
            this.datetime = imageUri.createtime;
            this.sourcePath = imageUri.localPath;
            this.isTrick = imageUri.isTrick;
            // TextUtils.isEmpty treats null as empty, so a null description is stored as "".
            this.watermark = TextUtils.isEmpty(imageUri.waterMark.waterMarkDes) ? "" : imageUri.waterMark.waterMarkDes;
        }
    }

    public PhotoViewModelData(PhotoValue photoValue) {
        // photoValue itself must be non-null; a null ImageUri from it is handled by the
        // constructor above.
        this(photoValue.getImageUri());
    }

    /**
     * Collects each element of the "tags" array as a string; if anything throws, such as "tags"
     * not being an array, the trace is printed and the elements gathered before the failure are
     * returned.
     */
    private List<String> parseStr(final JsonObject jsonObject) {
        List<String> result = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("tags")) {
                JsonArray jsonArray = jsonObject.get("tags").getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    result.add(jsonArray.get(i).getAsString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public PhotoValue toPhotoValue() {
        ImageUri imageUri = new ImageUri();
        imageUri.fileName = source;
        imageUri.createtime = getCreateTime();
        // source fills both fileName and httpUrl; tags and isTrick are not carried into the
        // ImageUri.
        imageUri.httpUrl = source;
        imageUri.localPath = sourcePath;
        imageUri.waterMark.waterMarkDes = TextUtils.isEmpty(this.watermark) ? "" : this.watermark;
        return new PhotoValue(imageUri);
    }

    /**
     * Sends four keys and never tags; with needWatermark false the watermark is "".
     */
    public Map<String, String> toMap(boolean needWatermark) {
        Map<String, String> sendData = new HashMap<>();
        sendData.put("source", this.source);
        sendData.put("datetime", datetime);
        sendData.put("watermark", needWatermark ? this.watermark : "");
        sendData.put("storage", storage);
        return sendData;
    }

    public Map<String, Object> toValueMap(boolean needWatermark) {
        Map<String, Object> sendData = new HashMap<>();
        sendData.put("source", this.source);
        sendData.put("datetime", datetime);
        sendData.put("watermark", needWatermark ? this.watermark : "");
        sendData.put("storage", storage);
        // The "tags" key is left out when the list is empty or null, which setTags can cause.
        if (this.tags != null && this.tags.size() > 0) {
            sendData.put("tags", this.tags);
        }
        return sendData;
    }

    public String getSource() {
        return source;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getCreateTime() {
        return datetime;
    }

    public String isTrick() {
        return isTrick;
    }

    public String getWatermark() {
        // Returns "" rather than null.
        return TextUtils.isEmpty(watermark) ? "" : watermark;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
