/*
 * Runs a camera screen that takes photos either one at a time or as an overlapping series for
 * stitching, saves each one as a JPEG in the cache directory, and hands the list of paths back
 * through PhotoService's static callback. The capture button only sets a flag; the next frame from
 * Camera.PreviewCallback does the actual capture, converting the NV21 buffer with OpenCV. In
 * splice mode, every fourth frame between captures is scaled to 720 rows and sent to StitchHelper
 * for an overlap prediction, which draws a polygon and reports the result to MixCameraModel. Every
 * fifteenth frame is checked for lines and blur on a single-thread pool when those tests are on.
 * The camera is opened in onResume when absent and released in surfaceDestroyed, and the fields
 * imageList, rotation and bmp are shared by the preview callback, the sensor listener and the
 * image browser result.
 */
package net.dalrezo.aidetect.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.interfaces.CameraPreviewCallback;
import net.dalrezo.aidetect.ui.imagebrowse.ImageBrowseActivity;
import net.dalrezo.aidetect.ui.ndk.DetectView;
import net.dalrezo.aidetect.utils.CameraUtil;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.LeanResult;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.Result;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.SingleThreadPool;
import net.dalrezo.aidetect.utils.StitchHelper;
import net.dalrezo.aidetect.utils.XwTimeUtils;
import net.dalrezo.aidetect.utils.compressimage.CompressImage;
import net.dalrezo.aidetect.utils.compressimage.CompressOption;
import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.dalrezo.aidetect.utils.photo.camera.CameraUtils;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.CameraPreview;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.FitSizeManager;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.SensorController;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 混合模式拍摄
 */
public class MixCameraActivity extends AppCompatActivity implements CameraPreviewCallback, Camera.PreviewCallback {

    /**
     * 单。
     */
    public static final int CAMERA_TYPE_SINGLE = 0;

    /**
     * 拼
     */
    public static final int CAMERA_TYPE_SPLICE = 1;

    /**
     * 界面按钮类型
     */
    public static final String MIX_CAMERA_SELECT_TYPE = "mix_camera_select_type";

    /**
     * 照片数量（单）
     */
    public static final String MIX_CAMERA_PHOTO_QUANTITY_SINGLE = "mix_camera_photo_quantity_single";

    /**
     * 照片数量（拼）
     */
    public static final String MIX_CAMERA_PHOTO_QUANTITY_SPLICE = "mix_camera_photo_quantity_splice";

    /**
     * 拍照检测直线灵敏度
     */
    public static final String MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY = "mix_camera_photo_detect_type_line_sensitivity";

    /**
     * 拼接重叠区大小比例
     */
    public static final String MIX_CAMERA_PHOTO_AREARATE_SCALE = "mix_camera_photo_arearate_scale";

    /**
     * 重叠区大小
     */
    public static double area_rate;

    /**
     * 单按钮
     */
    public static final int MIX_CAMERA_SELECT_TYPE_SINGLE = 1;

    /**
     * 拼按钮
     */
    public static final int MIX_CAMERA_SELECT_TYPE_SPLICE = 0;

    /**
     * 混合按钮
     */
    public static final int MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE = 2;

    /**
     * Default cap for both photo counts when the intent carries no value.
     */
    public static final int MIX_CAMERA_PHOTO_QUANTITY_DEFAULT = 30;

    /**
     * Upper limit applied in initData: a requested count above 50 is cut to 50, while a smaller
     * value is kept as given.
     */
    public static final int MIX_CAMERA_PHOTO_QUANTITY_MAX = 50;

    /**
     * The valid sensitivity range is 0 to 3; initData replaces any value outside it with MEDIUM
     * (2) before it is passed to lineDetDetect.
     */
    private static final int DETECT_TYPE_LINE_SENSITIVITY_CLOSE = 0;
    private static final int DETECT_TYPE_LINE_SENSITIVITY_LOW = 1;
    public static final int DETECT_TYPE_LINE_SENSITIVITY_MEDIUM = 2;
    private static final int DETECT_TYPE_LINE_SENSITIVITY_HIGH = 3;

    /**
     * Aspect pair passed to FitSizeManager.getPreviewSize in the order height 4, width 3.
     */
    private static final int SCALE_WIDTH = 3;
    private static final int SCALE_HEIGHT = 4;
    /**
     * Longest side, in pixels, that a saved JPEG may have; see saveImageAndAddList.
     */
    private static final int PICTURE_MAX_SIZE = 1200;


    static {
        // The native libraries are loaded when the class initialises, before any instance creates
        // an OpenCV Mat or calls StitchHelper.
        System.loadLibrary("opencv_java4");
        System.loadLibrary("aixuanwu");
    }

