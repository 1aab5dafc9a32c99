/*
 * A CameraX capture screen that shows a live preview, takes photos into a caller-chosen directory
 * and lets the user review, delete, confirm or abandon the shots. Intent extras choose the file
 * name, directory, mode and watermark options. `CameraXVmFactory` then builds the
 * `CameraXVMInterface` that owns the photo workflow, and it calls back through
 * `CameraXViewInterface` (`initCamera`, `modeSwitch`, `updateImgPreview`, `updateAlbum`,
 * `exitCamera`, dialogs and toasts). The activity holds the `Preview`/`ImageCapture` use cases and
 * rebinds them on every lens switch. An orientation listener keeps `configRotation` and the button
 * rotation animations in step with how the phone is held. When watermark preview is enabled, an
 * overlay shows text, a clock refreshed every minute and a location from `QuaroraLBSService`, and
 * that overlay's text is copied into a `WaterMarkBean` for each saved photo.
 */
package com.ixrenix.apaas.photolib.camerax

import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.common.util.concurrent.ListenableFuture
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.photolib.util.WaterMarkDateFormatUtil
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as its own `Executor` for CameraX callbacks, so capture callbacks run on whatever thread
 * CameraX invokes them from, and every UI change inside them goes through `runOnUiThread`.
 */
class CameraActivity : AppCompatActivity(), LifecycleOwner, CameraXViewInterface, Executor {

    companion object {
        private const val TAG = "CameraActivity"
        /**
         * Written into the address line when the user taps the watermark to retry location, and
         * stays there until a location callback replaces it.
         */
        private const val DefaultFailed = "地址获取中，请稍后......"
    }

    private val rootLayout by lazy {
        findViewById<ConstraintLayout>(R.id.camera_root)
    }

    private lateinit var bigRv: androidx.recyclerview.widget.RecyclerView
    private lateinit var smallRv: androidx.recyclerview.widget.RecyclerView

    private lateinit var bigAdapter: PhotoBigAdapter
    private lateinit var smallAdapter: PhotoSmallAdapter

    /**
     * Created in `initController` from the intent's mode, so any click handler that reaches it
     * before `onCreate` finishes would hit an uninitialised lateinit.
     */
    private lateinit var xvm: CameraXVMInterface

    private var shade: FrameLayout? = null

    private var waterMarkLayout: View? = null
    private var pageUserText : TextView? =null
    internal var timeText : TextView? =null
    private var dateText : TextView? =null
    private var addressMark: ImageView? = null
    private var addressText : TextView? =null
    private var selectNumText: TextView? = null

    /**
     * Last location accepted from a live fix or from the cache; its address takes precedence over
     * the overlay text in `buildWaterMarkBean`.
     */
    private var locationValue: LocationValue? = null
    /**
     * Default used when the intent carries no "watermark" parcelable.
     */
    private var waterMarkOption = CameraXWaterMarkOption(false, null, null, null, false, false, false, false, 255, null)

    /* 相机关键实例 */
    internal var camera: Camera? = null
    internal var viewFinder: PreviewView? = null
    internal var imgCapture: ImageCapture? = null
    internal var preview: Preview? = null

    /* 当前支持的闪光灯模式,由顺序决定,若改动ui或动画时需要考虑 */
    private var flashMode = 0
    /**
     * Indexed by `flashMode`; the order here must match the cases in `getMode` (0 auto, 1 on, 2
     * off), since the icon and the CameraX mode are chosen from the same index.
     */
    private val flashIconArray: Array<Int> = arrayOf(
            R.drawable.ic_flash_auto,
            R.drawable.ic_flash_on,
            R.drawable.ic_flash_off
    )

    /* 拍照的结果预览列表 */
    private val tempFileList: MutableList<ImageUri> = ArrayList()

    //成员变量 拍照传递当前旋转角度
    internal var configRotation = Surface.ROTATION_0
    /**
     * Set from the intent's "mode" extra, which defaults to 0; 0 hides the multi-shot controls in
     * `modeSwitch` and skips the button re-enabling after a save.
     */
    private var mode: Int? = null

    /**
     * One random name per activity instance; the warm-up shot in `takeInitPhoto` writes to it and
     * `takePhoto` hands the same name to `xvm.handlePicture`.
     */
    private val previewName = "initPreview" + UUID.randomUUID().toString() + ".jpg"

    /* 当前手机朝向 */
    internal var direction = Degree.UP
    /**
     * The `degree` values double as the rotation angles for the button and watermark animations in
     * `rotationAction`.
     */
    enum class Degree(val degree: Float) {
        UP(0.0f), DOWN(180.0f), RIGHT(90.0f), LEFT(270.0f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* 沉浸式全屏 */
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_camera_x)
        // Created before the camera starts because `startCamera` calls `start()` on it and
        // `motionRunnable` polls it.
        sensorController = SensorController(this)

        // 初始化预览ui
        initAlbumPreview()
        // 初始化Intent
        initController(intent)

