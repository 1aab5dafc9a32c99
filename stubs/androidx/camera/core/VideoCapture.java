// Stand-in for CameraX (androidx.camera; the served 1.5.3 needs a camera and its camera2 back end,
// and has no VideoCapture): a virtual camera with the members the app calls; recording a video (the old VideoCapture API, which no served
// CameraX has). No lens or microphone records anything: when recording stops, the file asked for
// is written as an MP4 container with no tracks, and the callback is told it was saved.
package androidx.camera.core;

import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_RECORDING_IN_PROGRESS = 3;

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    /** An ISO base-media "ftyp" box (isom, mp41): a valid MP4 file that holds no track. */
    private static final byte[] EMPTY_MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private OutputFileOptions recording;
    private Executor executor;
    private OnVideoSavedCallback callback;

    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        if (recording != null) {
            executor.execute(() -> callback.onError(ERROR_RECORDING_IN_PROGRESS, "It is already recording", null));
            return;
        }
        recording = options;
        this.executor = executor;
        this.callback = callback;
    }

    public void stopRecording() {
        OutputFileOptions options = recording;
        if (options == null) return;
        recording = null;
        OnVideoSavedCallback done = callback;
        try (FileOutputStream out = new FileOutputStream(options.file)) {
            out.write(EMPTY_MP4);
            OutputFileResults results = new OutputFileResults(Uri.fromFile(options.file));
            executor.execute(() -> done.onVideoSaved(results));
        } catch (IOException e) {
            executor.execute(() -> done.onError(ERROR_FILE_IO, "Failed to write the video", e));
        }
    }

    public static final class Builder {
        private int rotation;

        public Builder setMaxResolution(Size resolution) {
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            return this;
        }

        public Builder setBitRate(int bitRate) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public VideoCapture build() {
            VideoCapture capture = new VideoCapture();
            capture.setTargetRotation(rotation);
            return capture;
        }
    }
}
