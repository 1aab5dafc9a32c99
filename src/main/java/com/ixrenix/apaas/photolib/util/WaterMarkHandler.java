package com.ixrenix.apaas.photolib.util;

/**
 * Gives the watermark text burned into a photo when it is processed.
 */
public interface WaterMarkHandler {
    String makeWaterMark();
}
