package com.ixrenix.apaas.widget.service;

import com.ixrenix.apaas.photolib.core.ImageUri;

/**
 * Receives the saved signature image.
 */
public interface OnSignListener {
    void onSign(ImageUri imageUri);
}
