// Stand-in for OpenCV's Java API (org.opencv; native): the colour conversions the app uses (NV21
// camera frames to RGBA/BGR(A)/gray, RGBA to BGR) and resizing (bilinear).
package org.opencv.imgproc;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class Imgproc {
    public static final int COLOR_RGBA2BGR = 3;
    public static final int COLOR_YUV2BGR_NV21 = 93;
    public static final int COLOR_YUV2RGBA_NV21 = 96;
    public static final int COLOR_YUV2GRAY_420 = 106;

    public static void cvtColor(Mat src, Mat dst, int code) {
        cvtColor(src, dst, code, 0);
    }

    public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
        int rows = src.rows(), cols = src.cols();
        byte[] in = new byte[rows * cols * src.channels()];
        src.get(0, 0, in);
        switch (code) {
            case COLOR_YUV2GRAY_420: {
                int h = rows * 2 / 3;
                byte[] out = new byte[h * cols];
                System.arraycopy(in, 0, out, 0, out.length);
                replace(dst, h, cols, 1, out);
                break;
            }
            case COLOR_YUV2RGBA_NV21:
            case COLOR_YUV2BGR_NV21: {
                boolean rgb = code == COLOR_YUV2RGBA_NV21;
                int cn = dstCn > 0 ? dstCn : (rgb ? 4 : 3);
                int h = rows * 2 / 3, w = cols;
                byte[] out = new byte[h * w * cn];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int yy = (in[y * w + x] & 0xff) - 16;
                        int uv = h * w + (y / 2) * w + (x & ~1);
                        int v = (in[uv] & 0xff) - 128;
                        int u = (in[uv + 1] & 0xff) - 128;
                        int c = Math.max(0, yy) * 1192;
                        int r = clamp((c + 1634 * v) >> 10);
                        int g = clamp((c - 833 * v - 400 * u) >> 10);
                        int b = clamp((c + 2066 * u) >> 10);
                        int o = (y * w + x) * cn;
                        out[o] = (byte) (rgb ? r : b);
                        out[o + 1] = (byte) g;
                        out[o + 2] = (byte) (rgb ? b : r);
                        if (cn == 4) out[o + 3] = (byte) 255;
                    }
                }
                replace(dst, h, w, cn, out);
                break;
            }
            case COLOR_RGBA2BGR: {
                int n = rows * cols;
                byte[] out = new byte[n * 3];
                for (int i = 0; i < n; i++) {
                    out[i * 3] = in[i * 4 + 2];
                    out[i * 3 + 1] = in[i * 4 + 1];
                    out[i * 3 + 2] = in[i * 4];
                }
                replace(dst, rows, cols, 3, out);
                break;
            }
            // Any code but these four throws IllegalArgumentException in this stub, while OpenCV
            // converts between many more colour spaces.
            default:
                throw new IllegalArgumentException("colour conversion " + code + " is not supported here");
        }
    }

    /**
     * A zero dsize leaves dst as an empty Mat in this stub, while OpenCV, given no scale factors
     * as in this overload, raises an error for a zero dsize.
     */
    public static void resize(Mat src, Mat dst, Size dsize) {
        int outW = (int) Math.round(dsize.width), outH = (int) Math.round(dsize.height);
        int w = src.cols(), h = src.rows(), cn = src.channels();
        byte[] in = new byte[w * h * cn];
        src.get(0, 0, in);
        byte[] out = new byte[Math.max(0, outW * outH * cn)];
        for (int y = 0; y < outH; y++) {
            float sy = Math.max(0f, (y + 0.5f) * h / outH - 0.5f);
            int y0 = Math.min((int) sy, h - 1), y1 = Math.min(y0 + 1, h - 1);
            float fy = sy - y0;
            for (int x = 0; x < outW; x++) {
                float sx = Math.max(0f, (x + 0.5f) * w / outW - 0.5f);
                int x0 = Math.min((int) sx, w - 1), x1 = Math.min(x0 + 1, w - 1);
                float fx = sx - x0;
                for (int k = 0; k < cn; k++) {
                    float a = in[(y0 * w + x0) * cn + k] & 0xff, b = in[(y0 * w + x1) * cn + k] & 0xff;
                    float c = in[(y1 * w + x0) * cn + k] & 0xff, d = in[(y1 * w + x1) * cn + k] & 0xff;
                    float top = a + (b - a) * fx, bottom = c + (d - c) * fx;
                    out[(y * outW + x) * cn + k] = (byte) Math.round(top + (bottom - top) * fy);
                }
            }
        }
        replace(dst, outH, outW, cn, out);
    }

    private static void replace(Mat dst, int rows, int cols, int channels, byte[] data) {
        Mat fresh = new Mat(rows, cols, CvType.CV_8UC(channels));
        fresh.put(0, 0, data);
        fresh.copyTo(dst);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
