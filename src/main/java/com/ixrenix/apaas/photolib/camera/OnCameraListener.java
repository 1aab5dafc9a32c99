/*
 * Receives one captured photo; onCancel has an empty default, so implementers need only onCamera.
 */
package com.ixrenix.apaas.photolib.camera;

import com.ixrenix.apaas.photolib.core.ImageUri;

/**
 * Description  : 拍照结果回调
 */
public interface OnCameraListener {

    void onCamera(ImageUri imageUri);

    default void onCancel() {

    }
}
