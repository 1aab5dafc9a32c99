/*
 * Checks NavigationRouter's chooser dialog. Picking an entry whose app is installed starts a
 * navigation URI built from the given coordinates. Picking one whose app is missing opens its
 * store details page. Showing the dialog again while it is up adds no second dialog, and a dialog
 * left on a destroyed screen does not stop a new one from appearing on the next screen.
 */
package com.ixrenix.apaas.lbs

import android.content.pm.PackageInfo
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.ref.WeakReference

/** The navigation list starts the installed map app, or the market page of one that is missing. */
@RunWith(RobolectricTestRunner::class)
class NavigationRouterTest {
    @Test
    fun installedAmapNavigatesAndMissingBaiduOpensTheMarket() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Only the package for the second entry is installed, so positions 1 and 0 take different
        // paths.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        NavigationRouter.getInstance().showNavigationDialog(WeakReference(activity), "选择导航",
            listOf("百度地图", "高德地图", "谷歌地图"), "31.23", "121.47", "人民广场")
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog

        // Calls the list callback directly with position 1, as a tap on that row would.
        dialog.onItemSelected(dialog, View(activity), 1, "高德地图", false)
        val amap = shadowOf(activity).nextStartedActivity.data.toString()
        // The latitude and longitude strings pass straight through as the lat and lon parameters.
        assertTrue(amap, amap.startsWith("androidamap://navi?") && amap.contains("lat=31.23") && amap.contains("lon=121.47"))

        dialog.onItemSelected(dialog, View(activity), 0, "百度地图", false)
        // The package is missing, so a market details URI for it is started instead of navigation.
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun aSecondTapAddsNoDialogAndOneLeftOnAClosedScreenBlocksNoOther() {
        val items = listOf("百度地图", "高德地图", "谷歌地图")
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Two requests on the same live screen still leave one dialog on show.
        repeat(2) { NavigationRouter.getInstance().showNavigationDialog(WeakReference(first.get()), "选择导航", items, "31.23", "121.47", "人民广场") }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // the screen is rebuilt, as when the device turns, while its dialog is up
        first.destroy()
        val second = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        NavigationRouter.getInstance().showNavigationDialog(WeakReference(second), "选择导航", items, "31.23", "121.47", "人民广场")
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The new dialog is built on the second screen's context, not the destroyed one.
        assertEquals(second, dialog.builder.context)
        // Dismissed so that it does not count as a shown dialog in later checks.
        dialog.dismiss()
    }
}
