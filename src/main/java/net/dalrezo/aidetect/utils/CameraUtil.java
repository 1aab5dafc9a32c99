package net.dalrezo.aidetect.utils;

import org.opencv.core.Core;

/** OpenCV's rotate code that turns a preview frame upright for the phone's orientation. */
public class CameraUtil {
    public static int getCvRotation(int rotation) {
        switch (rotation) {
            case 90:
                return Core.ROTATE_180;
            case 180:
                return Core.ROTATE_90_COUNTERCLOCKWISE;
            default:
                return Core.ROTATE_90_CLOCKWISE;
        }
    }
}