        // Uses narrow ±9° windows around each quarter turn, plus ±10° around 0, and keeps the
        // previous direction in between. For example, 355 gives UP, 95 gives RIGHT, and 45 leaves
        // the current direction unchanged, so the UI does not flicker while the phone is tilted
        // halfway.
        listner = object : OrientationEventListener(this) {
            override fun onOrientationChanged(angle: Int) {
                // Reported when the device lies flat. It is ignored so the last direction stays in
                // force.
                if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return
                }
                val t = if (angle > 350 || angle < 10) {
                    Degree.UP
                }else if (angle in 81..99) {
                    Degree.RIGHT
                }else if (angle in 171..189) {
                    Degree.DOWN
                }else if (angle in 261..279) {
                    Degree.LEFT
                }else {
                    direction
                }

                // Only a real change triggers `rotationAction`, which needs the old value to pick
                // the animation's start angle.
                if (direction != t) {
                    val tmp = direction
                    direction = t
                    rotationAction(tmp, direction)
                }
            }
        }
        listner?.enable()


        // Shows the counter when photos are already in the list by the time setup has run.
        if (tempFileList.size > 0) {
            selectNumText?.text = "已拍摄" + tempFileList.size + "张照片"
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops every source of later callbacks (minute timer, orientation listener, sensor,
        // motion polling) and drops the camera use case references.
        timer?.cancel()
        listner?.disable()
        camera = null
        imgCapture = null
        preview = null
        viewFinder = null
        sensorController?.stop()
        handler.removeCallbacks(motionRunnable)

        // Clears the two static listeners on `QuaroraPhotoService`.
        QuaroraPhotoService.onCameraListener = null
        QuaroraPhotoService.onCameraConsecutiveListener = null
    }

    /**
     * Reads the extras the caller supplies, then builds the view model for the chosen mode and
     * passes it the whole intent.
     */
    private fun initController(intent: Intent?) {
        filename = intent?.getStringExtra("filename")
        filedir = intent?.getStringExtra("filedir")
        // The elvis covers a null intent, so `mode` is non-null from here on and the `!!` on the
        // next use holds.
        mode = intent?.getIntExtra("mode", 0) ?: 0
        val parcelable = intent?.getParcelableExtra<CameraXWaterMarkOption>("watermark")
        if (parcelable != null) {
            waterMarkOption = parcelable
        }
        xvm = CameraXVmFactory.getCameraXVM(mode!!, this)
        xvm.initVM(intent)
    }

    /**
     * Mode 0 hides confirm/cancel, the thumbnail strip and the counter. Any other mode shows them
     * and inflates the watermark overlay, but the overlay's text views are wired only when
     * `waterMarkOption.preview` is set; otherwise those fields stay null.
     */
    override fun modeSwitch(mode: Int) {
        if (mode == 0) {
            findViewById<ImageButton>(R.id.confirm_btn).visibility = View.GONE
            findViewById<ImageButton>(R.id.cancel_btn).visibility = View.GONE
            smallRv.visibility = View.GONE
            selectNumText?.visibility = View.GONE
        }else {
            findViewById<ImageButton>(R.id.confirm_btn).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.cancel_btn).visibility = View.VISIBLE
            smallRv.visibility = View.VISIBLE
            selectNumText?.visibility = View.VISIBLE
            // Inflated against the root only for its layout params (`attachToRoot` false); it is
            // added to the root further down, and only in the preview branch.
            waterMarkLayout = LayoutInflater.from(this)
                .inflate(
                    R.layout.layout_watermark_camerax,
                    findViewById(R.id.camera_root),
                    false
                )
            if (waterMarkOption.preview) {
                pageUserText = waterMarkLayout?.findViewById(R.id.capture_page_name)
                timeText = waterMarkLayout?.findViewById(R.id.capture_time)
                dateText = waterMarkLayout?.findViewById(R.id.capture_date)
                addressMark = waterMarkLayout?.findViewById(R.id.capture_address_mark)
                addressText = waterMarkLayout?.findViewById(R.id.capture_address_text)
                val typeface =
                    Typeface.createFromAsset(ApplicationContext.context.assets, "fonts/OpenSans-Regular.ttf")
                pageUserText?.typeface = typeface
                timeText?.typeface = typeface
                dateText?.typeface = typeface
                addressText?.typeface = typeface
                //设置位置
                val layoutParams = ConstraintLayout.LayoutParams(
                    DisplayUtil.dp2px(260f),
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                // Width is fixed at 260dp with a 30dp left margin. "top" sits 100dp below the top,
                // "center" is vertically centred, and any other value, including null, sits 50dp
                // above the capture button.
                when (waterMarkOption.position) {
                    "top" -> {
                        layoutParams.leftToLeft = R.id.camera_root
                        layoutParams.leftMargin = DisplayUtil.dp2px(30f)
                        layoutParams.topToTop = R.id.camera_root
                        layoutParams.topMargin = DisplayUtil.dp2px(100f)
                    }
                    "center" -> {
                        layoutParams.leftToLeft = R.id.camera_root
                        layoutParams.leftMargin = DisplayUtil.dp2px(30f)
                        layoutParams.topToTop = R.id.camera_root
                        layoutParams.bottomToBottom = R.id.camera_root
                    }
                    else -> {
                        layoutParams.leftToLeft = R.id.camera_root
                        layoutParams.leftMargin = DisplayUtil.dp2px(30f)
                        layoutParams.bottomToTop = R.id.capture_btn
                        layoutParams.bottomMargin = DisplayUtil.dp2px(50f)
                    }
                }
                rootLayout.addView(waterMarkLayout, layoutParams)
                pageUserText?.text = waterMarkOption.basicText
                // `formatDate` fills both time and date from the service clock once; the timer
                // then rewrites only the time line every minute.
                if (waterMarkOption.hasTimer) {
                    formatDate()
                    try {
                        reFreshTime()
                    }catch (error: OutOfMemoryError) {
                        error.printStackTrace()
                    }
                }
                if (waterMarkOption.needLbsInfo) {
                    // With forced location the capture button stays unclickable until a location
                    // callback enables it in `startLocation`.
                    if (waterMarkOption.forceLbs) {
                        findViewById<ImageButton>(R.id.capture_btn).isClickable = false
                    }
                    // When the watermark is attached, the address icon is hidden; the address text
                    // is shown either way.
                    if (waterMarkOption.waterMarkAttach) {
                        addressMark?.visibility = View.GONE
                    }else {
                        addressMark?.visibility = View.VISIBLE
                    }
                    addressText?.visibility = View.VISIBLE
                    startLocation()
                }
                // Tapping the overlay re-runs location, but only while `isWaterMarkClickAble`
                // holds; with `forceLbs` it becomes false after the first capture, so the stamped
                // location cannot change afterwards.
                waterMarkLayout?.setOnSafeClickListener {
                    if (isWaterMarkClickAble) {
                        addressText?.text = DefaultFailed
                        startLocation()
                    }
                }
            }
        }

    }

    /**
     * Called after layout from `initCamera` and again on each lens switch. The screen metrics are
     * only logged.
     */
    private fun startCamera() {
        val dm = DisplayMetrics()
        viewFinder?.display?.getRealMetrics(dm)
        Log.d(TAG, "Screen metrics: ${dm.widthPixels} x ${dm.heightPixels}")
        val cameraProviderFuture: ListenableFuture<*> = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor once the provider future completes, so use case
        // creation and binding happen on the UI thread.
        cameraProviderFuture.addListener(Runnable {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
            // Fresh use cases are built on every call: the preview from the current window size
            // and the capture with the current `configRotation`, so a rebind after a lens switch
            // keeps the phone's present orientation.
            setPreviewConfig()
            setCaptureConfig(configRotation)

            // Select camera by lensFacing
            val cameraSelector =
                CameraSelector.Builder().requireLensFacing(lensFacing).build()
            // `unbindAll` must come before binding, otherwise switching lenses would try to bind a
            // second set of use cases to the same lifecycle. The surface provider is attached only
            // after binding succeeds.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()
                // Bind use cases to camera
                camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imgCapture
                )
                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(viewFinder?.getSurfaceProvider())
                Log.d(TAG,"enablePreview when start")

                //start detect screen move
                sensorController?.start()
                // Starts the motion check 300 ms after the camera is bound; `motionRunnable` then
                // reschedules itself every 2 s until the sensor reports movement.
                handler.postDelayed(motionRunnable, 300)

                // Runs a warm-up capture right after binding; a binding failure skips it and
                // leaves only the log.
                takeInitPhoto()
            } catch (exc: Exception) {
                exc.printStackTraceAndLog()
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * 预览分辨率取窗口大小
     * */
    internal fun setPreviewConfig() {
        // The target resolution equals the decor view in pixels, for example 1080×2340. This is
        // why `startCamera` runs from `viewFinder.post`: before layout these sizes would be 0.
        val previewConfig = Preview.Builder()
        previewConfig.setTargetResolution(Size(window.decorView.width, window.decorView.height))
        preview = previewConfig.build()
    }

    /**
     * 拍照
     */
    internal fun setCaptureConfig(rotation: Int) {
        // Capture uses 16:9 at maximum quality and starts with auto flash. The rotation comes from
        // the orientation tracking, and `rotationAction` updates it later through
        // `setTargetRotation` without a rebind.
        val imgCapConfig = ImageCapture.Builder()
        /* 宽高比16:9 */
        imgCapConfig.setTargetAspectRatio(AspectRatio.RATIO_16_9)
        imgCapConfig.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
        imgCapConfig.setFlashMode(ImageCapture.FLASH_MODE_AUTO)
        imgCapConfig.setTargetRotation(rotation)
        imgCapture = imgCapConfig.build()
    }

    /**
     * Takes one throwaway photo into the temp folder under the fixed `previewName`. The capture
     * button stays hidden until CameraX reports either success or an error, so the user cannot
     * start a real shot while this one is in flight.
     */
    internal fun takeInitPhoto() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Hidden before the null check, so if `imgCapture` is null the launch returns with
                // the button still hidden.
                findViewById<ImageButton>(R.id.capture_btn).visibility = View.GONE
                val cameraImgCap = imgCapture ?: return@launch
                cameraImgCap.setCropAspectRatio(surface2Rational())
                // The temp folder is `PathConstant.AppPath + "/tempCameraFiles"`; only the preview
                // name inside it is reused per activity.
                val photffile = FileUtil.createFile(PathConstant.AppPath+"/tempCameraFiles", previewName)
                // Create output options object which contains file + metadata
                val outputOptions = ImageCapture.OutputFileOptions.Builder(photffile)
                    .build()
                // Setup image capture listener which is triggered after photo has
                // been taken
                cameraImgCap.takePicture(
                    outputOptions, this@CameraActivity, object :
                        ImageCapture.OnImageSavedCallback {
                        // Both outcomes only restore the button; the warm-up result itself is not
                        // inspected.
                        override fun onError(exc: ImageCaptureException) {
                            runOnUiThread { findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE }
                        }
                        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                            runOnUiThread { findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE }
                        }
                    }
                )
            } catch (e: Exception) {
                val toast = Toast.makeText(this@CameraActivity, "", Toast.LENGTH_SHORT)
                toast.setText("请退出相机再重试")
                toast.show()
            }

        }
    }

    /**
     * 拍照
     */
    private fun takePhoto(btn: View) {
        // Disabling the buttons is done by the capture click handler; this method re-enables them
        // on error, or after a save in non-zero modes.
        try {
            val cameraImgCap = imgCapture ?: return
            cameraImgCap.setCropAspectRatio(surface2Rational())
            // Without a "filename" extra, each shot gets a random UUID name. With one, every shot
            // in the session uses that same name inside `filedir`.
            val localFileName = filename ?: UUID.randomUUID().toString() + ".jpg"
            val localFile = FileUtil.createFile(filedir, localFileName)
            // Create output options object which contains file + metadata
            val outputOptions = ImageCapture.OutputFileOptions.Builder(localFile)
                .build()
            // Setup image capture listener which is triggered after photo has
            // been taken
            //增加加载dialog
            val cameraActivityWeakReference = WeakReference<Context>(this)
            // The progress dialog is tied to the activity lifecycle and reached only through weak
            // references, so the CameraX callback holds no strong reference to it.
            val dialog = LifecycleProgressDialog(cameraActivityWeakReference.get())
            val dialogWeakReference = WeakReference<LifecycleProgressDialog>(dialog) //装入弱引用
            dialog.setMessage(translate("请稍候..."))
            dialog.setTitle(translate("提示"))
            dialog.setCanceledOnTouchOutside(false)
            // Shown before `takePicture` and dismissed in the callbacks on the UI thread.
            showDialog(dialogWeakReference, cameraActivityWeakReference, true)
            cameraImgCap.takePicture(
                    outputOptions, this, object :
                    ImageCapture.OnImageSavedCallback {
                // On failure the partial file is removed, and the user is sent through a dialog
                // whose confirm button runs `xvm.confirmPics()`, restores the buttons and finishes
                // the activity.
                override fun onError(exc: ImageCaptureException) {
                    runOnUiThread {
                        showDialog(dialogWeakReference, cameraActivityWeakReference, false)
                        // CameraX may already have created the output file before failing;
                        // deleting it keeps a broken file out of `filedir`.
                        if (localFile.exists()) {
                            localFile.delete()
                        }
                        try {
                            // The exception is thrown and caught at once only so
                            // `printStackTraceAndLog` records it with the CameraX message.
                            throw Exception("拍照异常:" + exc.message)
                        } catch (e: Exception) {
                            e.printStackTraceAndLog()
                            MaterialDialog.Builder(this@CameraActivity)
                                .title(translate("系统信息"))
                                .positiveText(R.string.delete_pic_confirm)
                                .content(translate("系统错误，请重新拍照。"))
                                .canceledOnTouchOutside(false)
                                .onPositive { dialog: MaterialDialog, which: DialogAction ->
                                    xvm.confirmPics()
                                    btn.isClickable = true
                                    findViewById<ImageButton>(R.id.cancel_btn).isClickable = true
                                    findViewById<ImageButton>(R.id.confirm_btn).isClickable = true
                                    if (!this@CameraActivity.isFinishing || !this@CameraActivity.isDestroyed) {
                                        dialog.dismiss()
                                    }
                                    finish()
                                }
                                .build()
                                .let {
                                    if (!this@CameraActivity.isFinishing || !this@CameraActivity.isDestroyed) {
                                        it.show()
                                    }
                                }
                        }
                    }
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        // In non-zero modes the dialog is closed and the buttons are re-enabled
                        // here, so the user can keep shooting. In mode 0 only `handlePicture`
                        // runs, leaving the dialog and the disabled buttons as they are.
                        if (mode == null || mode != 0) {
                            showDialog(dialogWeakReference, cameraActivityWeakReference, false)
                            btn.isClickable = true
                            val waterMarkBean = buildWaterMarkBean()
                            xvm.handlePicture(filedir, localFileName, previewName, waterMarkBean)
                            findViewById<ImageButton>(R.id.cancel_btn).isClickable = true
                            findViewById<ImageButton>(R.id.confirm_btn).isClickable = true
                        }else {
                            // The watermark text is captured at save time, so the clock and
                            // address shown at that moment go with the photo.
                            val waterMarkBean = buildWaterMarkBean()
                            xvm.handlePicture(filedir, localFileName, previewName, waterMarkBean)
                        }
                    }

                }
            }
            )
        } catch (e: Exception) {
            val toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
            toast.setText("请退出相机再重试")
            toast.show()
        }
    }

    /**
     * Reads the overlay's current text. When a view was never wired (mode 0 or preview off),
     * `?.text.toString()` turns the null into the string "null", while the address falls back to
     * an empty string. A known location address replaces the displayed address, which may be a
     * placeholder or an error reason.
     */
    private fun buildWaterMarkBean(): WaterMarkBean {
        var pageUserName = pageUserText?.text.toString()
        var time = timeText?.text.toString()
        var date = dateText?.text.toString()
        var address = addressText?.text ?: ""
        locationValue?.address?.let {
            address = it
        }
        return WaterMarkBean(waterMarkOption.waterMarkAttach,pageUserName,time, date, address.toString())
    }

    /*
    * Executor接口需要实现的方法,由程序外部管理线程,Executor拿来直接执行.
    */

    override fun execute(command: Runnable) {
        // Runs the command on the calling thread, so CameraX callbacks given `this` as executor
        // run on CameraX's own thread rather than the main thread.
        command.run()
    }

    /* 点击确认后的操作 push 图片给ViewModel处理*/
    private fun initAlbumPreview() {
        /* 确认页面表示选择完毕*/
        findViewById<ImageButton>(R.id.confirm_btn).setOnSafeClickListener {
            // Confirm hands the finished set to the view model. Cancel asks first and, on confirm,
            // lets the view model delete the shots and exit.
            xvm.confirmPics()
        }
        findViewById<ImageButton>(R.id.cancel_btn).setOnSafeClickListener {
            // 取消后删除
            val tipDialog = MaterialDialog.Builder(this)
                    .title(R.string.exit_take_pic_title)
                    .negativeText(R.string.exit_take_pic_cancel)
                    .positiveText(R.string.exit_take_pic_confirm)
                    .content(R.string.exit_take_pic_content)
                    .canceledOnTouchOutside(false)
                    .onPositive { _, _ -> xvm.deletePicsAndExit() }
                    .build()
            tipDialog.show()
        }
    }

    /*退出拍照界面*/
    override fun exitCamera() {
        // Invoked by the view model when the workflow ends.
        finish()
    }

    /**
     * Wires the views that the camera and review lists need, then starts the camera only after the
     * preview view has been laid out.
     */
    override fun initCamera() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        supportActionBar?.hide()

        viewFinder = findViewById(R.id.view_finder)
        shade = findViewById(R.id.shade)
        bigRv = findViewById(R.id.big_recycle_view)
        smallRv = findViewById(R.id.small_recycle_view)
        selectNumText = findViewById(R.id.capture_select_num)
        /* 设置bigRv高度 */
        val bigRvParams = bigRv.layoutParams
        // The full-size review list takes three quarters of the screen height, for example 2400 px
        // gives 1800 px.
        val screenH = PhotoUtils.getScreenHeight(this)
        bigRvParams.height = screenH * 3 / 4

        bigRv.setItemViewCacheSize(-1)
        bigRv.layoutManager = CameraLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        smallRv.layoutManager = CameraLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        // Both adapters share `tempFileList`, so adding or removing items in that list followed by
        // `notifyDataSetChanged` is how the views are updated.
        val waterMarkBean = buildWaterMarkBean()
        bigAdapter = PhotoBigAdapter(this@CameraActivity, tempFileList,waterMarkBean,waterMarkOption)
        smallAdapter = PhotoSmallAdapter(this@CameraActivity, tempFileList)

        bigRv.adapter = bigAdapter
        smallRv.adapter = smallAdapter

        setClickListener()
        // Wait for the views to be properly laid out
        viewFinder?.post {
                // Posting delays `startCamera` until after layout, when the window size used by
                // `setPreviewConfig` is known.
                startCamera()
        }
    }

    internal var lensFacing = CameraSelector.LENS_FACING_BACK
    private var filename: String? = null
    private var filedir: String? = null
    private var listner: OrientationEventListener? = null

    private fun setClickListener() {
        /*翻转*/
        findViewById<ImageButton>(R.id.switch_btn).setOnSafeClickListener {
            // Flipping the lens requires a full rebind, so `startCamera` runs again with new use
            // cases.
            lensFacing =
                if (CameraSelector.LENS_FACING_FRONT == lensFacing) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
            try {
                startCamera()
            } catch (exc: Exception) {
                exc.printStackTraceAndLog()
            }
        }
        /*闪光灯*/
        findViewById<ImageButton>(R.id.flash_btn).setOnSafeClickListener {
            // Cycles 0 → 1 → 2 → 0, that is auto → on → off → auto, updating the icon and the live
            // capture use case from the same index.
            flashMode = (flashMode + 1) % 3
            it.findViewById<ImageButton>(R.id.flash_btn).setImageResource(flashIconArray[flashMode])
            if (imgCapture != null) {
                imgCapture!!.setFlashMode(getMode(flashMode))
            }
        }
        /*拍照*/
        findViewById<ImageButton>(R.id.capture_btn).setOnSafeClickListener {
            // All three buttons are disabled first to block a second capture or an exit while a
            // save is pending; a refused permission check restores them at once.
            it.isClickable = false
            findViewById<ImageButton>(R.id.cancel_btn).isClickable = false
            findViewById<ImageButton>(R.id.confirm_btn).isClickable = false
            if (!xvm.checkShotCounterPermission()) {
                it.isClickable = true
                findViewById<ImageButton>(R.id.cancel_btn).isClickable = true
                findViewById<ImageButton>(R.id.confirm_btn).isClickable = true
                return@setOnSafeClickListener
            } else {
                takePhoto(it)
                // With forced location, the first capture locks the watermark tap, so later
                // retries cannot change the location.
                if (waterMarkOption.forceLbs) {
                    isWaterMarkClickAble = false
                }
            }
        }
        /* Adapter点击事件*/
        bigAdapter.setOnItemDelClickListener(object : PhotoBigAdapter.OnItemDelClickListener {
            override fun onItemDelete(view: View, position: Int) {
                showMaterialDialog(position)
            }
        })

        smallAdapter.setOnItemClickListener(object : PhotoSmallAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Opening a thumbnail switches to the large review list and hides the watermark
                // and the camera controls; tapping the preview view restores them.
                showBigRecycleView(position)
                waterMarkLayout?.clearAnimation()
                waterMarkLayout?.invalidate()
                waterMarkLayout?.visibility = View.GONE
                findViewById<ImageButton>(R.id.flash_btn).visibility = View.GONE
                findViewById<ImageButton>(R.id.switch_btn).visibility = View.GONE
                findViewById<ImageButton>(R.id.capture_btn).visibility = View.GONE
            }
        })

        smallAdapter.setOnItemDelClickListener(object : PhotoSmallAdapter.OnItemDelClickListener {
            override fun onItemDelete(view: View, position: Int) {
                showMaterialDialog(position)
            }
        })

        // Tapping the preview leaves review mode if it is showing, then brings back the overlay
        // and controls. A rotation animation saved while the overlay was hidden is replayed so the
        // overlay matches the current orientation.
        viewFinder?.setOnSafeClickListener {
            if (bigRv.visibility == View.VISIBLE) {
                // 恢复相机功能按钮
                bigRv.visibility = View.GONE
                smallRv.visibility = View.VISIBLE
                shade?.visibility = View.GONE
            }
            // 水印浮标显示
            waterMarkLayout?.visibility = View.VISIBLE
            backupAnim?.apply {
                waterMarkLayout?.startAnimation(this)
            }
            findViewById<ImageButton>(R.id.flash_btn).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.switch_btn).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE
        }
    }

    /**
     * Uses a 300 ms animator from 0 to 500 as a timer: the frame with value 0 switches to the
     * large list, and the final frame with value 500 scrolls to the tapped item after the list is
     * visible.
     */
    private fun showBigRecycleView(position: Int) {
        // 大图展示动画
        val anim = ValueAnimator.ofInt(0, 500)
        anim?.duration = 300
        anim?.addUpdateListener  { animation ->
            val value = animation.animatedValue as? Int ?: 0
            if (value == 0) {
                bigAdapter.notifyDataSetChanged()
                bigRv.visibility = View.VISIBLE
                smallRv.visibility = View.GONE
                shade?.visibility = View.VISIBLE
            }
            if (value == 500) {
                bigRv.smoothScrollToPosition(position)
            }
        }
        anim?.start()
    }

    /**
     * Deletes after confirmation. The local list is guarded against an out-of-range position, but
     * `xvm.deletePic` always receives the position.
     */
    private fun showMaterialDialog(position: Int) {
        MaterialDialog.Builder(this)
                .title(R.string.delete_pic_title)
                .negativeText(R.string.delete_pic_cancel)
                .positiveText(R.string.delete_pic_confirm)
                .content(R.string.delete_pic_content)
                .canceledOnTouchOutside(false)
                .onPositive { _, _ ->
                    // 缓存相册同步删除
                    if (tempFileList.size > position) {
                        tempFileList.removeAt(position)
                    }
                    xvm.deletePic(position)
                    bigAdapter.notifyDataSetChanged()
                    smallAdapter.notifyDataSetChanged()
                    // When the last photo is removed, review mode closes and the camera controls,
                    // overlay animation and tip text return; otherwise the counter shows the new
                    // count.
                    if (tempFileList.size == 0) {
                        shade?.visibility = View.GONE
                        bigRv.visibility = View.GONE
                        smallRv.visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.flash_btn).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.switch_btn).visibility = View.VISIBLE
                        waterMarkLayout?.visibility = View.VISIBLE
                        backupAnim?.apply {
                            waterMarkLayout?.startAnimation(this)
                        }
                        findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE
                        selectNumText?.text = getString(R.string.take_picture_tip)
                    } else {
                        selectNumText?.text = "已拍摄" + tempFileList.size + "张照片"
                    }
                }
                .build()
                .show()
    }

    /** 获取闪光灯状态 */
    private fun getMode(position: Int): Int {
        // Maps the cycling flash index to the CameraX constant; any other value falls back to
        // auto.
        return when (position) {
            0 -> ImageCapture.FLASH_MODE_AUTO
            1 -> ImageCapture.FLASH_MODE_ON
            2 -> ImageCapture.FLASH_MODE_OFF
            else -> ImageCapture.FLASH_MODE_AUTO
        }
    }

    private var timer : Timer ? = null

    /**
     * Formats the service time as "yyyy-MM-dd HH:mm" and splits it at the first space. The date
     * part gets its day of week appended, and the time part keeps the leading space.
     */
    private fun formatDate() {
        val stamp = serviceTime().getTime()
        val formatStamp = WaterMarkDateFormatUtil.parseStamp2Date(stamp,"yyyy-MM-dd HH:mm")
        val time = formatStamp.substring(formatStamp.indexOf(" "), formatStamp.length)
        val date = formatStamp.substring(0, formatStamp.indexOf(" "))
        val dayOfWeek = WaterMarkDateFormatUtil.getDayOfWeek(date)
        if (timeText != null) {
            timeText!!.text = time
            if (waterMarkOption.waterMarkAttach) {
                // The attached watermark uses a smaller 13sp time.
                timeText!!.setTextSize(13.0f)
            }
        }
        dateText?.text = date + " " + dayOfWeek
    }

    /**
     * 每分钟刷新水印时间
     */
    private fun reFreshTime() {
        // Fires immediately and then every 60000 ms on the timer's thread, posting to the UI
        // thread. It uses the device clock with pattern "HH:mm", unlike `formatDate`, and is
        // cancelled in `onDestroy`.
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    val stemp = Date().time
                    val dateTime = WaterMarkDateFormatUtil.parseStamp2Date(stemp,"HH:mm")
                    timeText?.text = dateTime
                }
            }
        }, 0, 60000)
    }

    /* 相机拍照后，更新图片预览列表 */
    override fun updateImgPreview(imageUri: ImageUri?) {
        // Called by the view model after a photo is processed. A null is ignored; otherwise the
        // image is appended, and the large-list watermark bean is refreshed before both lists
        // redraw.
        if (imageUri == null) return
        tempFileList.add(imageUri)
        var waterMarkBean = buildWaterMarkBean()
        bigAdapter.updateWaterMarkBean(waterMarkBean)
        bigAdapter.notifyDataSetChanged()
        smallAdapter.notifyDataSetChanged()
        if (tempFileList.size > 0) {
            selectNumText?.text = "已拍摄" + tempFileList.size + "张照片"
        }
    }

    /**
     * Shows any non-empty message, then replaces the list contents in place, keeping the same list
     * object the adapters hold. A null list leaves the current photos untouched, and no adapter is
     * notified here.
     */
    override fun updateAlbum(cachedPics: List<ImageUri>?, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg!!)
        }
        if (cachedPics == null) return
        tempFileList.clear()
        tempFileList.addAll(cachedPics)
    }

    override fun showToast(msg: String) {
        val toast = Toast.makeText(this@CameraActivity, "", Toast.LENGTH_SHORT)
        toast.setText(msg)
        toast.show()
    }

    /* 正在处理 */
    private var progressDialog: MaterialDialog? = null
    /**
     * Each call builds a new dialog and overwrites the field, so `closeDialog` dismisses only the
     * most recent one. Both methods do nothing once the activity is finishing or destroyed.
     */
    override fun showDialog() {
        if (isDestroy(this)) return
        synchronized(this) {
            progressDialog = MaterialDialog.Builder(this)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .content("正在处理照片,请稍候")
                .build()
            progressDialog?.show()
        }
    }

    override fun closeDialog() {
        if (isDestroy(this)) return
        synchronized(this) {
            progressDialog?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
        }
    }

    /**
     * The back key never reaches `super.onKeyDown`; it goes to the view model's delete-and-exit
     * path.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
       return if (keyCode == KeyEvent.KEYCODE_BACK){
           /*退出调用*/
           xvm.deletePicsAndExit()
           return false
        }else {
           super.onKeyDown(keyCode, event)
        }
    }

    private var backupAnim : RotateAnimation? = null

    /**
     * Rotates about the view's centre. `fillAfter` keeps the final angle after the animation ends,
     * which is what leaves the buttons turned to the new orientation.
     */
    private fun animRotate(from:Float, to:Float, duration:Long = 500) :RotateAnimation{
       val a : RotateAnimation = RotateAnimation(
           from,
           to,
           RotateAnimation.RELATIVE_TO_SELF, 0.5f,
           RotateAnimation.RELATIVE_TO_SELF, 0.5f
       )
        a.duration = duration
        a.fillAfter = true
        a.interpolator = LinearInterpolator()
        a.repeatMode = Animation.RESTART
        return a
    }

    /**
     * Updates the capture rotation without a rebind and turns the four buttons, and the watermark
     * if visible, from the old angle to the new one.
     */
    internal fun rotationAction(preValue: Degree, surValue: Degree) {
        var preVal = preValue.degree
        var surVal = surValue.degree
        // `configRotation` holds `Surface.ROTATION_*` values. Phone RIGHT (sensor 90°) maps to
        // ROTATION_270 and LEFT (270°) maps to ROTATION_90, because the display rotation runs
        // opposite to the sensor angle. The sign flips choose the animation's start and end
        // angles. For example, UP→RIGHT animates 0 → -90 and RIGHT→UP animates -90 → 0.
        when(surValue) {
            Degree.UP -> {
                Log.d("XCamera", "phone set to up")
                preVal = -preValue.degree
                configRotation = Surface.ROTATION_0
            }
            Degree.RIGHT -> {
                Log.d("XCamera", "phone set to right")
                configRotation = Surface.ROTATION_270
                // From UP (0) to RIGHT the animation runs 0 → -90; from DOWN (180) it runs 180 →
                // -90; from LEFT the angles stay positive.
                if (preValue == Degree.UP || preValue == Degree.DOWN) {
                    surVal = -surValue.degree
                }
            }
            Degree.DOWN -> {
                Log.d("XCamera", "phone set to down")
                configRotation = Surface.ROTATION_180
                preVal = -preValue.degree
            }
            Degree.LEFT -> {
                Log.d("XCamera", "phone set to left")
                configRotation = Surface.ROTATION_90
                // From DOWN to LEFT the end angle is -270; from any other direction the end angle
                // is 90, for example UP → LEFT animates 0 → 90.
                if (preValue == Degree.DOWN) {
                    surVal = -Degree.LEFT.degree
                }else {
                    surVal = Degree.RIGHT.degree
                }
            }
        }
        // Changing the target rotation on the bound use case affects the next capture without
        // rebinding, and `surface2Rational` reads the same `configRotation` for the crop.
        imgCapture?.apply {
            setTargetRotation(configRotation)
        }

        findViewById<ImageButton>(R.id.confirm_btn).apply {
            startAnimation(animRotate(preVal, surVal))
        }
        findViewById<ImageButton>(R.id.cancel_btn).apply {
            startAnimation(animRotate(preVal, surVal))
        }
        findViewById<ImageButton>(R.id.flash_btn).apply {
            startAnimation(animRotate(preVal, surVal))
        }
        findViewById<ImageButton>(R.id.switch_btn).apply {
            startAnimation(animRotate(preVal, surVal))
        }
        // A hidden overlay cannot animate visibly, so a short 100 ms version is kept in
        // `backupAnim` and replayed when the overlay is shown again.
        waterMarkLayout?.let {
            if (it.visibility == View.VISIBLE) {
                backupAnim = null
                val anim = animRotate(preVal, surVal)
                it.startAnimation(anim)
            }else {
                backupAnim = animRotate(preVal, surVal,100)
            }
        }
    }

    /**
     * The crop ratio follows the phone's pose so saved photos match the 16:9 capture. Landscape
     * (ROTATION_90 or ROTATION_270) gives 16:9 and portrait gives 9:16.
     */
    private fun surface2Rational(): Rational {
        // Reads the rotation that `rotationAction` last set, so the crop follows the phone's pose
        // at capture time.
        return when (configRotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> Rational(16, 9)
            else -> {
                Rational(9, 16)
            }
        }
    }

    /**
     * Main-looper handler shared by the motion polling; `onDestroy` removes its callback.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /* 使用传感器检测移动的频率 */
    internal var sensorController: SensorController? = null
    //是否移动中
    internal var motionValid: Boolean = false

    //监测移动，未移动时每2秒提示一次
    internal val motionRunnable = object : Runnable {
        override fun run() {
            // If the sensor controller is null, the phone counts as not moved, so the prompt keeps
            // repeating.
            motionValid = sensorController?.isMoved() ?: false
            if (!motionValid) {
                showToast("请转动或移动下相机")
                // Re-posts only while there is no movement; the first positive reading ends the
                // polling.
                handler.postDelayed(this, 2000)
            }
        }
    }

    /**
     * A null activity counts as destroyed. `isDestroyed` is consulted only on API 17 and above,
     * where it exists.
     */
    private fun isDestroy(mActivity: Activity?): Boolean {
        return if (mActivity == null) {
            true
        } else mActivity.isFinishing ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed
    }

    private var isWaterMarkClickAble = true

    //获取定位
    private fun startLocation() {
        val mContext = this

        // Starts one location request. Each outcome decides whether the capture button is
        // clickable, which matters when `forceLbs` disabled it in `modeSwitch`.
        QuaroraLBSService.doLocation(mContext, LbsOption(), object : OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue?) {
                // A live fix always wins and re-enables capture, even when its address is null.
                locationValue = locationInfo
                addressText?.text = locationInfo?.address
                findViewById<ImageButton>(R.id.capture_btn).isClickable = true
            }

            override fun onLocationScan(isScaning: Boolean) {
                Toast.makeText(mContext, translate("正在校准地址，请稍候..."), Toast.LENGTH_SHORT).show()
            }

            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                //定位失败使用lbs缓存
                val cachedValue = QuaroraLBSService.getLocationCache(
                    mContext,
                    LbsOption()
                )
                // When permission is denied the cache is not consulted. Otherwise a cached value
                // is used only when it has no exception text and its coordinates are not both 0.0;
                // for example, latitude 0.0 with longitude 0.0 is rejected.
                if (code != LocErrorDesc.PERMISSSION_DENIED) {
                    if (cachedValue.exception.isNullOrBlank() && (cachedValue.longitude != 0.0 || cachedValue.latitude != 0.0)) {
                        locationValue = cachedValue
                        addressText?.text = cachedValue.address
                        findViewById<ImageButton>(R.id.capture_btn).isClickable = true
                        return
                    }
                }
                // A failure after an earlier success keeps the earlier address. Only with no
                // location at all is the reason shown, and capture is then allowed only when
                // location is not forced.
                if (locationValue == null) {
                    Log.d(TAG, "定位失败，错误码：$reason")
                    addressText?.text = reason
                    findViewById<ImageButton>(R.id.capture_btn).isClickable = !waterMarkOption.forceLbs
                }
            }

            override fun onLocationStart() {}
        })

    }

    /**
     * Progress dialog that registers itself as an observer when its context is a lifecycle owner,
     * so it is dismissed when the activity is destroyed.
     */
    class LifecycleProgressDialog : ProgressDialog, LifecycleObserver {
        constructor(context: Context?) : super(context) {
            if (context is LifecycleOwner) {
                context.lifecycle.addObserver(this)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            dismiss()
        }
    }

    private fun showDialog(
        progressDialogWeakReference: WeakReference<LifecycleProgressDialog>,
        cameraActivityWeakReference: WeakReference<Context>,
        show: Boolean
    ) {
        val dialog = progressDialogWeakReference.get()
        val context = cameraActivityWeakReference.get()
        // Does nothing if either weak reference is already cleared.
        if (dialog == null || context == null) return
        if (context is Activity) {
            // Showing or dismissing a dialog on a finishing or destroyed activity is skipped, and
            // any remaining exception from the window is only printed.
            if (!context.isFinishing && !context.isDestroyed) {
                try {
                    if (show) {
                        dialog.show()
                    } else {
                        dialog.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