    /**
     * State codes compared against Result.getState() in onPreviewFrame; 1 is also the type passed
     * to onPredict.
     */
    public static final int PREDICT_TYPE_CAN_SPLICE = 1;
    public static final int PREDICT_TYPE_NOT_SPLICE = 2;
    public static final int PREDICT_TYPE_OUT_SIZE = 3;
    public static final int PREDICT_TYPE_MIN_SIZE = 4;

    /**
     * Type codes passed to lineDetDetect; detectLineAndBlur picks one from the model's fuzzy and
     * shake flags, and 0 is never passed.
     */
    private static final int DETECT_TYPE_CLOSE = 0;
    private static final int DETECT_TYPE_LINE = 1;
    private static final int DETECT_TYPE_BLUR = 2;
    private static final int DETECT_TYPE_LINE_AND_BLUR = 3;
    /**
     * detectLineAndBlur does its work only on every fifteenth preview frame.
     */
    private static final int LINE_AND_BLUR_INTERMITTENT = 15;
    /**
     * Row count that frames sent to StitchHelper are scaled to, and the divisor that turns
     * predicted points into screen scale.
     */
    private final static int DETECT_SCALE = 720;

    /**
     * 缩略图旋转动画时长
     */
    private static final int ANGLE_DETECT_TIME_INTERVAL = 500;

    /**
     * Both values are passed unchanged to every StitchHelper.init call, together with area_rate.
     */
    public final static double edge_rate = 0.15;
    public final static double size_rate = 0.9;

    /**
     * 模糊检测最小值
     */
    private static final float DETECT_BLUR_MIN = 0.5f;
    private SurfaceHolder mHolder;
    private CameraPreview cameraPreview;
    /**
     * Preview size chosen in initCameraSize; every NV21 conversion sizes its Mat from it, so no
     * frame can be converted before the camera has been set up.
     */
    private Camera.Size bestPreviewResolution;
    private TextView tvTip;
    private TextView tvTipCamera;
    private TextView tvTipBlur;
    private TextView tvTipStatus;
    /**
     * Set by the capture button and consumed by the next preview frame, which clears it again.
     */
    private boolean isCaptures = false;
    private DetectView viewDetect;
    private Camera camera;
    /**
     * Last captured or browsed image; saveImageAndAddList compresses it, and onDestroy recycles
     * it.
     */
    private Bitmap bmp;
    private AppCompatImageView ivImage;
    private LinearLayout llSubmit;
    private RadioGroup rgSwitchType;
    private View viewGrid;
    private AppCompatTextView tvImageCount;
    private AppCompatButton btnCapture;
    private MixCameraModel model;

    /**
     * Last orientation, in degrees, accepted by the sensor listener. 270 means frames are used as
     * they are; any other value rotates them through CameraUtil.getCvRotation.
     */
    private int rotation;
    private int currentCameraType = CAMERA_TYPE_SINGLE;
    /**
     * Cache file paths of the photos taken in the current mode, in capture order, so the last
     * entry is the newest.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Frame counter for detectLineAndBlur; it runs from 1 to 15 and is then reset.
     */
    private int detectLineAndBlurCount = 0;
    private int photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;

