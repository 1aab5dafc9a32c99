/*
 * Builds the AI photo, splice photo, video and video detail widgets from protocol JSON through
 * FormEvents, after a demo login whose AI config points at this class's BackendServer. Each camera
 * request is answered by hand. The test writes a small JPEG or registers a content stream, then
 * hands it to the listener the widget left in QuaroraPhotoService or PhotoService, or sends it as
 * the camera screen's result. It then polls fetchValue until the expected value appears. The
 * looper advances in 25 ms steps, with real sleeps between them so that background work can post
 * back.
 */
package com.ixrenix.quarora.aiphoto

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.quarora.AINativeRegister
import com.ixrenix.quarora.ai.AIAuth
import com.ixrenix.quarora.aiphoto.view.AIPhotoGridView
import com.ixrenix.quarora.aiphoto.view.AISplicePhotoGridView
import com.ixrenix.quarora.form.viewmodel.FormEvents
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import java.io.ByteArrayInputStream
import net.dalrezo.aidetect.ui.camera.MixCameraActivity
import net.dalrezo.aidetect.utils.photo.PhotoService
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The AI photo, splice photo and video fields made from their protocol JSON
 * through AINativeRegister's keys, as the form engine makes them, for a logged-in user whose AI
 * account points at the backend stand-in; the cameras hand back a picture or video file.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AIWidgetsTest {

    companion object {
        /**
         * Shared by every test in the class; it starts before the first test and stops after the
         * last.
         */
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own host activity and
     * FormEvents.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val events = FormEvents(host)

    @Before
    fun login() {
        events.releaseClickLock()
        // Camera and storage are granted up front, so the field taps below do not stop at a
        // permission request.
        shadowOf(host.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PathConstant.init(host.application)
        loginAsDemo(server, host = host)
        ServiceLifecycleManager.performOnInitData()
        // AISwitch is an empty list, so no title keyword is configured, and AIAccount points the
        // SDK at this class's server.
        val rows = JSONArray().put(JSONObject().put("syskey", "AISwitch").put("sysvalue", "[]"))
            .put(JSONObject().put("syskey", "AIAccount").put("sysvalue", JSONObject().put("url", server.baseUrl).put("account", "demo-ai").toString()))
        File(appFilesDirPath(), UserInfo.getUserUniqueID()).apply { mkdirs() }.resolve("userconfig.json").writeText(rows.toString())
        AIAuth.login()
        // AIAuth.login reads the file just written; after it, AINativeRegister.register makes the
        // AI type keys available to events.widget.
        AINativeRegister.register()
    }

    /**
     * Up to 400 rounds of 25 ms looper time plus 50 ms sleep, so at least 20 s of real waiting; on
     * timeout, the message carries the texts of the latest dialog so that an error the widget
     * showed appears in the report.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out; last dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog()?.let { d -> d.window?.decorView?.let { v -> texts(v) } })
    }

    /**
     * Joins the text of every TextView in depth-first order, each followed by a space; other leaf
     * views add nothing.
     */
    private fun texts(v: View): String = if (v is TextView) v.text.toString() + " " else (v as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { texts(g.getChildAt(it)) } } ?: ""

    /**
     * Depth-first search that returns the receiver or the first descendant of the given type, or
     * null when none matches.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /**
     * Builds the view model, shows its view as the host's content, and idles once so that posted
     * layout work has run; the cast requires the widget to implement SimpleValueProtocol.
     */
    private fun field(json: String): Pair<SimpleValueProtocol, View> {
        val vm = events.widget(json)
        val view = vm.getView(host)
        host.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return vm as SimpleValueProtocol to view
    }

    /**
     * Writes a 64×48 green JPEG at quality 90 into the cache directory; the same name is
     * overwritten on each call.
     */
    private fun photo(name: String) = File(host.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Makes the field, taps its add cell and hands the camera's photo back as the camera screen would. */
    private fun shoot(json: String): SimpleValueProtocol {
        val (vm, view) = field(json)
        // The grid's last child is the add cell, hence childCount - 1.
        val grid = view.find(AIPhotoGridView::class.java)!!
        grid.getChildAt(grid.childCount - 1).performClick()
        val asked = shadowOf(host).nextStartedActivity
        // The camera intent names the target file through the filedir and filename extras; the
        // shot is copied to exactly that place.
        val photo = File(asked.getStringExtra("filedir"), asked.getStringExtra("filename")!!).apply { parentFile!!.mkdirs() }
        photo("shot.jpg").copyTo(photo, true)
        // onCameraListener is the static listener left by the widget when it started the camera,
        // and calling it plays the camera's return.
        QuaroraPhotoService.onCameraListener!!.onCamera(ImageUri().apply { localPath = photo.path; fileName = photo.name })
        return vm
    }

    @Test
    fun plainShotFillsTheField() {
        val vm = shoot("{type:'aiphoto', code:'p', title:'门店照片', source:'0', maxnumber:'3'}")
        // The wait ends once the value mentions a .jpg file; the next line then requires a JSON
        // array of exactly one entry.
        waitFor { vm.fetchValue(null).orEmpty().contains(".jpg") }
        assertEquals(1, JsonParser.parseString(vm.fetchValue(null)).asJsonArray.size())
    }

    @Test
    fun shelfShotIsDetectedByTheAiPlatform() {
        // detecttype '1' turns detection on; the poll below waits for originUrl, the field that a
        // detection answer carries.
        val vm = shoot("{type:'aiphoto', code:'p', title:'货架照片', source:'0', maxnumber:'3', detecttype:'1', aicompress:'80', htmlopentype:'1'}")
        waitFor { vm.fetchValue(null).orEmpty().contains("originUrl") }
        val value = vm.fetchValue(null).orEmpty()
        // The value doubles as the assertion message, so a failure shows what the field held.
        assertTrue(value, value.contains("shelf"))
    }


    @Test
    fun splicedShotsAreMergedIntoOneDetectedPhoto() {
        val (vm, view) = field("{type:'aisplicephoto', code:'s', title:'货架拼接', detecttype:'1', cameraopentype:'0', splicequantity:'5'}")
        val grid = view.find(AISplicePhotoGridView::class.java)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // taps closer than a second apart are ignored
        grid.getChildAt(grid.childCount - 1).performClick()
        // Both shot paths come back through PhotoService's static callback with the splice type,
        // in the shape the mixed camera returns them.
        PhotoService.cameraMixListCallback.didFinishTakingPhotos(listOf(photo("s1.jpg").path, photo("s2.jpg").path), MixCameraActivity.CAMERA_TYPE_SPLICE)
        waitFor { vm.fetchValue(null).orEmpty().contains("originUrl") }
        val groups = JsonParser.parseString(vm.fetchValue(null)).asJsonArray
        // Two shots end as one group holding one merged photo, so both sizes are 1.
        assertEquals(1, groups.size())
        assertEquals(1, groups[0].asJsonArray.size())
    }

    @Test
    fun splicePhotoInATableRowHidesItsTitle() {
        val vm = events.widget("{type:'aisplicephoto', code:'s', title:'货架拼接', detecttype:'1', cameraopentype:'0', splicequantity:'5'}")
        // The style is set before getView, so the view is built in Sheet style from the start.
        vm.viewStyle = ViewStyle.Sheet
        val view = vm.getView(host)
        assertEquals(View.GONE, view.findViewById<View>(com.ixrenix.apaas.aiphotolib.R.id.titleContainer).visibility)
    }

    /** Taps the video field and hands back the camera's recording of that many bytes. */
    private fun record(view: View, bytes: Int) {
        // Tapping the single-content layout starts SystemCameraViewActivity, which in turn starts
        // the capture intent for a result.
        view.findViewById<View>(com.ixrenix.apaas.aiphotolib.R.id.formview_photo_singlecontentlayout).performClick()
        val screen = Robolectric.buildActivity(SystemCameraViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The capture intent is taken from the camera screen's for-result queue, and the result is
        // sent back to that same screen.
        val capture = shadowOf(screen).nextStartedActivityForResult.intent
        val video = Uri.parse("content://media/external/video/7")
        // The content uri is only a key: registerInputStream makes the resolver return that many
        // zero bytes for it.
        shadowOf(host.contentResolver).registerInputStream(video, ByteArrayInputStream(ByteArray(bytes)))
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, Intent().setData(video))
    }

    @Test
    fun recordedVideoIsDetectedAndShownInItsDetail() {
        val (vm, view) = field("{type:'aivideo', code:'v', title:'陈列视频', maxduration:'10'}")
        // The two video tests differ only in recording size: 2048 bytes here, and 0 in the
        // frameless test.
        record(view, 2048)
        // frameInfo in the value marks a finished detection.
        waitFor { vm.fetchValue(null).orEmpty().contains("frameInfo") }

        val detail = events.widget("{type:'aivideodetail', code:'d'}") as SimpleValueProtocol
        // The video field's value is fed straight into the detail widget, with null for the second
        // argument as in the fetches.
        detail.updateValue(vm.fetchValue(null), null)
        val shown = (detail as com.ixrenix.apaas.base.component.FormViewModel).getView(host)
        assertEquals("视频解析时间：0.00s", shown.findViewById<TextView>(com.ixrenix.apaas.aiphotolib.R.id.tv_pars_time).text.toString())
        assertTrue(detail.fetchValue(null)!!.contains("frameInfo"))
    }

    @Test
    fun aDetectionWithoutFramesFailsAndTheNextTapRecordsAgain() {
        val (_, view) = field("{type:'aivideo', code:'v', title:'陈列视频', maxduration:'10'}")
        record(view, 0)
        // The wait ends once the latest dialog's texts include the failure message.
        waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }.orEmpty().contains("没有获取到有效的AI识别结果") }
        // After the failed detection, the same tap must start SystemCameraViewActivity again.
        view.findViewById<View>(com.ixrenix.apaas.aiphotolib.R.id.formview_photo_singlecontentlayout).performClick()
        assertEquals(SystemCameraViewActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
    }
}
