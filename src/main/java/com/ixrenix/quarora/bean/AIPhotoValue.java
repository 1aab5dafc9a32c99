/*
 * Serves as a grid item for photo lists. It subclasses AIImageUri but re-declares the detection
 * fields, so code that holds it typed as AIImageUri reads the inherited copies, not these. The
 * copy constructors fill this class's own fields from an AIImageUri's inherited ones, and
 * toAIImageUri copies them back into a fresh AIImageUri, which is how edited values reach code
 * written against the parent type. State with no parent counterpart does not survive that round
 * trip: the merge key, camera type and the user-data, doing and need flags.
 */
package com.ixrenix.quarora.bean;

import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.quarora.base.AIPhotoGridViewBaseAdapter;

public class AIPhotoValue extends AIImageUri implements AIPhotoGridViewBaseAdapter.GridItem {
    /**
     * Defaults to true here; AIPhotoViewModelData.toPhotoValue overwrites it with the stored flag.
     */
    public boolean isUserData = true;
    // These fields hide the ones inherited from AIImageUri
    public String detectResult = "";
    public String priceResult = "";
    public String identityId;
    public boolean isQualified;
    public String unqualifiedReason;
    public String controlType;
    public boolean isFake;
    public String mergeId;  //合并键
    public int cameraType;

    public boolean isDoing;

    public AIPhotoValue() {
    }

    /**
     * mergeId stays null and cameraType 0. The inherited detection fields of this object keep
     * their defaults, so reading it through an AIImageUri reference gives empty or null values
     * even after this copy.
     */
    public AIPhotoValue(AIImageUri uri) {
        // The watermark object is shared with uri by reference, so editing its description affects
        // both.
        this.waterMark = uri.waterMark;
        this.createtime = uri.createtime;
        this.localPath = uri.localPath;
        this.fileName = uri.fileName;
        this.httpUrl = uri.httpUrl;
        this.detectResult = uri.detectResult;
        this.identityId = uri.identityId;
        this.isQualified = uri.isQualified;
        this.unqualifiedReason = uri.unqualifiedReason;
        this.controlType = uri.controlType;
        this.isFake = uri.isFake;
        this.priceResult = uri.priceResult;
    }
    /**
     * Same copy as the single-argument constructor, plus the merge key and camera type that
     * AIImageUri cannot carry.
     */
    public AIPhotoValue(AIImageUri uri,String mergeId, int cameraType) {
        this.waterMark = uri.waterMark;
        this.createtime = uri.createtime;
        this.localPath = uri.localPath;
        this.fileName = uri.fileName;
        this.httpUrl = uri.httpUrl;
        this.detectResult = uri.detectResult;
        this.identityId = uri.identityId;
        this.isQualified = uri.isQualified;
        this.unqualifiedReason = uri.unqualifiedReason;
        this.controlType = uri.controlType;
        this.isFake = uri.isFake;
        this.mergeId = mergeId;
        this.cameraType = cameraType;
        this.priceResult = uri.priceResult;
    }
    /**
     * Reads this class's hiding fields, so values changed through the setters here do reach the
     * result. mergeId, cameraType, isUserData, isDoing and isNeed have no counterpart on
     * AIImageUri and are dropped.
     */
    public AIImageUri toAIImageUri(){
        AIImageUri uri = new AIImageUri();
        uri.waterMark = this.waterMark;
        uri.createtime = this.createtime;
        uri.localPath = this.localPath;
        uri.fileName = this.fileName;
        uri.httpUrl = this.httpUrl;
        uri.detectResult = this.detectResult;
        uri.identityId = this.identityId;
        uri.isQualified = this.isQualified;
        uri.unqualifiedReason = this.unqualifiedReason;
        uri.controlType = this.controlType;
        uri.isFake = this.isFake;
        uri.priceResult = this.priceResult;
        return uri;
    }

    public void setUserData(boolean userData) {
        isUserData = userData;
    }

    public String getMergeId() {
        return mergeId;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Returns the object itself, so the grid uses this value's own path and URL as the icon
     * source.
     */
    @Override
    public ImageUri getIcon() {
        return this;
    }

    @Override
    public String getTitle() {
        return "";
    }

    public boolean isDoing() {
        return isDoing;
    }

    public void setDoing(boolean doing) {
        isDoing = doing;
    }

    public boolean isUserData() {
        return isUserData;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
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

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public boolean isFake() {
        return isFake;
    }

    public void setFake(boolean fake) {
        isFake = fake;
    }

    /**
     * Declared among the methods but an ordinary field; it starts true until setNeed(false) is
     * called.
     */
    public boolean isNeed = true;

    public boolean isNeed() {
        return isNeed;
    }

    public void setNeed(boolean need) {
        isNeed = need;
    }

    public String getPriceResult() {
        return priceResult;
    }

    public void setPriceResult(String priceResult) {
        this.priceResult = priceResult;
    }
}
