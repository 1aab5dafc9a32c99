package net.dalrezo.aidetect.interfaces;

import android.view.SurfaceHolder;

/** The screen that drives a camera preview: told when its surface comes and goes. */
public interface CameraPreviewCallback extends SurfaceHolder.Callback {
}
