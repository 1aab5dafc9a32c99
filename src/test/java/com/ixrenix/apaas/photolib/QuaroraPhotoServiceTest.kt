/*
 * Covers QuaroraPhotoService's entry points. Each call starts an activity on the host; the test
 * builds that activity from the recorded intent and drives it. It checks system-camera photo and
 * video results, two in-app shots confirmed with their watermark data, the album marking an
 * earlier choice, the preview's page counter after a delete, and compress and watermark on real
 * bitmaps. Native graphics mode makes JPEG encoding and drawing real, which jpeg() and the size
 * and pixel checks depend on.
 */
package com.ixrenix.apaas.photolib

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.ixrenix.apaas.photolib.album.AlbumIndexActivity
import com.ixrenix.apaas.photolib.camera.OnCameraConsecutiveListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity
import com.ixrenix.apaas.photolib.camerax.CameraActivity
import com.ixrenix.apaas.photolib.camerax.CameraXWaterMarkOption
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener
import com.ixrenix.apaas.photolib.util.WaterMarkTransformationUtil
import com.ixrenix.apaas.widget.R
import java.io.File
import java.time.Duration
import android.content.ContentValues
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * System camera photo and video, consecutive in-app shots with their watermark, the
 * album with photos chosen before, the preview with delete, compress and watermark.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuaroraPhotoServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * All test images are written to and expected in this folder under the app's files directory.
     */
    private val dir = File(app.filesDir, "photos").apply { mkdirs() }

    /**
     * Writes a solid blue ARGB_8888 bitmap of the given size as a JPEG at quality 95 and returns
     * the file.
     */
    private fun jpeg(name: String, w: Int, h: Int): File = File(dir, name).apply {
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    /** Starts the system camera screen the way the service asked for it; returns it and its capture request. */
    private fun cameraScreen(): Pair<SystemCameraViewActivity, Intent> {
        // The service must first start its own system-camera screen, not the capture intent
        // directly.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(SystemCameraViewActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(SystemCameraViewActivity::class.java, started).setup().get()
        // That screen then asks for a result from the capture intent; returning both lets the test
        // answer that request.
        return screen to shadowOf(screen).nextStartedActivityForResult.intent
    }

    @Test
    fun systemCameraReturnsThePhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var photo: ImageUri? = null
        QuaroraPhotoService.camera(host, "p1.jpg", dir.path, object : OnCameraListener {
            override fun onCamera(imageUri: ImageUri?) { photo = imageUri }
        })
        val (screen, capture) = cameraScreen()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The file must exist before the result arrives, because the reported path is the
        // requested name in dir.
        jpeg("p1.jpg", 64, 48) // what the camera app writes to EXTRA_OUTPUT
        // A null data intent is enough here, since the path comes from the request, not from the
        // result.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(File(dir, "p1.jpg").path, photo!!.localPath)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun systemCameraRecordsAVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var video: Uri? = null
        QuaroraPhotoService.video(host, object : OnVideoCaptureListener {
            override fun onCaptured(mFileUri: Uri) { video = mFileUri }
        })
        val (screen, capture) = cameraScreen()
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        // For video, the reported Uri is taken from the result intent's data.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/video/7")))
        assertEquals("content://media/video/7", video.toString())
    }

    @Test
    fun consecutiveShotsComeBackWithTheirWatermark() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(android.hardware.SensorManager::class.java))
            .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
        val marks = mutableListOf<WaterMarkBean>()
        var photos: List<ImageUri>? = null
        // The text given here is what each shot's WaterMarkBean reports back as pageAndUserName.
        QuaroraPhotoService.camera(host, dir.path, CameraXWaterMarkOption(true, "bottom", "拜访 / 张三", "darken", true, false, false, true, 255, ""),
            null, 3, object : OnCameraConsecutiveListener {
                override fun onPhotoTaken(imageUri: ImageUri, waterMarkBean: WaterMarkBean): Boolean { marks += waterMarkBean; return true }
                override fun onCamera(imageUriList: List<ImageUri>) { photos = ArrayList(imageUriList) }
            })
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        for (shot in 1..2) {
            // Without this wait, a second click could land while the guard is still locked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // the click guard's lock
            camera.findViewById<ImageButton>(R.id.capture_btn).performClick()
            // Capture finishes asynchronously, so this polls up to 200 times, with 25 ms of looper
            // time and a 10 ms sleep each, until the counter reads the shot number, e.g. "已拍摄2张照片"
            // after the second shot.
            repeat(200) { if (camera.findViewById<TextView>(R.id.capture_select_num).text.toString() != "已拍摄${shot}张照片") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); Thread.sleep(10) } }
        }
        // The confirm button is behind the same guard, so the clock is advanced again first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        camera.findViewById<ImageButton>(R.id.confirm_btn).performClick()
        assertEquals(2, photos!!.size)
        assertTrue(photos!!.all { File(it.localPath).exists() })
        // marks[1] belongs to the second shot, since onPhotoTaken adds one bean per shot in order.
        assertEquals("拜访 / 张三", marks[1].pageAndUserName)
        assertTrue(marks[1].time.isNotEmpty())
        assertTrue(camera.isFinishing)
    }

    @Test
    fun albumShowsThePhotosChosenBefore() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Two image rows go into the shadow media store; only the first one is used as an earlier
        // choice.
        val rows = (1..2).map { n ->
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "a$n.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); put(MediaStore.Images.Media.BUCKET_ID, "1") // a device fills it; the fake store does not
            })!!
        }
        // Reads back the DATA path the store assigned to the first row, so the earlier choice
        // matches a real entry.
        val chosen = app.contentResolver.query(rows[0], arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        QuaroraPhotoService.album(host, null, arrayListOf(ImageUri().apply { localPath = chosen; fileName = "a1.jpg" }), false, 9, null)
        val index = Robolectric.buildActivity(AlbumIndexActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val albums = index.findViewById<GridView>(R.id.album_index_gridview)
        // Builds each album cell through the adapter and collects the visibility of its selected
        // mark.
        val marks = (0 until albums.adapter.count).map { albums.adapter.getView(it, null, albums).findViewById<android.view.View>(R.id.item_album_index_selected).visibility }
        assertTrue(android.view.View.VISIBLE in marks)
        // The submit button's text must include the count of the one earlier choice.
        assertTrue(index.findViewById<Button>(R.id.album_index_submit).text.contains("1"))
    }

    @Test
    fun previewCountsPagesAndReportsADelete() {
        val deleted = mutableListOf<Pair<String, Int>>()
        // Three 8 by 8 images; the preview opens on index 1, the second one.
        val images = (1..3).map { n -> ImageUri().apply { fileName = "img$n.jpg"; localPath = jpeg(fileName, 8, 8).path } }
        QuaroraPhotoService.show(host, images, false, 1, object : OnPhotoEditListener {
            override fun onDelete(image: ImageUri, position: Int) { deleted += image.fileName to position }
        })
        val preview = Robolectric.buildActivity(ImageViewPagerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val index = preview.findViewById<TextView>(R.id.image_prewview_pageidex)
        // The counter shows the 1-based position over the total, so index 1 of three reads "2/3".
        assertEquals("2/3", index.text.toString())
        preview.findViewById<TextView>(R.id.image_prewview_delete).performClick()
        // Delete reports the current image with its 0-based position, and the total drops to 2.
        assertEquals(listOf("img2.jpg" to 1), deleted)
        assertTrue(index.text.endsWith("/2"))
    }

    @Test
    fun previewWithAnUnnamedImageSurvivesADelete() {
        // The first entry has no name or path; deleting the current image at index 1 must still
        // update the counter.
        val images = listOf(ImageUri()) + (2..3).map { n -> ImageUri().apply { fileName = "img$n.jpg"; localPath = jpeg(fileName, 8, 8).path } }
        QuaroraPhotoService.show(host, images, false, 1, object : OnPhotoEditListener {
            override fun onDelete(image: ImageUri, position: Int) {}
        })
        val preview = Robolectric.buildActivity(ImageViewPagerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        preview.findViewById<TextView>(R.id.image_prewview_delete).performClick()
        assertTrue(preview.findViewById<TextView>(R.id.image_prewview_pageidex).text.endsWith("/2"))
    }

    @Test
    fun compressShrinksAndWatermarkDrawsOnThePhoto() {
        val source = jpeg("big.jpg", 800, 600)
        val thumb = File(dir, "thumb/big.jpg")
        // An 800 by 600 source compressed with target 200 must come out 200 to 399 wide with an
        // exact 4:3 ratio, e.g. 200 by 150.
        QuaroraPhotoService.compress(source.path, thumb.path, 200)
        val small = thumb.inputStream().use { BitmapFactory.decodeStream(it) }
        assertTrue(small.width in 200..399 && small.height * 4 == small.width * 3)

        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        // The watermark is drawn over a plain black 400 by 300 bitmap.
        val marked = WaterMarkTransformationUtil.Builder().setContext(app)
            .setWaterMarkBean(WaterMarkBean(false, "拜访 / 张三", "09:30", "2024-05-20 星期一", "上海市黄浦区"))
            .setGlobal(true).setWaterMarkDes("").setWaterMarkStyle("darken").setWaterMarkPosition("bottom").build()
            .transform(app, BitmapResource.obtain(photo, BitmapPoolAdapter())!!, 400, 300).get()
        assertEquals(400, marked.width)
        val pixels = IntArray(400 * 300).also { marked.getPixels(it, 0, 400, 0, 0, 400, 300) }
        // A black source has no pixel with red and green both above 200, so any such pixel shows
        // the watermark drew light content.
        assertTrue(pixels.any { Color.red(it) > 200 && Color.green(it) > 200 })
    }
}
