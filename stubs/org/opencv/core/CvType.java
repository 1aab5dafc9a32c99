// Stand-in for OpenCV's Java API (org.opencv; the served artifact needs its native library, which a
// JVM cannot load): 8-bit images in a Java byte array. Element types.
package org.opencv.core;

public final class CvType {
    public static final int CV_8U = 0;
    public static final int CV_8UC1 = 0;
    public static final int CV_8UC2 = 8;
    public static final int CV_8UC3 = 16;
    public static final int CV_8UC4 = 24;

    private CvType() {
    }

    public static int channels(int type) {
        return (type >> 3) + 1;
    }

    public static int CV_8UC(int channels) {
        return (channels - 1) << 3;
    }
}
