// Stand-in for OpenCV's Java API (org.opencv, native): rotation by quarter turns.
package org.opencv.core;

public class Core {
    public static final int ROTATE_90_CLOCKWISE = 0;
    public static final int ROTATE_180 = 1;
    public static final int ROTATE_90_COUNTERCLOCKWISE = 2;

    public static void rotate(Mat src, Mat dst, int rotateCode) {
        int r = src.rows, c = src.cols, ch = src.channels();
        // Any rotateCode other than the two quarter turns is treated as a half turn here, whereas
        // OpenCV leaves dst untouched for an unknown code.
        boolean quarter = rotateCode != ROTATE_180;
        int outRows = quarter ? c : r, outCols = quarter ? r : c;
        byte[] out = new byte[src.data.length];
        for (int y = 0; y < r; y++) {
            for (int x = 0; x < c; x++) {
                int ny, nx;
                if (rotateCode == ROTATE_90_CLOCKWISE) {
                    ny = x;
                    nx = r - 1 - y;
                } else if (rotateCode == ROTATE_90_COUNTERCLOCKWISE) {
                    ny = c - 1 - x;
                    nx = y;
                } else {
                    ny = r - 1 - y;
                    nx = c - 1 - x;
                }
                System.arraycopy(src.data, (y * c + x) * ch, out, (ny * outCols + nx) * ch, ch);
            }
        }
        dst.set(outRows, outCols, src.type, out);
    }
}
