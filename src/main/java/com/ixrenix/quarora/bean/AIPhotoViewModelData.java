/*
 * Converts between a JSON photo record, the in-memory AIPhotoValue and a flat string map. An
 * instance is built from a Gson JsonObject or from an AIPhotoValue, turned back with toPhotoValue,
 * refreshed in place with setData, and flattened with toMap. Two time fields exist side by side,
 * datetime and dateTime, each read from its own JSON key; each getter prefers one and falls back
 * to the other when the preferred one is empty. isUserData is transient, so Java and Gson
 * serialization skip it, while the other fields carry @Expose for Gson builders that only include
 * annotated fields.
 */
package com.ixrenix.quarora.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:ViewModel的数据源实体类
 */
public class AIPhotoViewModelData {
    @Expose
    String source;
    /**
     * Lowercase twin of dateTime. getCreateTime and getDatetime prefer this field; getDateTime
     * prefers dateTime.
     */
    @Expose
    private String datetime;
    @Expose
    String dateTime;
    @Expose
    String filePath;
    transient boolean isUserData;
    @Expose
    String watermark = ""; // 水印
    @Expose
    String detectResult = ""; // 识别结果
    @Expose
    String identityId = ""; // 唯一主键
    @Expose
    boolean isQualified; // 是否合格
    @Expose
    String unqualifiedReason; // 不合格原因
    @Expose
    boolean isFake; // 是否虚拟打卡
    @Expose
    String mergeId; //合并键
    @Expose
    String httpUrl;
    @Expose
    int cameraType = 0;
    @Expose
    String priceResult;

    /**
     * Strings come from JsonUtil.getJsonStr by key. The booleans are false and cameraType is 0
     * when their key is absent. A key that is present but holds JSON null or an unconvertible
     * value makes getAsBoolean or getAsInt throw, so only omitted keys get the defaults.
     */
    public AIPhotoViewModelData(JsonObject data) {
        source = JsonUtil.getJsonStr(data, "source");
        datetime = JsonUtil.getJsonStr(data, "datetime");
        dateTime = JsonUtil.getJsonStr(data, "dateTime");
        String filePath = JsonUtil.getJsonStr(data, "filePath");
        // An empty or missing filePath leaves the field null. A path inside an iOS app data
        // container is stored as "", so records written on iOS carry no local path here.
        if (!TextUtils.isEmpty(filePath)){
            this.filePath = filePath.contains("/var/mobile/Containers/Data/Application") ? "" : filePath;
        }
        identityId = JsonUtil.getJsonStr(data, "identityId");
        isUserData = data.get("isUserData") != null && data.get("isUserData").getAsBoolean();
        detectResult = JsonUtil.getJsonStr(data, "detectResult");
        isQualified = data.get("isQualified") != null && data.get("isQualified").getAsBoolean();
        unqualifiedReason = JsonUtil.getJsonStr(data, "unqualifiedReason");
        isFake = data.get("isFake") != null && data.get("isFake").getAsBoolean();
        mergeId = JsonUtil.getJsonStr(data, "mergeId");
        httpUrl =  JsonUtil.getJsonStr(data, "httpUrl");
        cameraType = data.get("cameraType") != null ? data.get("cameraType").getAsInt() : 0;
        watermark = JsonUtil.getJsonStr(data, "watermark");
        priceResult = JsonUtil.getJsonStr(data, "priceResult");
    }

    /**
     * A null photoValue leaves every field at its default: watermark, detectResult and identityId
     * are "", cameraType is 0, and the rest are null or false. Otherwise both time fields get
     * createtime, and waterMark must be non-null because its description is read.
     */
    public AIPhotoViewModelData(AIPhotoValue photoValue) {
        if (photoValue != null) {
            source = photoValue.fileName;
            datetime = photoValue.createtime;
            dateTime = photoValue.createtime;
            filePath = photoValue.localPath;
            isUserData = photoValue.isUserData;
            identityId = photoValue.identityId;
            watermark = TextUtils.isEmpty(photoValue.waterMark.waterMarkDes) ? "" : photoValue.waterMark.waterMarkDes;
            detectResult = photoValue.detectResult;
            isQualified = photoValue.isQualified;
            unqualifiedReason = photoValue.unqualifiedReason;
            isFake = photoValue.isFake;
            mergeId = photoValue.mergeId;
            httpUrl = photoValue.httpUrl;
            cameraType = photoValue.cameraType;
            priceResult = photoValue.priceResult;
        }
    }

