/*
 * Binds a form page whose protocol declares a pop-up sub-view and two handlers, then runs the
 * handlers as events. Open shows the sub-view as an AlertDialog, sized by the popsubview action;
 * close dismisses it. registerDefaultAction and VMService.startup run before the page is bound, so
 * the page can resolve its action types and the popview widget. After each event the main looper
 * is drained, so queued UI work has run before the dialog is inspected.
 */
package com.ixrenix.apaas.vm.scene.popview

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.registerDefaultAction
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.VMService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.ixrenix.apaas.testsupport.bindPage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A page's popsubview and closesubview actions on its pop-up sub-view. */
@RunWith(RobolectricTestRunner::class)
class PopViewTest {

    /**
     * Gson's lenient parser accepts the unquoted keys and single quotes. needconfirm '1' with a
     * confirmtitle asks for a confirm button, and popsubview names the sub-view by its code p1,
     * with sizes given as percentages.
     */
    private val protocol = """{pageinfo:{code:'P1', title:'Order', type:'1'},
        view:{body:{type:'layout', code:'root', content:[]},
              subviews:[{type:'popview', code:'p1', title:'Pick', needconfirm:'1', confirmtitle:'OK',
                         content:[{type:'text', code:'t1', value:'hello'}]}]},
        presenter:{handlers:[
            {code:'open', actions:[{type:'popsubview', viewcode:'p1', viewwidth:'80%', viewheight:'50%'}]},
            {code:'close', actions:[{type:'closesubview'}]}]}}"""

    /**
     * Runs a presenter handler by its code, as a control event would.
     */
    private fun run(page: FormPage2, handler: String) {
        page.executeEvent(EventContext().apply { handlerID = handler }, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun popSubviewShowsTheSubViewAndCloseSubviewDismissesIt() {
        registerDefaultAction()
        VMService.startup()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = bindPage(host, protocol).first
        // Lets work queued while binding run before the first event.
        shadowOf(Looper.getMainLooper()).idle()

        run(page, "open")
        // The latest dialog Robolectric has seen is the sub-view, shown as an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The title view shows the sub-view's title, and because needconfirm is 1 the confirm
        // button is visible.
        assertEquals("Pick", dialog.findViewById<TextView>(R.id.popview_title)!!.text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<Button>(R.id.popview_confirm)!!.visibility)

        run(page, "close")
        // closesubview names no view code, yet it dismisses the open sub-view.
        assertFalse(dialog.isShowing)
    }
}
