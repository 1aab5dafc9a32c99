// Stand-in for OpenCV's Android helpers (org.opencv.android; native): copies a Mat (gray, RGB or
// RGBA) into a Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), cn = mat.channels();
        if (bmp.getWidth() != w || bmp.getHeight() != h) throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        byte[] data = new byte[w * h * cn];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * cn;
            int r = data[o] & 0xff;
            int g = cn >= 3 ? data[o + 1] & 0xff : r;
            int b = cn >= 3 ? data[o + 2] & 0xff : r;
            int a = cn == 4 ? data[o + 3] & 0xff : 255;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
