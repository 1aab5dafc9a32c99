/*
 * Holds the mixed camera screen's capture gates and settings, and shows its dialogs. Sensor
 * updates, the settings dialog and the screen's setters change the shakeTest, stable, totalEnable
 * and splice flags. setCaptureEnable combines those flags into the capture button's enabled state
 * and look, so it must be called again after any of them changes. Each guide is shown once per
 * install, tracked by a flag in SPUtils. The settings dialog writes its choices both to SPUtils
 * and to this model's fields.
 */
package net.dalrezo.aidetect.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.dalrezo.aidetect.ui.imagebrowse.ImageBrowseActivity;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.photo.camera.CameraUtils;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.SensorController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mixed camera's state and dialogs: whether capture is allowed (held still, splice overlap
 * good), the shake and blur check settings, the guides, and clearing the photos taken.
 */
public class MixCameraModel {
    private boolean shakeTest;
    private boolean fuzzyTest = true;
    /**
     * Starts true so capture is allowed before the first sensor report; only the listener set up
     * in startSensorController changes it.
     */
    private boolean stable = true;
    private boolean totalEnable = true;
    /**
     * Starts true, so splice mode allows capture until setSplice(false) is called.
     */
    private boolean splice = true;
    private boolean lineDet;
    private boolean canFocus;
    private SensorController sensorController;

    public void enterGuideActivity(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("拍摄指引")
                .setMessage("单拍：对准货架拍摄，每次一张。\n拼接：从货架一端开始，每张与上一张重叠不少于1/3，保持同一距离平移拍摄。")
                .setPositiveButton("知道了", null).show();
    }

    public void startImageBrowseActivity(Activity activity, ArrayList<String> images, int cameraType) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putStringArrayListExtra(ImageBrowseActivity.IMAGE_BROWSE_LIST, images);
        intent.putExtra(ImageBrowseActivity.CAMERA_TYPE, cameraType);
        // The browse screen is started with IMAGE_BROWSE_RESULT_CODE as the request code, which
        // the calling activity's onActivityResult receives.
        activity.startActivityForResult(intent, ImageBrowseActivity.IMAGE_BROWSE_RESULT_CODE);
    }

    /** The single-shot guide, once per install. */
    public void showSingleGuide(Activity activity, int selectType) {
        showGuideOnce(activity, "guideSingle");
    }

    /** The splice guide, once per install. */
    public void showSpliceGuide(Activity activity) {
        showGuideOnce(activity, "guideSplice");
    }

    private void showGuideOnce(Activity activity, String key) {
        SPUtils sp = SPUtils.getInstance(activity);
        // A missing key reads as false, so a fresh install sees the guide. The flag is written
        // before the dialog shows, so the guide does not come back even if it is dismissed at
        // once.
        if (!sp.getBoolean(key)) {
            sp.put(key, true);
            enterGuideActivity(activity);
        }
    }

    public void createDialog(Context context, String title, String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", positive).setNegativeButton("取消", negative).show();
    }

    /** Flash, shake check and blur check, kept in the SDK's settings. */
    public void showSettingDialog(Activity activity, View btnSetting, View btnCapture, Camera camera) {
        SPUtils sp = SPUtils.getInstance(activity);
        String[] names = {"闪光灯", "防抖检测", "模糊检测"};
        String[] keys = {"FLASHLIGHT", "shakeTest", "fuzzyTest"};
        // The defaults match the fields: flash off, shake check off and blur check on when never
        // set. The checkbox listener changes values in place, and values are saved only on
        // confirm, so cancel leaves both settings and fields unchanged.
        boolean[] values = {sp.getBoolean("FLASHLIGHT"), sp.getBoolean("shakeTest", false), sp.getBoolean("fuzzyTest", true)};
        new AlertDialog.Builder(activity).setTitle("设置")
                .setMultiChoiceItems(names, values, (dialog, which, isChecked) -> values[which] = isChecked)
                .setPositiveButton("确定", (dialog, which) -> {
                    for (int i = 0; i < keys.length; i++) {
                        sp.put(keys[i], values[i]);
                    }
                    // Indexes 1 and 2 follow the order of keys. The fields take the confirmed
                    // choices at once, without reading SPUtils again.
                    shakeTest = values[1];
                    fuzzyTest = values[2];
                    // The flash changes only when a camera is open; the choice is saved either
                    // way.
                    if (camera != null) {
                        CameraUtils.openFlash(camera, values[0]);
                    }
                }).setNegativeButton("取消", null).show();
    }

    public void setShakeTest(boolean shakeTest) {
        this.shakeTest = shakeTest;
    }

    public boolean isShakeTest() {
        return shakeTest;
    }

    public void setFuzzyTest(boolean fuzzyTest) {
        this.fuzzyTest = fuzzyTest;
    }

    public boolean isFuzzyTest() {
        return fuzzyTest;
    }

    public void startSensorController(Activity activity, View btnCapture, SensorController.CameraStableListener listener) {
        // Any earlier controller is stopped first, so only one SensorController sends updates at a
        // time.
        stopSensorController();
        sensorController = new SensorController(activity, new SensorController.CameraStableListener() {
            @Override
            public void onStable(boolean isStatic, boolean isVerticalStatic) {
                // With the shake check off, stable stays true whatever the sensor reports; with it
                // on, stable follows isStatic. This runs before the caller's listener, so a
                // setCaptureEnable call made there sees the new value.
                stable = !shakeTest || isStatic;
                listener.onStable(isStatic, isVerticalStatic);
            }

            @Override
            public void onScreenOrientationListener(int orientation) {
                listener.onScreenOrientationListener(orientation);
            }
        });
        sensorController.start();
    }

    public void stopSensorController() {
        if (sensorController != null) {
            sensorController.stop();
            sensorController = null;
        }
    }

    /** Capture is allowed when nothing forbids it: the mode, a still phone, and in splice mode a good overlap. */
    public void setCaptureEnable(View btnCapture, int cameraType) {
        // Example: in splice mode with totalEnable true and the phone still, splice false gives
        // false. In any other mode splice is ignored.
        boolean enable = totalEnable && stable && (cameraType != MixCameraActivity.CAMERA_TYPE_SPLICE || splice);
        btnCapture.setEnabled(enable);
        // A disabled button is dimmed to 40% opacity.
        btnCapture.setAlpha(enable ? 1f : 0.4f);
    }

    public void setTotalEnable(boolean totalEnable) {
        this.totalEnable = totalEnable;
    }

    public void setSplice(boolean splice) {
        this.splice = splice;
    }

    public void setLineDet(boolean lineDet) {
        this.lineDet = lineDet;
    }

    public boolean isStable() {
        return stable;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
    }

    /** Deletes the photos taken and empties the thumbnail and count. */
    public void clearImageData(List<String> imageList, ImageView ivImage, TextView tvImageCount, TextView tvTip) {
        // The files are deleted before the list is cleared, because their paths are known only
        // from the list.
        for (String path : imageList) {
            FileUtil.deleteDirOrFile(new File(path));
        }
        imageList.clear();
        ivImage.setImageBitmap(null);
        tvImageCount.setText(null);
        tvImageCount.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
    }

    /** A short flash over the preview when a photo is taken. */
    public void showCameraForeground(View cameraPreview) {
        // The preview drops to 30% opacity and fades back to full over 200 ms.
        cameraPreview.setAlpha(0.3f);
        cameraPreview.animate().alpha(1f).setDuration(200).start();
    }
}
