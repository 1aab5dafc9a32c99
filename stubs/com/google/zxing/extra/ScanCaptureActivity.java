// Stand-in for the scan screen of the "extra" scan library on top of ZXing (in no ZXing artifact).
// There is no camera on a JVM: it reads the frame before the virtual camera (ZXing's CameraManager
// stand-in), decodes it with ZXing core, and hands the text to the delegate; it closes unless the
// delegate scans on. Without a frame it shows that no code was seen.
package com.google.zxing.extra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

public class ScanCaptureActivity extends Activity {
    private static final int DECODE = 1;

    private CameraManager cameraManager;
    private TextView hint;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DECODE) decode((byte[]) msg.obj, msg.arg1, msg.arg2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("将二维码/条码放入框内，即可自动扫描");
        root.addView(hint);
        setContentView(root);
        cameraManager = new CameraManager(this);
        try {
            cameraManager.openDriver(preview.getHolder());
            cameraManager.startPreview();
        } catch (java.io.IOException e) {
            hint.setText(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager.requestPreviewFrame(handler, DECODE);
    }

    @Override
    protected void onDestroy() {
        cameraManager.closeDriver();
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (Exception e) {
            hint.setText("未识别到二维码/条码");
        }
        ScanCaptureResultDelegate delegate = ScanCapture.delegate;
        if (result == null || delegate == null) return;
        delegate.handleScanResult(result.getText());
        if (!delegate.isContinueScan()) {
            ScanCapture.delegate = null;
            finish();
        }
    }
}
