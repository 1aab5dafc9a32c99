/*
 * Holds a snapshot of an AIPhotoViewModelData, copied field by field into package-private fields
 * when it is constructed. filePath is stored under the name sourcepath. The class has no behaviour
 * beyond that copy, so later changes to the source object are not reflected here.
 */
package com.ixrenix.quarora.bean;

public class AIPhotoCacheVMData {
    String source;
    String dateTime;
    String sourcepath;
    boolean isUserData;
    String watermark;
    String detectResult;
    String identityId;
    boolean isQualified;
    String unqualifiedReason;
    boolean isFake;
    String httpUrl;
    String mergeId;
    int cameraType;

    /**
     * photo must be non-null, since every line dereferences it.
     */
    public AIPhotoCacheVMData(AIPhotoViewModelData photo){
        source = photo.source;
        // Only the camel-case dateTime is copied, not the lowercase datetime fallback that the
        // source's getters use, so this snapshot can hold an empty time where getDateTime would
        // not; priceResult is not copied either.
        dateTime = photo.dateTime;
        sourcepath = photo.filePath;
        dateTime = photo.dateTime;
        isUserData = photo.isUserData;
        watermark = photo.watermark;
        detectResult = photo.detectResult;
        identityId = photo.identityId;
        isQualified = photo.isQualified;
        unqualifiedReason = photo.unqualifiedReason;
        isFake = photo.isFake;
        httpUrl = photo.httpUrl;
        mergeId = photo.mergeId;
        cameraType = photo.cameraType;
    }


}
