// Stand-in for OpenCV's Java API (org.opencv; native): reads an image file into a BGR(A) Mat.
package org.opencv.imgcodecs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Imgcodecs {
    public static final int IMREAD_UNCHANGED = -1;
    public static final int IMREAD_GRAYSCALE = 0;
    public static final int IMREAD_COLOR = 1;

    /** The image at the path (BGRA if unchanged and it has alpha, else BGR; gray if asked); empty if unreadable. */
    public static Mat imread(String filename, int flags) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        if (bitmap == null) return new Mat();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cn = flags == IMREAD_GRAYSCALE ? 1 : flags == IMREAD_UNCHANGED && bitmap.hasAlpha() ? 4 : 3;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * cn];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            if (cn == 1) {
                data[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            } else {
                data[i * cn] = (byte) b;
                data[i * cn + 1] = (byte) g;
                data[i * cn + 2] = (byte) r;
                if (cn == 4) data[i * cn + 3] = (byte) (p >>> 24);
            }
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC(cn));
        mat.put(0, 0, data);
        return mat;
    }
}
