package com.ixrenix.apaas.app

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (`mvn -B -o -q test -Dtest=StartApp`): Robolectric, the app's host
 * here, boots the app as Android does (the Application named in the manifest, then the manifest's
 * launcher) with the backend stand-in running on 127.0.0.1:8080 (the factory settings' server
 * address), and prints what the user sees: the texts of the screen and of a dialog on it, and
 * the screen drawn into target/start-screen.png. Each screen that the app opens from there is
 * shown the same way; on a first start the user agreement is agreed to and the trial notice
 * confirmed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = BackendServer(System.getProperty("backend.port", "8080").toInt()).apply { start() }
        try {
            val app = RuntimeEnvironment.getApplication()
            println("Application: ${app.javaClass.name}")
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var intent: android.content.Intent? = launch
            var screen = 0
            while (intent != null && screen < 4) {
                val name = intent.component!!.className
                val screenClass = try {
                    Class.forName(name).asSubclass(Activity::class.java)
                } catch (e: ClassNotFoundException) {
                    println("\n== Screen $name is not in the build yet (build-excluded.txt)")
                    break
                }
                val activity = Robolectric.buildActivity(screenClass, intent).setup().get()
                settle()
                screen++
                val dialog = show(activity, "target/start-screen${if (screen == 1) "" else "-$screen"}.png")
                intent = shadowOf(app).nextStartedActivity
                // A first start waits for the user agreement: agree, as the user would, and go on.
                val agree = dialog?.findViewById<View>(R.id.positive_btn)
                if (intent == null && agree != null) {
                    println("  (tapped \"${(agree as TextView).text}\")")
                    agree.performClick()
                    settle()
                    intent = shadowOf(app).nextStartedActivity
                    // Then the trial notice of a first start: confirm it, as the user would.
                    val notice = ShadowDialog.getLatestDialog() as? MaterialDialog
                    if (intent == null && notice != null && notice.isShowing) {
                        println("  -- dialog --")
                        texts(notice.window!!.decorView).forEach { println("  $it") }
                        val ok = notice.getActionButton(DialogAction.POSITIVE)
                        println("  (tapped \"${ok.text}\")")
                        ok.performClick()
                        settle()
                        intent = shadowOf(app).nextStartedActivity
                    }
                }
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the main looper and the app's background work run for a while. */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Prints and draws the screen; returns the dialog shown on it, if any. */
    private fun show(activity: Activity, png: String): View? {
        println("\n== Screen: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        texts(activity.window.decorView).forEach { println("  $it") }
        val dialogRoot = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.firstOrNull()?.dialog?.window?.decorView
            ?: (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.window?.decorView
        if (dialogRoot != null) {
            println("  -- dialog --")
            texts(dialogRoot).forEach { println("  $it") }
        }
        draw(dialogRoot ?: activity.window.decorView, File(png))
        return dialogRoot
    }

    private fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        if (view !is TextView) return emptyList()
        val text = view.text?.toString().orEmpty()
        return when {
            text.isNotBlank() -> listOf(if (view is EditText) "[$text]" else text)
            view is EditText && !view.hint.isNullOrBlank() -> listOf("[${view.hint}]")
            else -> emptyList()
        }
    }

    private fun draw(view: View, file: File) {
        if (view.width == 0 || view.height == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (drawn into $file)")
    }
}
