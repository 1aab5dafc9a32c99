// Stand-in for OpenCV's Java API (org.opencv; the served artifact needs its native library, which a
// JVM cannot load): an 8-bit image of rows x cols pixels with interleaved channels, in a byte array.
package org.opencv.core;

public class Mat {
    int rows;
    int cols;
    int type;
    byte[] data;

    public Mat() {
        this(0, 0, CvType.CV_8UC1);
    }

    public Mat(int rows, int cols, int type) {
        set(rows, cols, type, new byte[rows * cols * CvType.channels(type)]);
    }

    /** Package use: replaces size, type and pixels at once (in-place operations). */
    void set(int rows, int cols, int type, byte[] data) {
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        this.data = data;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int type() {
        return type;
    }

    public int channels() {
        return CvType.channels(type);
    }

    public boolean empty() {
        return rows == 0 || cols == 0;
    }

    /** Copies bytes in from the pixel at (row, col) on; returns how many were copied. */
    public int put(int row, int col, byte[] values) {
        int start = (row * cols + col) * channels();
        int n = Math.max(0, Math.min(values.length, data.length - start));
        System.arraycopy(values, 0, data, start, n);
        return n;
    }

    public int get(int row, int col, byte[] out) {
        int start = (row * cols + col) * channels();
        int n = Math.max(0, Math.min(out.length, data.length - start));
        System.arraycopy(data, start, out, 0, n);
        return n;
    }

    public void copyTo(Mat m) {
        m.set(rows, cols, type, data.clone());
    }

    public void release() {
        set(0, 0, type, new byte[0]);
    }
}
