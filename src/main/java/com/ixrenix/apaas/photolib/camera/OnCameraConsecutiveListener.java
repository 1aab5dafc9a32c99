/*
 * Burst-capture callback: each shot is offered with its watermark settings, and the boolean return
 * decides whether it is kept; confirming delivers all photos.
 */
package com.ixrenix.apaas.photolib.camera;

import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.List;

/**
 * Description  : 连拍回调：每张照片拍下时处理（返回是否保留），确认时回传全部照片
 */
public interface OnCameraConsecutiveListener {

    boolean onPhotoTaken(ImageUri imageUri, WaterMarkBean waterMarkBean);

    void onCamera(List<ImageUri> imageUriList);
}