    /**
     * Fills the AIPhotoValue's own hiding fields, not the inherited AIImageUri ones, so code typed
     * on AIImageUri only sees these values after toAIImageUri. createtime comes from
     * getCreateTime, which prefers datetime.
     */
    public AIPhotoValue toPhotoValue() {
        AIPhotoValue photo = new AIPhotoValue();
        photo.fileName = source;
        photo.createtime = getCreateTime();
        // This is overwritten below by the httpUrl field, so the result ends with httpUrl even
        // when that is null.
        photo.httpUrl = source;
        photo.localPath = filePath;
        photo.setUserData(isUserData);
        photo.waterMark.waterMarkDes = TextUtils.isEmpty(watermark) ? "" : watermark;
        photo.detectResult = detectResult;
        photo.isQualified = isQualified;
        photo.unqualifiedReason = unqualifiedReason;
        photo.isFake = isFake;
        photo.identityId = identityId;
        photo.mergeId = mergeId;
        photo.httpUrl = httpUrl;
        photo.cameraType = cameraType;
        photo.priceResult = priceResult;
        return photo;
    }

    /**
     * Same mapping as the AIPhotoValue constructor, but applied to an existing object. A null
     * photo is ignored and the current values are kept.
     */
    public void setData(AIPhotoValue photo) {
        if (photo != null) {
            source = photo.fileName;
            dateTime = photo.createtime;
            datetime = photo.createtime;
            filePath = photo.localPath;
            isUserData = photo.isUserData;
            identityId = photo.identityId;
            watermark = TextUtils.isEmpty(photo.waterMark.waterMarkDes) ? "" : photo.waterMark.waterMarkDes;
            detectResult = photo.detectResult;
            isQualified = photo.isQualified;
            unqualifiedReason = photo.unqualifiedReason;
            isFake = photo.isFake;
            mergeId = photo.mergeId;
            httpUrl = photo.httpUrl;
            cameraType = photo.cameraType;
            priceResult = photo.priceResult;
        }
    }

    /**
     * Produces string values only. For example, isFake false becomes "false" and cameraType 2
     * becomes "2". The datetime key takes getCreateTime, so a record with only dateTime still gets
     * a time. filePath and isUserData are left out, and null fields become null map values, which
     * HashMap accepts.
     */
    public Map<String, String> toMap() {
        Map<String, String> data = new HashMap<>();
        data.put("source", source);
        data.put("datetime", getCreateTime());
        data.put("watermark", watermark);
        data.put("detectResult", detectResult);
        data.put("isQualified", String.valueOf(isQualified));
        data.put("unqualifiedReason", unqualifiedReason);
        data.put("isFake", String.valueOf(isFake));
        data.put("identityId", identityId);
        data.put("mergeId", mergeId);
        data.put("httpUrl", httpUrl);
        data.put("cameraType", String.valueOf(cameraType));
        data.put("priceResult", priceResult);
        return data;
    }

    public void setUserData(boolean userData) {
        isUserData = userData;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Example: with dateTime "" and datetime "A" this returns "A"; with dateTime "B" and datetime
     * "A" it returns "B", while getCreateTime returns "A".
     */
    public String getDateTime() {
        return TextUtils.isEmpty(dateTime) ? datetime : dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isUserData() {
        return isUserData;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public boolean isQualified() {
        return isQualified;
    }

    public void setQualified(boolean qualified) {
        isQualified = qualified;
    }

    public String getUnqualifiedReason() {
        return unqualifiedReason;
    }

    public void setUnqualifiedReason(String unqualifiedReason) {
        this.unqualifiedReason = unqualifiedReason;
    }

    public boolean isFake() {
        return isFake;
    }

    public void setFake(boolean fake) {
        isFake = fake;
    }

    public String getMergeId() {
        return mergeId;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Same result as getDatetime; it is the value toPhotoValue and toMap use as the creation time.
     */
    public String getCreateTime() {
        return TextUtils.isEmpty(datetime) ? dateTime : datetime;
    }

    public String getDatetime() {
        return TextUtils.isEmpty(datetime) ? dateTime : datetime;
    }

    /**
     * Sets only the lowercase field. If that field is set empty, the getters fall back to
     * dateTime.
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPriceResult() {
        return priceResult;
    }

    public void setPriceResult(String priceResult) {
        this.priceResult = priceResult;
    }
}