    private int photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;
    private int detectTypeLineSensitivity = DETECT_TYPE_LINE_SENSITIVITY_MEDIUM;
    /**
     * Frame counter for the splice prediction; only multiples of 4 trigger onPredict.
     */
    private int previewCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which uses cameraPreview and rgSwitchType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_camera);
        initView();
        initData();
    }

    private void initView() {
        cameraPreview = findViewById(R.id.surfaceView);
        AppCompatTextView tvBack = findViewById(R.id.tv_back);
        tvImageCount = findViewById(R.id.tv_image_count);
        tvTipCamera = findViewById(R.id.tv_tip_camera);
        tvTip = findViewById(R.id.tv_tip);
        tvTipStatus = findViewById(R.id.tv_tip_status);
        tvTipBlur = findViewById(R.id.tv_tip_blur);
        Button btnSetting = findViewById(R.id.btn_setting);
        Button btnGuide = findViewById(R.id.btn_guide);
        ivImage = findViewById(R.id.iv_image);
        rgSwitchType = findViewById(R.id.rg_switch_type);
        RadioButton rbSingle = findViewById(R.id.rb_single);
        RadioButton rbSplice = findViewById(R.id.rb_splice);
        btnCapture = findViewById(R.id.btn_capture);
        llSubmit = findViewById(R.id.ll_submit);
        viewDetect = findViewById(R.id.view_detect);
        viewGrid = findViewById(R.id.view_grid);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowSettingDialog(MixCameraActivity.this, btnSetting, btnCapture, camera);
            }
        });


        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    model.enterGuideActivity(MixCameraActivity.this);
                }
            }
        });


        // Clicking the mode that is already active does nothing; choosing the other mode goes
        // through switchCamera, which may ask before discarding photos.
        rbSingle.setOnClickListener(v -> {
            if (currentCameraType != CAMERA_TYPE_SINGLE) {
                switchCamera(MixCameraActivity.this, imageList, v.getId());
            }
        });

        rbSplice.setOnClickListener(v -> {
            if (currentCameraType != CAMERA_TYPE_SPLICE) {
                switchCamera(MixCameraActivity.this, imageList, v.getId());
            }
        });


        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCapture();
            }
        });

        // A long press asks whether to delete all photos; returning false on an empty list leaves
        // the press unhandled.
        ivImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!imageList.isEmpty()) {
                    deleteImageFileList(MixCameraActivity.this);
                    return true;
                }
                return false;
            }
        });


        // Opens the browser with the list and the mode; its edits come back through
        // onActivityResult.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null && !imageList.isEmpty()) {
                    model.startImageBrowseActivity(MixCameraActivity.this, imageList, currentCameraType);
                }
            }
        });

        llSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageList.isEmpty()) {
                    onSubmit();
                } else {
                    Toast.makeText(MixCameraActivity.this, "当前未拍摄图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {
        // The model is created here, so the listeners that check model for null skip their work
        // only if initData has not run yet.
        model = new MixCameraModel();
        mHolder = cameraPreview.getHolder();
        // Surface events come back to this activity's surfaceCreated, surfaceChanged and
        // surfaceDestroyed.
        cameraPreview.setCallback(this);

        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only single-finger touches trigger focus, but the touch is consumed in every
                // case.
                if (event.getPointerCount() == 1) {
                    CameraUtils.handleFocus(event, camera, cameraPreview);
                }
                return true;
            }
        });

        if (getIntent() == null) {
            return;
        }

        // The select-type codes differ from the camera-type codes: 1 means single, 0 means splice,
        // and any other value (2 by default) shows both modes with the switch visible. Example: an
        // intent carrying 0 calls cameraTypeInit with rb_splice and starts in splice mode.
        int selectType = getIntent().getIntExtra(MIX_CAMERA_SELECT_TYPE, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
        switch (selectType) {
            case MIX_CAMERA_SELECT_TYPE_SINGLE:
                model.showSingleGuide(this, selectType);
                break;
            case MIX_CAMERA_SELECT_TYPE_SPLICE:
                cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
                break;
            default:
                model.showSingleGuide(this, selectType);
                rgSwitchType.setVisibility(View.VISIBLE);
                break;
        }

        photoQuantitySingle = getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SINGLE, MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);

        photoQuantitySplice = getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SPLICE, MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);

        detectTypeLineSensitivity = getIntent().getIntExtra(MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY, DETECT_TYPE_LINE_SENSITIVITY_MEDIUM);

        // The overlap ratio defaults to 0.4 and is clamped to 0..1, so 1.5 becomes 1 and -0.2
        // becomes 0. The field is static, so every StitchHelper.init call sees the value set by
        // the latest activity.
        area_rate = getIntent().getDoubleExtra(MIX_CAMERA_PHOTO_AREARATE_SCALE, 0.4);

        if (area_rate > 1) {
            area_rate = 1;
        } else if (area_rate < 0) {
            area_rate = 0;
        }

        if (photoQuantitySingle > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
            photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_MAX;
        }

        if (photoQuantitySplice > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
            photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_MAX;
        }

        if (detectTypeLineSensitivity < DETECT_TYPE_LINE_SENSITIVITY_CLOSE || detectTypeLineSensitivity > DETECT_TYPE_LINE_SENSITIVITY_HIGH) {
            detectTypeLineSensitivity = DETECT_TYPE_LINE_SENSITIVITY_MEDIUM;
        }
    }

    private void onBack() {
        // When photos exist, the user must confirm, because going back discards them; the confirm
        // handler clears the photos before finishing, and no cancel handler is given.
        if (model != null && !imageList.isEmpty()) {
            model.createDialog(this, "返回", "返回将清空已拍的照片,确认是否返回", (dialog, which) -> {
                clearImageData(imageList);
                onFinish();
            }, null);
        } else {
            onFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that it goes through the same confirmation as the back text
        // view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onShowSettingDialog(Activity activity, View btnSetting, View btnCapture, Camera camera) {
        if (model != null) {
            model.showSettingDialog(activity, btnSetting, btnCapture, camera);
        }
    }

    /**
     * 判断是超过图片最大数量
     *
     * @return true 大于
     */
    private boolean isMaxImageList() {
        // The limit depends on the current mode. Example: with a limit of 30, a list of 29 passes
        // and the 30th photo is saved; a list of 30 shows the toast and returns true.
        int cacheListMax = 0;
        if (currentCameraType == CAMERA_TYPE_SINGLE) {
            cacheListMax = photoQuantitySingle;
        } else {
            cacheListMax = photoQuantitySplice;
        }

        if (imageList.size() >= cacheListMax) {
            int finalCacheListMax = cacheListMax;
            // The toast is posted to the UI thread because this check is called from the preview
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MixCameraActivity.this, "最多只能拍" + finalCacheListMax + "张照片", Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 保存图片，将当前拍摄的图片添加到图片缓存列表
     *
     * @param width  宽
     * @param height 高
     */
    private void saveImageAndAddList(int width, int height) {
        // Scales the longer side down to PICTURE_MAX_SIZE using integer division, keeping the
        // ratio. Example: 1600x1200 becomes 1200x900. A square image, or one already within the
        // limit, keeps its size.
        int newWidth = width;
        int newHeight = height;
        if (width > height && width > PICTURE_MAX_SIZE) {
            newHeight = height * PICTURE_MAX_SIZE / width;
            newWidth = PICTURE_MAX_SIZE;
        } else if (height > width && height > PICTURE_MAX_SIZE) {
            newWidth = width * PICTURE_MAX_SIZE / height;
            newHeight = PICTURE_MAX_SIZE;
        }

        // JPEG quality comes from the SDK config when one is present, otherwise 100.
        int mQuality = XwAiSdk.getInstance().getConfig() != null ? XwAiSdk.getInstance().getConfig().getQuality() : 100;
        CompressOption.SizeRatio outSizeRatio = new CompressOption.SizeRatio(newWidth, newHeight, mQuality);
        // Each photo gets a new random UUID file name inside the cache directory.
        String path = PhotoService.getCachePath(this) + File.separatorChar + UUID.randomUUID().toString() + ".jpg";
        // The path is added only when writing the file succeeds; on failure the count stays the
        // same and nothing is shown.
        if (CompressImage.bitmapToFile(bmp, path, outSizeRatio)) {
            imageList.add(path);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvImageCount.setVisibility(View.VISIBLE);
                    tvTip.setVisibility(View.VISIBLE);
                    tvImageCount.setText(String.valueOf(imageList.size()));
                }
            });
        }
    }

    private void setBitmap(Bitmap bmp) {
        this.bmp = bmp;
    }

    /**
     * 拍摄图像处理。
     */
    private void onCapture() {
        // An accepted click only toggles the flag, and the capture happens in the next
        // onPreviewFrame, so a second accepted click before that frame clears it again. Rejected
        // clicks show a toast, which isFastToastClick throttles in turn.
        if (XwTimeUtils.isFastTakePhotoClick()) {
            isCaptures = !isCaptures;
        } else {
            if (XwTimeUtils.isFastToastClick()) {
                showToast();
            }
        }
    }

    private void showToast() {
        Toast toast = Toast.makeText(this, "不要点击太频繁哦!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 拍照提交
     */
    private void onSubmit() {
        // The callback receives the paths and the mode code, 0 for single and 1 for splice;
        // onFinish then sets the static callback to null.
        if (PhotoService.cameraMixListCallback != null) {
            PhotoService.cameraMixListCallback.didFinishTakingPhotos(imageList, currentCameraType);
        }
        onFinish();
    }

    private void onFinish() {
        // The static callback is cleared on both exits, submit and back; the isFinishing check
        // keeps finish from being called a second time.
        PhotoService.cameraMixListCallback = null;
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened only when it is absent, which is true on the first resume and after
        // surfaceDestroyed has released it.
        if (camera == null) {
            initCameraSize();
        }

        if (camera != null) {
            // The flash state is read from preferences on every resume.
            CameraUtils.openFlash(camera, SPUtils.getInstance(this).getBoolean("FLASHLIGHT"));
        }

        if (model == null) {
            return;
        }

        // Sensor listening starts here and is stopped in onPause, so it runs only while the
        // activity is resumed.
        setSensorController();
    }

    /**
     * 运动辅助检测。
     */
    private void setSensorController() {
        // When no preference is stored, the shake test is off and the fuzzy test is on;
        // detectLineAndBlur reads these flags on every frame.
        model.setShakeTest(SPUtils.getInstance(this).getBoolean("shakeTest", false));
        model.setFuzzyTest(SPUtils.getInstance(this).getBoolean("fuzzyTest", true));
        model.startSensorController(this, btnCapture, new SensorController.CameraStableListener() {
            @Override
            public void onStable(boolean isStatic, boolean isVerticalStatic) {
                model.setCaptureEnable(btnCapture, currentCameraType);
            }

            @Override
            public void onScreenOrientationListener(int orientation) {
                // If the orientation changes in splice mode with photos taken, capture is disabled
                // and the method returns before rotation is updated. Every callback at the new
                // angle repeats this until the phone returns to the stored angle.
                if (rotation != orientation) {
                    if (currentCameraType == MixCameraActivity.CAMERA_TYPE_SPLICE && !imageList.isEmpty()) {
                        model.setTotalEnable(false);
                        model.setCaptureEnable(btnCapture, currentCameraType);
                        return;
                    }

                    if (ivImage != null && !imageList.isEmpty()) {
                        RotateAnimation animation = null;
                        // The thumbnail animates only for 0 and 270: for 0 it turns from 90 back
                        // to 0, for 270 from 0 to 90, and 90 or 180 leave it as it is.
                        switch (orientation) {
                            case 0:
                                animation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                break;
                            case 90:
                                break;
                            case 180:
                                break;
                            case 270:
                                animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                break;
                        }

                        if (animation != null) {
                            animation.setDuration(ANGLE_DETECT_TIME_INTERVAL);// 设置动画持续时间
                            animation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
                            ivImage.startAnimation(animation);
                        }
                    }
                }

                // Reached when the angle is unchanged or the change is allowed; capture is enabled
                // again and the angle is stored.
                model.setTotalEnable(true);
                model.setCaptureEnable(btnCapture, currentCameraType);

                rotation = orientation;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (model != null) {
            model.stopSensorController();
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the last frame bitmap and releases the state held by the StitchHelper singleton
        // before the activity goes away.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        StitchHelper.getInstant().release();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Does nothing when no camera is open; otherwise the preview is attached to the new
            // surface and one autofocus is requested, with an empty callback.
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                }
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The single-thread pool is torn down together with the surface, ending line and blur
        // work. The preview callback is removed before release so no frame arrives afterwards, and
        // camera is set to null so onResume opens it again.
        SingleThreadPool.getInstant().destroy();
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化Camera_v1。
     */
    private void initCameraSize() {
        try {
            // Opens the default camera and sends its preview frames to onPreviewFrame.
            camera = Camera.open();
            camera.setPreviewDisplay(mHolder);
            camera.setPreviewCallback(this);

            Camera.Parameters parameters = camera.getParameters();
            // A shutter-sound failure is caught on its own so that it does not abort the rest of
            // the setup.
            try {
                // 关闭快门声音
                camera.enableShutterSound(false);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }

            bestPreviewResolution = FitSizeManager.getPreviewSize(camera.getParameters(), SCALE_HEIGHT, SCALE_WIDTH);
            parameters.setPreviewSize(bestPreviewResolution.width, bestPreviewResolution.height);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setDisplayOrientation(CameraUtils.getRotation(this, 0));

            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 切换相机模式
     */
    public void switchCamera(Context context, final List<String> imageList, final int viewId) {
        // With no model or no photos, the mode switches at once without asking.
        if (model == null || imageList.isEmpty()) {
            cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
            return;
        }

        // Confirming clears the photos and switches modes. Cancelling resets the prediction
        // counter and checks the other radio button, undoing the selection that the click already
        // made.
        model.createDialog(context, "切换模式", "切换模式将会清空之前的数据", (dialog, which) -> {
            clearImageData(imageList);
            cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
        }, (dialog, which) -> {
            previewCount = 0;
            if (viewId == R.id.rb_single) {
                rgSwitchType.check(R.id.rb_splice);
            } else if (viewId == R.id.rb_splice) {
                rgSwitchType.check(R.id.rb_single);
            }
        });
    }


    /**
     * 相机模式初始化
     */
    private void cameraTypeInit(int viewId, int single, int splice) {
        // viewId is compared with the two ids passed in, and an id that matches neither changes
        // nothing. Single mode hides the detection overlay and the grid; splice mode shows them
        // with the polygon cleared.
        if (viewId == single) {
            currentCameraType = CAMERA_TYPE_SINGLE;
            viewDetect.setVisibility(View.GONE);
            viewGrid.setVisibility(View.GONE);
            model.showSingleGuide(this, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
        } else if (viewId == splice) {
            currentCameraType = CAMERA_TYPE_SPLICE;
            viewDetect.setVisibility(View.VISIBLE);
            viewDetect.setPointLists(null);
            viewGrid.setVisibility(View.VISIBLE);
            model.showSpliceGuide(this);
        }
    }


    /**
     * 清空照片
     * 1.清空拍照列表
     *
     * @param imageList 拍照列表
     */
    private void clearImageData(List<String> imageList) {
        // After the model clears the list and the thumbnail, splice mode is entered again so the
        // overlay is reset and the guide is shown.
        if (model != null) {
            model.clearImageData(imageList, ivImage, tvImageCount, tvTip);
            if (currentCameraType == CAMERA_TYPE_SPLICE) {
                cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
            }
        }
    }

    /**
     * 清空图片并重拍。
     */
    public void deleteImageFileList(Context context) {
        if (model != null && !imageList.isEmpty()) {
            model.createDialog(context, "清空数据", "是否清除照片重拍", (dialog, which) -> clearImageData(imageList), null);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Line and blur detection run on every frame, before the mode-specific handling where
        // captures happen.
        detectLineAndBlur(data, camera);
        switch (currentCameraType) {
            case CAMERA_TYPE_SINGLE:
                if (isCaptures) {
                    // The flag is cleared before the limit check so that a rejected capture is not
                    // retried on the next frame.
                    isCaptures = false;
                    if (isMaxImageList()) {
                        return;
                    }
                    // yuv2Bmp fills bmp, which the following calls read.
                    yuv2Bmp(data, camera);
                    setImageView(bmp);
                    saveImageAndAddList(bmp.getWidth(), bmp.getHeight());
                    tvTipStatus.setText(null);
                    if (model != null) {
                        model.showCameraForeground(cameraPreview);
                    }
                }
                break;
            case CAMERA_TYPE_SPLICE:
                if (isCaptures) {
                    if (isMaxImageList()) {
                        isCaptures = false;
                        return;
                    }
                    // Produces a 720-row BGR Mat for stitching and, in the same pass, sets bmp to
                    // the full-size frame.
                    Mat matCapture = yuv2bgrAndBmp(data, camera);
                    // The second argument is true only for the first photo. A photo is kept only
                    // if init returns true; otherwise a toast asks for a retake, and the flag is
                    // cleared either way.
                    if (StitchHelper.getInstant().init(matCapture, imageList.size() == 0, edge_rate, size_rate, area_rate)) {
                        setImageView(bmp);
                        saveImageAndAddList(bmp.getWidth(), bmp.getHeight());
                    } else {
                        Toast.makeText(this, "拍照抖动导致重合度不足，请重拍", Toast.LENGTH_SHORT).show();
                    }
                    isCaptures = false;
                } else {
                    // Before the first photo there is nothing to compare against, so the overlay
                    // is cleared and splicing is reported as possible.
                    if (imageList.isEmpty()) {
                        viewDetect.setPointLists(null);
                        model.setSplice(true);
                        tvTipStatus.setText(null);
                        return;
                    }

                    // 每4帧做一次拼接预测
                    previewCount++;
                    if (previewCount % 4 != 0) {
                        return;
                    }

                    Mat mat = yuv2bgr(data);

                    // The frame Mat is released as soon as onPredict returns; a null Result leaves
                    // the overlay as it was.
                    Result result = StitchHelper.getInstant().onPredict(mat, PREDICT_TYPE_CAN_SPLICE);
                    mat.release();
                    if (result == null) {
                        return;
                    }

                    viewDetect.setRotation(rotation);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Points come from a frame 720 rows tall, so they are scaled by a screen
                    // length divided by DETECT_SCALE. Example: with widthPixels 1080, the factor
                    // is 1440/720 = 2.0 when rotation is not 270 and 1080/720 = 1.5 when it is.
                    float scale = 1f;
                    if (rotation != 270) {
                        scale = 4f / 3f * metrics.widthPixels;
                    } else {
                        scale = metrics.widthPixels;
                    }

                    viewDetect.setPointLists(result.getPolypoint(), scale / DETECT_SCALE);

                    // Each known state is reported through model.setSplice and a tip text; an
                    // unknown state leaves both as they were.
                    switch (result.getState()) {
                        case PREDICT_TYPE_CAN_SPLICE:
                            model.setSplice(true);
                            tvTipStatus.setText(null);
                            break;
                        case PREDICT_TYPE_NOT_SPLICE:
                            model.setSplice(false);
                        case PREDICT_TYPE_OUT_SIZE:
                            model.setSplice(false);
                            tvTipStatus.setText("重叠区域不可少于1/3");
                            break;
                        case PREDICT_TYPE_MIN_SIZE:
                            model.setSplice(false);
                            tvTipStatus.setText("请保持同一距离拍摄");
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }


    private void detectLineAndBlur(final byte[] data, final Camera camera) {
        // The model flags are read on the preview thread; with both tests off, the tips are
        // cleared on every frame.
        boolean isFuzzy = model.isFuzzyTest();
        boolean isShake = model.isShakeTest();
        if (!isFuzzy && !isShake) {
            setNullTipTextView();
            return;
        }

        // Example: once the counter reaches 15 it passes the check and is reset to 0, so the next
        // run comes 15 frames later.
        detectLineAndBlurCount++;
        if (detectLineAndBlurCount % LINE_AND_BLUR_INTERMITTENT != 0) {
            return;
        }

        if (detectLineAndBlurCount >= LINE_AND_BLUR_INTERMITTENT) {
            detectLineAndBlurCount = 0;
        }

        // The work runs on the single-thread pool, outside the preview callback; results reach the
        // views through runOnUiThread in doBlurDetect, doLineDetect and setNullTipTextView.
        SingleThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }

                if (model == null) {
                    return;
                }

                Mat matGray = yuv2gray(data);

                if (matGray.empty()) {
                    matGray.release();
                    return;
                }

                // The flags are read again inside the task because they may have changed since it
                // was scheduled. The type code matches the tests that are on, and with both on,
                // one result feeds both handlers.
                if (model.isFuzzyTest() && model.isShakeTest()) {
                    // 检测线和模糊
                    LeanResult leanResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(matGray, DETECT_TYPE_LINE_AND_BLUR, detectTypeLineSensitivity);
                    doBlurDetect(leanResult);
                    doLineDetect(leanResult);
                } else if (model.isFuzzyTest()) {
                    //检测模糊
                    LeanResult leanResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(matGray, DETECT_TYPE_BLUR, detectTypeLineSensitivity);
                    doBlurDetect(leanResult);
                } else if (model.isShakeTest()) {
                    // 检测线
                    LeanResult leanResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(matGray, DETECT_TYPE_LINE, detectTypeLineSensitivity);
                    doLineDetect(leanResult);
                } else {
                    setNullTipTextView();
                }
                // The gray Mat is released on every path, including the empty one above.
                matGray.release();
            }
        });
    }

    private void setNullTipTextView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipCamera.setText(null);
                tvTipBlur.setText(null);
            }
        });
    }

    private void doLineDetect(final LeanResult leanResult) {
        if (leanResult == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tip combines the line result with model.isStable() into four cases: line
                // flag and not stable, line flag only, not stable only, or neither, which clears
                // the tip.
                boolean sate = leanResult.isSate();
                model.setLineDet(sate);
                if (sate && !model.isStable()) {
                    tvTipCamera.setText("请保持手机竖直正对货架拍摄");
                } else if (sate) {
                    tvTipCamera.setText("请保持正对货架拍摄");
                } else if (!model.isStable()) {
                    tvTipCamera.setText("请保持手机竖直");
                } else {
                    tvTipCamera.setText(null);
                }
            }
        });
    }

    private void doBlurDetect(final LeanResult leanResult) {
        if (leanResult == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A score below 0.5 shows the blur tip and passes true to setCanFocus; a score of
                // 0.5 or more clears the tip.
                final float blurScore = leanResult.getBlurScore();
                boolean visible = blurScore < DETECT_BLUR_MIN;
                model.setCanFocus(visible);
                if (visible) {
                    tvTipBlur.setText("图片模糊，请点击屏幕聚焦");
                } else {
                    tvTipBlur.setText(null);
                }
            }
        });
    }

    private void yuv2Bmp(final byte[] data, final Camera camera) {
        // An NV21 buffer holds a full-size Y plane followed by an interleaved VU plane of half
        // that size, so it is read as one channel with height × 1.5 rows. Example: a 1280x960
        // preview fills a 1440-row by 1280-column Mat, which becomes 960 rows of RGBA after
        // conversion.
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        if (rotation != 270) {
            Core.rotate(mat, mat, CameraUtil.getCvRotation(rotation));
        }

        // The bitmap takes the size of the rotated Mat; RGB_565 drops the alpha channel.
        bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mat, bmp);
        mat.release();
    }

    /**
     * 设置图片。
     */
    public void setImageView(final Bitmap bmp) {
        // Posted to the UI thread because it is called from the preview callback; a null bitmap
        // clears the thumbnail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    ivImage.setImageBitmap(bmp);
                } else {
                    ivImage.setImageBitmap(null);
                }
            }
        });
    }

    private Mat yuv2bgrAndBmp(final byte[] data, final Camera camera) {
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        if (rotation != 270) {
            Core.rotate(mat, mat, CameraUtil.getCvRotation(rotation));
        }

        Mat matBgr = new Mat();
        // The frame is converted from RGBA to BGR for stitching, then scaled so that its row count
        // becomes 720. Example: a rotated frame of 1280 rows by 960 columns scales by 720/1280 =
        // 0.5625 to 720 rows by 540 columns.
        Imgproc.cvtColor(mat, matBgr, Imgproc.COLOR_RGBA2BGR);
        Mat matScaled = resizeMat(matBgr, DETECT_SCALE, matBgr.rows());

        // bmp is built from the full-size RGBA Mat, not from the scaled one.
        bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mat, bmp);

        mat.release();
        matBgr.release();
        // The caller owns the returned Mat and must release it.
        return matScaled;
    }


    private Mat yuv2bgr(final byte[] data) {
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2BGR_NV21, 4);
        // The divisor is chosen before rotating so the result is 720 rows tall afterwards.
        // Example: a 960-row by 1280-column frame that will be rotated uses 1280 and gives 540 by
        // 720, which becomes 720 by 540 if the rotation swaps the sides; at 270 it uses 960 and
        // gives 720 by 960.
        Mat matBgr = resizeMat(mat, DETECT_SCALE, rotation == 270 ? mat.rows() : mat.cols());

        if (rotation != 270) {
            Core.rotate(matBgr, matBgr, CameraUtil.getCvRotation(rotation));
        }

        mat.release();
        return matBgr;
    }

    /**
     * 通过调用opencv的resize函数将位图进行缩放
     */
    private Mat resizeMat(Mat src, float set, int width) {

        // The same ratio applies to both sides, so the aspect is kept and the side passed as width
        // becomes set. Example: with set 720 and width 960 the ratio is 0.75, so 960 by 1280
        // becomes 720 by 960.
        float ratio = set / width;

        Mat mat = new Mat();
        Imgproc.resize(src, mat, new Size(src.cols() * ratio, src.rows() * ratio));
        return mat;
    }

    private Mat yuv2gray(final byte[] data) {
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        // COLOR_YUV2GRAY_420 keeps only the Y plane, so the Mat shrinks to the preview height; the
        // caller releases the returned Mat.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2GRAY_420, 4);
        if (rotation != 270) {
            Core.rotate(mat, mat, CameraUtil.getCvRotation(rotation));
        }

        return mat;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IMAGE_BROWSE_RESULT_CODE carries the list edited in the image browser. A non-empty list
        // replaces the current one and shows its last image. An empty list clears everything.
        if (resultCode == ImageBrowseActivity.IMAGE_BROWSE_RESULT_CODE && data != null) {
            try {
                ArrayList<String> imageList = data.getStringArrayListExtra("image.browse.list");
                if (imageList != null && !imageList.isEmpty()) {
                    // The last image is loaded for the thumbnail before the list is replaced.
                    Bitmap fileBitmap = FileUtil.file2Bitmap(MixCameraActivity.this, imageList.get(imageList.size() - 1));
                    if (currentCameraType == CAMERA_TYPE_SPLICE) {
                        // In splice mode, if the browser changed the last photo, the stitcher is
                        // reset with the new last image as its first frame, scaled to 720 rows
                        // like captured frames.
                        if (!imageList.get(imageList.size() - 1).equals(this.imageList.get(this.imageList.size() - 1))) {
                            Mat source = Imgcodecs.imread(imageList.get(imageList.size() - 1), Imgcodecs.IMREAD_UNCHANGED);
                            Mat scaleRgb = resizeMat(source, DETECT_SCALE, source.rows());
                            StitchHelper.getInstant().init(scaleRgb, true, edge_rate, size_rate, area_rate);
                            source.release();
                        }
                    }

                    // The field list is cleared and refilled rather than reassigned, and the count
                    // shows the new size.
                    this.imageList.clear();
                    this.imageList.addAll(imageList);
                    tvImageCount.setText(String.valueOf(this.imageList.size()));
                    tvTip.setVisibility(View.VISIBLE);
                    setBitmap(fileBitmap);
                    setImageView(bmp);
                } else {
                    this.imageList.clear();
                    tvImageCount.setVisibility(View.GONE);
                    tvTip.setVisibility(View.GONE);
                    setBitmap(null);
                    setImageView(null);
                }
            } catch (Exception e) {
                // Any failure here, including reading the image files, is only logged.
                LogUtils.e(e.getMessage());
            }

        }
    }
}
