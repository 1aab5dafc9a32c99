/*
 * Records a short video with CameraX and hands the saved file, plus the latest location fix, to
 * ShortVideoPlayActivity. onCreate reads the intent extras, starts continuous location updates and
 * posts startVideo, which binds a fresh Preview and VideoCapture to the chosen lens. The record
 * button's listener then starts and stops recording, and drives a chronometer through a
 * main-looper handler. An orientation listener snaps the device angle to four directions and feeds
 * the capture's target rotation. The isErrOperation flag, set on back, cancel or destroy, tells
 * the save callback to delete the file instead of opening the preview.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.common.util.concurrent.ListenableFuture
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.shortvideo.QuaroraShortVideoService
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue

import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShortVideoActivity : AppCompatActivity(), LifecycleOwner {
  /**
   * Rebuilt by setVideoCaptureConfig on each startVideo call and null until the first
   * camera-provider callback, so startToRecord and stopToRecord do nothing before that.
   */
  private var videoCapture: VideoCapture? = null
  private lateinit var videoBtn: RecordProgressView
  private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

  private lateinit var previewView: PreviewView
  private lateinit var switchBtn: ImageButton
  private lateinit var cancelBtn: ImageButton
  private lateinit var timeView: Chronometer

  /**
   * fileName and fileDir come from intent extras; a null fileName makes each recording use a
   * random UUID name.
   */
  private var fileName: String? = null
  private var fileDir: String? = null
  private var videoFile: File? = null
  /**
   * Set to true once the screen is being left; the save callback then deletes the file instead of
   * opening the preview.
   */
  private var isErrOperation = false
  /**
   * Created in startVideo on the main looper; until then, timer messages sent through handler?.
   * are dropped.
   */
  internal var handler: Handler? = null

  private var preview: Preview? = null
  /**
   * Interval passed to the location service's consecutive mode.
   */
  private var rate = 2000
  private var onLocationResultListener: OnLocationResultListener? = null
  private var locationValue: LocationValue? = null
  private lateinit var listener: OrientationEventListener
  internal var direction = Degree.UP
  /**
   * Surface rotation picked by rotationAction; it is reused when the capture use case is rebuilt
   * after a lens switch.
   */
  private var configRotation = 0
  /**
   * Also caps the record button and picks the capture's maximum resolution.
   */
  private var maxDuration: Int = 15

  companion object {
    val TAG: String = javaClass.simpleName
    private const val TIMER_START = 1
    private const val TIMER_STOP = 2
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_short_video_view)
    initDataAndView()

    listener = object : OrientationEventListener(this) {
      override fun onOrientationChanged(rotation: Int) {
        Log.d(TAG, "rotation degree:  $rotation")

        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
          return
        }

        // Angles within 10 of 0 snap to UP, and angles within 9 of 90, 180 and 270 snap to RIGHT,
        // DOWN and LEFT. For example, 95 gives RIGHT, 5 or 355 give UP, and 130 keeps the current
        // direction.
        val targetAngle: Degree = run {
          if (rotation <= 350 && rotation >= 10) {
            if (rotation in 81..99) {
              Degree.RIGHT
            } else if (rotation in 171..189) {
              Degree.DOWN
            } else if (rotation in 261..279) {
              Degree.LEFT
            } else direction // outside the snap ranges the current direction is kept

          } else {
            Degree.UP
          }
        }

        // Only a real change updates the capture rotation and starts the button animation.
        if (direction != targetAngle) {
          val oldDirection = direction
          direction = targetAngle

          rotationAction(oldDirection, direction)
        }

      }
    }

    listener.enable()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Set before stopping the recording, so a save callback that arrives later deletes the file.
    isErrOperation = true

    if (::listener.isInitialized) {
      listener.disable()
    }

    stopToLocation()
    stopToRecord()

  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    val actionHandled = when (keyCode) {
      // Back finishes the screen, stops any recording, deletes the last file and clears the
      // service's listener; returning false leaves the key unconsumed.
      KeyEvent.KEYCODE_BACK -> {
        exitVideo()
        stopToRecord()
        isErrOperation = true

        checkFileIsExistAndDelete()
        QuaroraShortVideoService.onShortVideoListener = null
        false
      }

      else -> {
        super.onKeyDown(keyCode, event)
      }
    }
    return actionHandled
  }

  private fun setBtnClickListener() {
    switchBtn.setOnSafeClickListener {
      // Toggles between the back and front lens; startVideo then rebinds all use cases to the new
      // lens.
      lensFacing = when (lensFacing) {
        CameraSelector.LENS_FACING_BACK -> CameraSelector.LENS_FACING_FRONT
        CameraSelector.LENS_FACING_FRONT -> CameraSelector.LENS_FACING_BACK
        else -> CameraSelector.LENS_FACING_BACK
      }

      try {
        startVideo()
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }

    cancelBtn.setOnClickListener(object : OnSafeClickListener() {
      override fun onSafeClick(view: View) {
        isErrOperation = true

        exitVideo()

        checkFileIsExistAndDelete()

        QuaroraShortVideoService.onShortVideoListener = null
      }
    })
    // onPause and onFinish do the same thing; location updates stop after the first recording ends
    // and are not restarted by a later recording.
    videoBtn.setRecordStateListener(object : RecordProgressView.OnRecordStateListener {
      override fun onRecording() {
        // The timer start goes through handler, so the chronometer starts on the main thread.
        handler?.sendEmptyMessage(TIMER_START)
        startToRecord()
      }

      override fun onPause() {
        stopToRecord()
        handler?.sendEmptyMessage(TIMER_STOP)
        stopToLocation()
      }

      override fun onFinish() {
        stopToRecord()

        handler?.sendEmptyMessage(TIMER_STOP)

        stopToLocation()
      }

    })

  }

  private fun stopTimer() {
    timeView.stop()
  }

  private fun startTimer() {
    // Resetting base to the current elapsed time makes the chronometer count from zero for each
    // recording.
    timeView.base = SystemClock.elapsedRealtime()
    timeView.format = "%s"
    timeView.visibility = View.VISIBLE
    timeView.start()
  }


  @SuppressLint("RestrictedApi", "UnsafeOptInUsageError")
  private fun startVideo() {
    // The real screen metrics are only logged; the preview size comes from the window's decor view
    // in setPreviewConfig.
    val display = previewView.display
    val metrics = DisplayMetrics()
    display?.getRealMetrics(metrics)

    Log.d(TAG, "Screen metrics: ${metrics.widthPixels} * ${metrics.heightPixels}")

    val processCameraProvider: ListenableFuture<ProcessCameraProvider> =
      ProcessCameraProvider.getInstance(this)

    // Runs on the main executor once the provider future completes, and builds new use cases each
    // time so the current configRotation and maxDuration apply.
    val runnable = Runnable {
      val cameraProvider = processCameraProvider.get()

      setPreviewConfig()
      setVideoCaptureConfig(configRotation)

      val cameraSelector =
        CameraSelector.Builder().requireLensFacing(lensFacing).build()

      try {
        // Unbinding first replaces the previous lens's use cases; binding both together ties them
        // to this activity's lifecycle.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(
          this,
          cameraSelector,
          preview as UseCase,
          videoCapture as UseCase
        )
        // Attach the viewfinder's surface provider to preview use case
        preview?.setSurfaceProvider(previewView.surfaceProvider)


      } catch (exc: Exception) {
        exc.printStackTrace()
        Log.e(TAG, "Use case binding failed", exc)
      }
    }

    ContextCompat.getMainExecutor(this)
      .let { resultExecutor ->
        processCameraProvider.addListener(
          runnable,
          resultExecutor
        )
      }


    //init timer
    handler = object : Handler(Looper.getMainLooper()) {
      // Replaces any earlier handler on each call; TIMER_START resets and starts the chronometer,
      // and TIMER_STOP freezes it.
      override fun handleMessage(msg: Message) {
        when (msg.what) {
          TIMER_START -> {
            startTimer()
          }
          TIMER_STOP -> {
            stopTimer()
          }
        }
      }
    }
  }

  private fun setPreviewConfig() {
    val previewConfigBuilder = Preview.Builder()


    // Uses the decor view size, which is known here because startVideo is posted after layout.
    previewConfigBuilder.setTargetResolution(
      Size(
        window.decorView.width,
        window.decorView.height
      )
    )

    preview = previewConfigBuilder.build()
  }

  @SuppressLint("RestrictedApi")
  private fun setVideoCaptureConfig(rotation: Int) {
    val videoCaptureConfig = VideoCapture.Builder().apply {

      // Longer limits get smaller maximum resolutions: 60 gives 1280x720, 120 gives 720x480, and
      // any other value, including the default 15, gives 1920x1080.
      when (maxDuration) {
        60 -> {
          this.setMaxResolution(
            Size(
              1280,
              720
            )
          )
        }
        120 -> {
          this.setMaxResolution(
            Size(
              720,
              480
            )
          )
        }
        else -> {
          // 1920x1080
          this.setMaxResolution(
            Size(
              1920,
              1080
            )
          )
        }
      }

      setVideoFrameRate(20)

      // 1024 * 1000 * 8 / 5 = 1,638,400 bits per second.
      setBitRate(1024 * 1000 * 8 / 5)

      setTargetRotation(rotation)
    }.build()

    videoCapture = videoCaptureConfig
  }


  @SuppressLint("RestrictedApi")
  private fun startToRecord() {
    try {
      val videoCapture = videoCapture ?: return

      // The same name is later passed to buildVideoData, so the preview path matches the written
      // file.
      val name = fileName ?: "${UUID.randomUUID()}.mp4"
      videoFile = FileUtil.createFile(fileDir, name)

      val outputFileOptions = VideoCapture.OutputFileOptions.Builder(videoFile!!).build()

      // 0 is PackageManager.PERMISSION_GRANTED; without audio permission no recording starts and
      // no message is shown.
      if (ActivityCompat.checkSelfPermission(
          this,
          Manifest.permission.RECORD_AUDIO
        ) == 0
      ) {
        videoCapture.startRecording(
          outputFileOptions,
          Executors.newSingleThreadExecutor(),
          object : VideoCapture.OnVideoSavedCallback {
            override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
              // The callback runs on the single-thread executor; posting through handler moves the
              // delete or the preview launch onto the main thread.
              lifecycleScope.launch(Dispatchers.IO) {
                handler?.post {
                  val savedUri = outputFileResults.savedUri

                  // A save that completes after back, cancel or destroy only removes the file.
                  if (isErrOperation) {
                    checkFileIsExistAndDelete()
                  } else {
                    startPreview(buildVideoData(fileDir!!, name))
                  }

                  Log.d(TAG, "save file to path$savedUri")
                }
              }
            }

            override fun onError(
              videoCaptureError: Int,
              message: String,
              cause: Throwable?
            ) {
              // Also posted to the main thread, since a Toast needs a looper thread.
              handler?.post {
                Toast.makeText(
                  this@ShortVideoActivity,
                  "video capture failed: $message",
                  Toast.LENGTH_SHORT
                ).show()
              }
            }
          })
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Toast.makeText(
        this,
        "请退出相机再重试",
        Toast.LENGTH_SHORT
      ).show()
    }
  }

  /**
   * Only the most recent file is tracked, so earlier recordings in the same session are not
   * removed here.
   */
  internal fun checkFileIsExistAndDelete() {
    videoFile?.run {
      if (exists()) {
        delete()
      }
    }
  }


  /**
   * localPath is fileDir and fileName joined with a slash, so fileDir /a and name b.mp4 give
   * /a/b.mp4; datetime is the serviceTime value's time as a string.
   */
  internal fun buildVideoData(filePath: String, fileName: String): ShortVideoValue =
    ShortVideoValue().apply {
      localPath = "$filePath/$fileName"
      datetime = serviceTime().time.toString()
      this.fileName = fileName
      storage = ""
    }


  internal fun startPreview(videoValue: ShortVideoValue) {
    ShortVideoPlayActivity.start(
      this,
      videoValue,
      locationValue,
      isVideo = true
    )

    // Finishing right after starting the player keeps this screen off the back stack.
    exitVideo()
  }


  @SuppressLint("RestrictedApi")
  private fun stopToRecord() {
    try {
      // Called on pause, finish, back and destroy, including when nothing is recording; exceptions
      // are logged and ignored.
      videoCapture?.stopRecording()
    } catch (e: Exception) {
      e.printStackTraceAndLog()
    }
  }

  private fun startToLocation() {
    // Stopping any existing listener first keeps only one active location request.
    if (onLocationResultListener != null) stopToLocation()

    onLocationResultListener = buildLocationResultListener()
    val lbsOption = LbsOption()
      .setConsecutiveMode(true)
      .setLbsInterval(rate)

    QuaroraLBSService.doLocation(
      this,
      lbsOption,
      onLocationResultListener!!
    )
  }

  private fun stopToLocation() {
    // Unregisters by listener instance, then drops the reference so a second call is a no-op.
    onLocationResultListener?.run {
      QuaroraLBSService.stopInsByOnLocationResultListener(this)
    }
    onLocationResultListener = null
  }


  /**
   * Updates the capture rotation and rotates the switch button to follow the phone's direction.
   */
  internal fun rotationAction(
    oldDirection: Degree,
    targetDirection: Degree
  ) {
    var oldRotation = oldDirection.degree
    var newRotation = targetDirection.degree

    // configRotation maps the phone's direction to a surface rotation (UP 0, RIGHT 270, DOWN 180,
    // LEFT 90), while the sign flips choose the animation path. UP to RIGHT animates 0 to -90,
    // RIGHT to UP animates -90 to 0, and DOWN to LEFT animates 180 to -270.
    when (targetDirection) {
      Degree.UP -> {
        Log.d("ShortVideo", "phone set to up")
        configRotation = Surface.ROTATION_0
        oldRotation = -oldDirection.degree
      }
      Degree.RIGHT -> {
        Log.d("ShortVideo", "phone set to right")
        configRotation = Surface.ROTATION_270
        if (oldDirection == Degree.UP || oldDirection == Degree.DOWN) {
          newRotation = -targetDirection.degree
        }
      }
      Degree.DOWN -> {
        Log.d("ShortVideo", "phone set to down")
        configRotation = Surface.ROTATION_180
        oldRotation = -oldDirection.degree

      }
      Degree.LEFT -> {
        Log.d("ShortVideo", "phone set to left")
        configRotation = Surface.ROTATION_90
        newRotation = if (oldDirection == Degree.DOWN) {
          -Degree.LEFT.degree
        } else {
          Degree.RIGHT.degree
        }

      }
      else -> {
      }
    }

    // Applies to the current capture use case; a rebuilt one picks up configRotation through
    // setVideoCaptureConfig.
    videoCapture?.setTargetRotation(configRotation)

    switchBtn.startAnimation(animRotate(oldRotation, newRotation))
  }


  private fun animRotate(
    from: Float,
    to: Float,
    duration: Long = 500
  ): RotateAnimation =
    RotateAnimation(
      from, to,
      Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
      // fillAfter keeps the button at its final angle after the default 500 ms run; the pivot is
      // the view's centre.
      this.duration = duration
      this.fillAfter = true
      this.interpolator = LinearInterpolator()
      this.repeatMode = Animation.RESTART
    }

  private fun buildLocationResultListener(): OnLocationResultListener =
    object : OnLocationResultListener {
      override fun onLocationResult(locationInfo: LocationValue) {
        locationValue = locationInfo
      }

      override fun onLocationFailed(errCode: String) {
        val cacheLocation = QuaroraLBSService.getLocationCache(
          this@ShortVideoActivity, LbsOption()
        )
        // The cache is used only when it has no exception text and a non-zero coordinate;
        // otherwise an earlier fix is kept, and the failure is logged only when no fix exists.
        if (cacheLocation.exception.isNullOrBlank()
          && (cacheLocation.longitude != 0.0 || cacheLocation.latitude != 0.0)
        ) {
          locationValue = cacheLocation
        } else if (locationValue == null) {
          Log.d(TAG, "定位失败，错误码：$errCode")
        }
      }
    }


  private fun initDataAndView() {
    // init params
    val bundleData = intent.extras
    fileName = bundleData?.getString("fileName")
    fileDir = bundleData?.getString("fileDir")
    // getInt yields 0 when extras exist but lack the key; 15 is used only when there are no
    // extras.
    maxDuration = bundleData?.getInt("maxDuration") ?: 15

    val decorView = window.decorView
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

    // hide the action bar
    supportActionBar?.hide()

    previewView = findViewById(R.id.previewView)
    videoBtn = findViewById(R.id.video_btn)
    cancelBtn = findViewById(R.id.cancel_btn)
    switchBtn = findViewById(R.id.switch_btn)
    timeView = findViewById(R.id.timer)

    videoBtn.setMaxDuration(maxDuration)

    cancelBtn.setImageBitmap(
      IconDataManager.getInternalIcon(
        this,
        "dismiss",
        Color.WHITE,
        25
      )
    )
    switchBtn.setImageBitmap(
      IconDataManager.getInternalIcon(
        this,
        "camera-switch",
        Color.WHITE,
        40
      )
    )

    startToLocation()

    setBtnClickListener()

    // Posting waits until the preview view is laid out, so its display and the decor view size are
    // available.
    previewView.post {
      startVideo()
    }

  }


  private fun exitVideo() {
    finish()
  }


  /**
   * The degree values are the start and end angles that rotationAction feeds to the switch button
   * animation.
   */
  enum class Degree(val degree: Float) {
    UP(0f),
    DOWN(180f),
    RIGHT(90f),
    LEFT(270f)
  }


}
