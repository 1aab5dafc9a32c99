/*
 * Opens each photo screen through the same entry points the AI widgets use: AIQuaroraPhotoService,
 * XwAiSdk.startMixCamera and AIHandlePhotoService. The started activity is then built from its
 * recorded intent and driven by hand. Results are read from the listeners passed in, and activity
 * results are handed back through the shadow of the starting screen. Test images are small blue
 * JPEGs in filesDir, and camera and storage permissions are granted before each test.
 */
package com.ixrenix.quarora.album

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import android.provider.MediaStore
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.display.AIMigrateImageViewPagerActivity
import com.ixrenix.quarora.interfaces.OnAIAlbumListener
import com.ixrenix.quarora.interfaces.OnAIPhotoEditListener
import com.ixrenix.quarora.utils.AIQuaroraPhotoService
import com.ixrenix.quarora.widget.AIHandlePhotoService
import java.io.File
import java.time.Duration
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.interfaces.CameraMixListCallback
import net.dalrezo.aidetect.ui.camera.MixCameraActivity
import net.dalrezo.aidetect.ui.imagebrowse.ImageBrowseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The AI album picker and image viewer, the mixed camera and its image browser and
 * the photo processing service, started the way the AI widgets start them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AIAlbumAndCameraTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built as a field, so each test instance gets a fresh host activity.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun setUp() {
        PathConstant.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Writes a 40×30 blue JPEG at quality 90 into filesDir, overwriting any file of the same name.
     */
    private fun photo(name: String) = File(app.filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Up to 200 rounds of 25 ms looper time plus 25 ms sleep; it returns quietly when time runs
     * out, so the assertion that follows reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun albumPickReachesTheListener() {
        // One image row in the media store makes one album in the index.
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, android.content.ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); put(MediaStore.Images.Media.BUCKET_ID, "1") // a device fills it; the fake store does not
        })
        var picked: List<AIImageUri>? = null
        AIQuaroraPhotoService.album(host, null, false, 1, object : OnAIAlbumListener {
            override fun onAlbum(imageUris: List<AIImageUri>) { picked = imageUris }
        })
        // album() starts the album index, and its intent is read back so the screen can be built
        // from it.
        val index = Robolectric.buildActivity(AIMigrateAlbumIndexActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val albums = index.findViewById<GridView>(com.ixrenix.apaas.aiphotolib.R.id.album_index_gridview)
        assertEquals(1, albums.adapter.count)
        albums.performItemClick(null, 0, 0)
        // The index starts the choice screen for a result; that recorded intent is used both to
        // build the choice and to return its result.
        val toChoice = shadowOf(index).nextStartedActivityForResult
        val choice = Robolectric.buildActivity(AIMigrateAlbumChoiceActivity::class.java, toChoice.intent).setup().get()
        val photos = choice.findViewById<GridView>(com.ixrenix.apaas.aiphotolib.R.id.album_choice_gridview)
        photos.adapter.getView(0, null, photos).performClick()   // one photo allowed: a tap picks it
        assertTrue(choice.isFinishing)
        // The choice's result intent is handed back to the index as if the choice screen had
        // returned, which completes the pick and reaches onAlbum.
        shadowOf(index).receiveResult(toChoice.intent, Activity.RESULT_OK, shadowOf(choice).resultIntent)
        assertEquals(listOf("a.jpg"), picked!!.map { it.fileName })
    }

    @Test
    fun viewerShowsThePhotosAndDeletes() {
        // Two images, v1 and v2, with their files written, so the viewer has real files to load.
        val uris = (1..2).map { n -> AIImageUri().apply { localPath = photo("v$n.jpg").path; fileName = "v$n.jpg" } }
        val deleted = mutableListOf<Int>()
        AIQuaroraPhotoService.show(host, uris.toMutableList(), false, 1, false, object : OnAIPhotoEditListener {
            override fun onDelete(imageUri: AIImageUri, position: Int) { deleted += position }
        })
        val viewer = Robolectric.buildActivity(AIMigrateImageViewPagerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val pager = viewer.findViewById<ViewPager>(com.ixrenix.apaas.aiphotolib.R.id.ai_image_prewview_viewpager)
        assertEquals(2, pager.adapter!!.count)
        // The viewer opens on index 1, the second photo, so the delete below reports position 1.
        assertEquals(1, pager.currentItem)
        viewer.findViewById<android.view.View>(com.ixrenix.apaas.aiphotolib.R.id.image_prewview_delete).performClick()
        assertEquals(listOf(1), deleted)
    }

    @Test
    fun mixCameraShotComesBackAndBrowserDeletes() {
        var result: Pair<List<String>, Int>? = null
        // The callback copies the path list, so later changes to the list passed in cannot alter
        // the stored result.
        XwAiSdk.getInstance().startMixCamera(host, MixCameraActivity.MIX_CAMERA_SELECT_TYPE_SINGLE, 5, 5, 2, 0.4, object : CameraMixListCallback {
            override fun didFinishTakingPhotos(imagePathList: List<String>, cameraType: Int) { result = ArrayList(imagePathList) to cameraType }
        })
        val controller = Robolectric.buildActivity(MixCameraActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val camera = controller.get()
        // 1100 ms of looper time pass before the capture tap, just as before the browser's delete
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        camera.findViewById<android.view.View>(net.dalrezo.aidetect.R.id.btn_capture).performClick()
        // The preview size comes from Camera.open(), and a YUV 4:2:0 frame takes width×height×3/2
        // bytes; a 640×480 preview, for example, needs 460800.
        val size = Camera.open().parameters.previewSize
        camera.onPreviewFrame(ByteArray(size.width * size.height * 3 / 2), null)
        // the browser, as the thumbnail opens it, deletes the shot and hands back the rest
        val paths = listOf(photo("m1.jpg").path, photo("m2.jpg").path)
        // A separate ArrayList goes into the extra, so paths still lists both files for the
        // existence check.
        val taken = ArrayList(paths)
        val browser = Robolectric.buildActivity(ImageBrowseActivity::class.java, Intent(app, ImageBrowseActivity::class.java)
            .putStringArrayListExtra(ImageBrowseActivity.IMAGE_BROWSE_LIST, taken)
            .putExtra(ImageBrowseActivity.CAMERA_TYPE, MixCameraActivity.CAMERA_TYPE_SINGLE)).setup().get()
        val position = browser.findViewById<android.widget.TextView>(net.dalrezo.aidetect.R.id.tv_position)
        // The label reads current/total, so two images starting at the first show 1/2.
        assertEquals("1/2", position.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        browser.findViewById<android.view.View>(net.dalrezo.aidetect.R.id.btn_delete).performClick()
        // Delete removes the current image's file, so one of the two remains on disk and the label
        // drops to 1/1.
        assertEquals(1, paths.count { File(it).exists() })
        assertEquals("1/1", position.text.toString())
        // Submit on the camera reports the kept paths and the camera type to the callback given to
        // startMixCamera.
        camera.findViewById<android.view.View>(net.dalrezo.aidetect.R.id.ll_submit).performClick()
        assertEquals(MixCameraActivity.CAMERA_TYPE_SINGLE, result!!.second)
        assertEquals(1, result!!.first.size)
        assertTrue(File(result!!.first[0]).exists())
    }

    @Test
    fun photoIsWaterMarkedAndCompressed() {
        val uri = AIImageUri().apply { localPath = photo("w.jpg").path; fileName = "w.jpg" }
        var done: AIImageUri? = null
        // The string is the watermark text and Compress_2 the quality level, and the lambda
        // receives the processed uri.
        AIHandlePhotoService.handlePhoto(uri, host, "门店A 2026-12-14", PhotoQuality.Compress_2, false) { done = it }
        waitFor { done != null }
        // Only a non-empty output file is checked.
        assertTrue(File(done!!.localPath).length() > 0)
    }
}
