/*
 * Exercises FormPhotoView under Robolectric with native graphics. It covers adding a photo from
 * the app camera, picking from the album, a failed instant upload, and the layout of the table and
 * single-photo modes. Each flow builds the field on a host activity and clicks the grid's last
 * cell, the add cell. It then follows the started activity or the album listener and polls the
 * looper until the field's callback has appended a photo list to photos. Setup resets
 * OnSafeClickListener's static timer and the After hook lets the lockout expire, because otherwise
 * the one-second lockout carries between tests and swallows clicks.
 */
package com.ixrenix.apaas.widget.view.photo

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.AlbumIndexActivity
import com.ixrenix.apaas.photolib.camerax.CameraActivity
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import java.io.File
import java.time.Duration
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog

/** A photo field takes a photo through the app camera (CameraX stand-in) and picks photos from the album. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Holds every list passed to onPhotoValueChange, in order; tests read the last one as the
     * field's current value.
     */
    private val photos = mutableListOf<List<PhotoViewModelData>>()

    @Before
    fun setUp() {
        // the click lockout is app-wide and static: a lockout left by another test's looper never ends
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        // The emulated device has no sensors by default, so one accelerometer is added before the
        // camera flows run.
        val sensors = app.getSystemService(android.hardware.SensorManager::class.java)
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
        // PathConstant is initialised with the application before any photo code asks for a file
        // path.
        PathConstant.init(app)
        // Camera and storage permissions are granted up front, so no permission prompt interrupts
        // the flows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Lets the one-second click lockout end, so that it does not outlive this test's looper and block the next test's clicks. */
    @After
    fun endClickLockout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /**
     * Builds a normal-mode field capped at three photos and routes every value change into photos.
     * It sets the field as the host's whole content and idles so layout runs, then returns the
     * grid whose last child is the add cell.
     */
    private fun field(source: PhotoSource): PhotoGridView {
        val view = FormPhotoView(host, "normal")
        view.setMaxCount(3)
        view.setSource(source)
        view.setCallBack(object : PhotoViewCallBack {
            override fun onPhotoValueChange(photos: List<PhotoViewModelData>) { this@PhotoWidgetTest.photos += photos }
        })
        host.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return view.gridContent
    }

    /** Clicks once the app-wide one-second click lockout of the last click is over. */
    private fun click(view: android.view.View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    /**
     * The add cell is always the grid's last child, so this clicks it after the lockout wait.
     */
    private fun clickAdd(grid: PhotoGridView) = click(grid.getChildAt(grid.childCount - 1))

    /** Idles the main looper until [done] holds, giving the worker threads (pHash, Glide) time. */
    private fun waitFor(done: () -> Boolean) {
        // Runs at most 200 rounds of 25 ms looper time plus 25 ms real sleep, about five seconds
        // of real time. It returns as soon as done holds; if done never holds it returns silently
        // and leaves the next assertion to fail.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun aPhotoFieldOfATablesModeShowsItsTableGrid() {
        // Starts the view-model service before the bean is turned into a view model.
        com.ixrenix.apaas.vm.VMService.startup()
        // A basic-mode photo bean with maxnumber 3 is expected to render as the table grid checked
        // below.
        val bean = com.ixrenix.apaas.base.component.bean.ViewBean.createBean(com.google.gson.JsonParser.parseString("{type:'photo', code:'p', mode:'basic', maxnumber:'3'}").asJsonObject, null)
        val view = com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory.makeViewModel(bean)!!.getView(host)
        // the table's grid in place of the field's own, and none of the single photo's views
        assertEquals(listOf(android.view.View.GONE, android.view.View.VISIBLE, android.view.View.GONE, android.view.View.GONE, android.view.View.GONE),
            listOf(R.id.formview_photo_content, R.id.formview_photo_multicontent_table, R.id.formview_photo_singlenull, R.id.formview_photo_singlenull_table,
                R.id.formview_photo_singlecontentlayout_table).map { view.findViewById<android.view.View>(it).visibility })
        host.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        // on the screen, not pushed below it by a loading view before any image loads
        assertTrue(view.findViewById<android.view.View>(R.id.formview_photo_multicontent_table).getGlobalVisibleRect(android.graphics.Rect()))
    }

    @Test
    fun appCameraShotIsProcessedIntoTheField() {
        // Setting the enable_appcamera preference to "1" is expected to send the add cell to
        // CameraActivity.
        app.getSharedPreferences("default", 0).edit().putString("enable_appcamera", "1").commit()
        val grid = field(PhotoSource.Camera)
        clickAdd(grid)
        // nextStartedActivity removes the intent from the shadow's queue, so each started activity
        // can be read only once.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, started.component!!.className)
        val camera = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
        // The capture button is clicked only once it is shown, which waits for the camera screen's
        // own setup.
        waitFor { camera.findViewById<ImageButton>(R.id.capture_btn).isShown }
        click(camera.findViewById<ImageButton>(R.id.capture_btn))
        // Capture and processing finish off the main thread, so the test polls until the field
        // reports a value.
        waitFor { photos.isNotEmpty() }
        assertEquals(1, photos.last().size)
        // The photo the field reports must exist as a file on disk.
        assertTrue(File(photos.last()[0].sourcePath).exists())
        assertTrue(camera.isFinishing)
    }

    @Test
    fun aFailedInstantUploadAsksToRetryAndGivingUpDropsThePhoto() {
        app.getSharedPreferences("default", 0).edit().putString("enable_appcamera", "1").commit()
        // Saves the logged-in tenant, account and position, so the finally block can restore them
        // after clear().
        val login = Triple(UserInfo.getTenant(), UserInfo.getAccountInfo(), UserInfo.getPosition())
        UserInfo.clear() // without a tenant the upload fails
        try {
            val grid = field(PhotoSource.Camera)
            // With instant upload on, a captured photo is uploaded at once, and the failure here
            // is expected to raise a MaterialDialog.
            grid.setUpLoadInstantly(true)
            clickAdd(grid)
            val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            waitFor { camera.findViewById<ImageButton>(R.id.capture_btn).isShown }
            click(camera.findViewById<ImageButton>(R.id.capture_btn))
            waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
            assertEquals(0, photos.last().size)
            camera.finish()
        } finally {
            // The login is restored only if a tenant existed; the !! operators assume that account
            // and position were present with it.
            if (login.first != null) UserInfo.storeCache(login.first!!, login.second!!, login.third!!)
        }
    }

    @Test
    fun albumPicksFillTheField() {
        val grid = field(PhotoSource.Album)
        clickAdd(grid)
        assertEquals(AlbumIndexActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Writes two 40x30 red JPEGs into the app's files directory and wraps each as an ImageUri
        // with its local path and file name.
        val picked = (1..2).map { n ->
            val file = File(app.filesDir, "pick$n.jpg")
            file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            ImageUri().apply { localPath = file.path; fileName = file.name }
        }
        // The album activity is never run; the picks go straight to QuaroraPhotoService's static
        // album listener, which must be set by now.
        QuaroraPhotoService.onAlbumListener!!.onAlbum(picked)
        waitFor { photos.lastOrNull()?.size == 2 }
        assertEquals(2, photos.last().size)
        // With a maximum of three, two photos leave room, so the add cell remains: 2 + 1 = 3.
        assertEquals(3, grid.count) // two photos and the add cell
        assertTrue(grid.getGlobalVisibleRect(android.graphics.Rect())) // on the screen, not pushed below it by a loading view
        // the only grid: the views of the table and single modes stay gone
        assertEquals(listOf(false, false, false, false), listOf(R.id.formview_photo_multicontent_table, R.id.formview_photo_singlenull,
            R.id.formview_photo_singlenull_table, R.id.formview_photo_singlecontentlayout_table).map { host.findViewById<android.view.View>(it).isShown })
    }

    @Test
    fun anEmptySinglePhotoFieldShowsItsTileAloneUnderItsTitle() {
        // With a maximum of one, the field is in single-photo mode: the empty placeholder stays
        // hidden and the single content tile is the one on screen.
        val view = FormPhotoView(host, "normal")
        view.setMaxCount(1)
        host.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, view.findViewById<android.view.View>(R.id.formview_photo_singlenull).isShown)
        assertTrue(view.findViewById<android.view.View>(R.id.formview_photo_singlecontent).getGlobalVisibleRect(android.graphics.Rect()))
    }
}
