// Stand-in for the ZXing Android app's CameraManager (com.google.zxing.camera, in no ZXing artifact;
// the real one drives the device camera). A JVM has no camera, so this one is a virtual camera: it
// opens and previews without a device, and hands out the preview frame last put before the lens
// with setPreviewFrame (a luminance/YUV frame); until one is put, no frame is sent.
package com.google.zxing.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static byte[] frame;
    private static int frameWidth;
    private static int frameHeight;

    private boolean open;
    private boolean previewing;

    public CameraManager(Context context) {
    }

    /** What the lens sees: a Y (luminance) plane of width x height bytes, possibly followed by chroma. */
    public static synchronized void setPreviewFrame(byte[] data, int width, int height) {
        frame = data;
        frameWidth = width;
        frameHeight = height;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) throw new IOException("no preview surface");
        open = true;
    }

    public synchronized void startPreview() {
        if (open) previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized void closeDriver() {
        previewing = false;
        open = false;
    }

    /** Sends one preview frame to handler as message what (obj = data, arg1 = width, arg2 = height). */
    public void requestPreviewFrame(Handler handler, int message) {
        byte[] data;
        int width;
        int height;
        synchronized (CameraManager.class) {
            data = frame;
            width = frameWidth;
            height = frameHeight;
        }
        if (handler == null || !previewing || data == null) return;
        handler.obtainMessage(message, width, height, data).sendToTarget();
    }
}
