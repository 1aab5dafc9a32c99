/*
 * Drives the cashier screen ReceiptActivity from intents that carry an amount, a receipt name, a
 * completion event and optional payment channels. Its ReceiptViewModel holds the channel list and
 * the selection. The activity's navigation controller moves between the scan, QR code and success
 * fragments. ReceiptRequestManager holds shared static state: its listener carries the completion
 * event back to the page, and qrCodeUrl holds the address shown in the code. The last two cases
 * log in against a local BackendServer started once for the class, and follow a payment through
 * the server's payments store to the success screen.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.ixrenix.apaas.vm.R
import backend.BackendServer
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReceiptActivityTest {

    companion object {
        /**
         * Shared by every case; the payments it records stay until they are cleared.
         */
        lateinit var server: BackendServer

        /**
         * One server for the whole class, started before the first case and stopped after the
         * last.
         */
        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    /**
     * With a null channels list the view model uses its default channels; the empty inputParam map
     * travels as a Serializable HashMap.
     */
    private fun cashier(channels: ArrayList<String>? = null) =
        Intent(RuntimeEnvironment.getApplication(), ReceiptActivity::class.java)
            .putExtra("amount", "12.50")
            .putExtra("receiptname", "门店一")
            .putExtra("complationhandling", "afterpaid")
            .putStringArrayListExtra("channels", channels)
            .putExtra("inputParam", HashMap<String, Any>())

    @After
    fun clear() {
        // The listener lives on ReceiptRequestManager, so it is cleared after each case to keep
        // one case's events out of the next.
        ReceiptRequestManager.onExcEventListener = null
    }

    @Test
    fun cashierOpensOnTheScanScreenWithTheDefaultChannels() {
        // use closes the controller when the block ends, which tears the activity down.
        Robolectric.buildActivity(ReceiptActivity::class.java, cashier()).setup().use { controller ->
            val activity = controller.get()
            assertEquals("12.50", activity.findViewById<TextView>(R.id.tv_amount).text.toString())
            assertEquals("门店一", activity.findViewById<TextView>(R.id.tv_company).text.toString())
            val vm = ViewModelProvider(activity).get(ReceiptViewModel::class.java)
            // Without a channels extra, the view model lists five default channels, named as
            // shown, and its current channel is marked selected.
            assertEquals(listOf("微信", "支付宝", "银联", "QQ钱包", "京东"), vm.channels!!.map { it.name })
            assertTrue(vm.selectChannel.value!!.selected)
        }
    }

    @Test
    fun givenChannelsAreListedAndTheFirstIsChosen() {
        Robolectric.buildActivity(ReceiptActivity::class.java, cashier(arrayListOf("ALIPAY", "JD"))).setup().use { controller ->
            val vm = ViewModelProvider(controller.get()).get(ReceiptViewModel::class.java)
            // Given channel codes keep their order, and the first becomes the selection.
            assertEquals(listOf("ALIPAY", "JD"), vm.channels!!.map { it.code })
            assertEquals("ALIPAY", vm.selectChannel.value!!.code)
        }
    }

    @Test
    fun finishingAPaidReceiptRunsTheCompletionActionOnThePage() {
        val events = mutableListOf<String>()
        // Records the event codes the receipt screen sends back to the page.
        ReceiptRequestManager.onExcEventListener = object : OnExcEventListener {
            override fun excEvent(eventCode: String) {
                events += eventCode
            }
        }
        Robolectric.buildActivity(ReceiptActivity::class.java, cashier()).setup().use { controller ->
            val activity = controller.get()
            // Goes straight to the success fragment, without any payment.
            Navigation.findNavController(activity, R.id.receipt_content_fragment)
                .navigate(R.id.action_receiptScanFragment_to_receiptSuccessFragment)
            // The navigation is applied through the main looper, so the looper is drained before
            // the success button is looked up.
            ShadowLooper.idleMainLooper()
            activity.findViewById<Button>(R.id.btn_success).performClick()
            // The complationhandling extra, afterpaid, is the event code sent, and the screen then
            // finishes.
            assertEquals(listOf("afterpaid"), events)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun thePaymentQrCodeOfTheStandInIsShownAndItsPaymentLeadsToSuccess() {
        // The payment requests go to the server as the logged-in demo user.
        loginAsDemo(server)
        try {
            // the receipt action of the "qufuba" service names its fixed payment interfaces
            val intent = cashier().putExtra("getreceipturl", "1120878392602923095").putExtra("receiptwithcode", "1120878392602923097")
                .putExtra("getstatus", "1120878392602923093").putExtra("qufuba", "1")
            Robolectric.buildActivity(ReceiptActivity::class.java, intent).setup().use { controller ->
                val activity = controller.get()
                val navigation = Navigation.findNavController(activity, R.id.receipt_content_fragment)
                // The QR code fragment is opened directly; await then waits until the code image
                // is visible and drawn.
                navigation.navigate(R.id.action_receiptScanFragment_to_receiptQRCodeFragment)
                await { activity.findViewById<android.widget.ImageView>(R.id.img_qrcode)?.run { visibility == android.view.View.VISIBLE && drawable != null } == true }
                // single() both reads the payment and checks that the server holds exactly one.
                val order = server.area<backend.DataRoutes>().payments.values.single()
                // The payment carries the amount, the WEIXIN channel and PAYING as its status
                // until the code is used.
                assertEquals(listOf("12.50", "WEIXIN", "PAYING"), listOf("amount", "channel", "status").map { order[it].asString })
                // the customer's wallet opens the address the code holds
                assertEquals("paid", java.net.URL(ReceiptRequestManager.qrCodeUrl).readText())
                // The screen then reaches the success fragment by itself.
                await { navigation.currentDestination?.id == R.id.receiptSuccessFragment }
            }
        } finally {
            // Logs out whatever happened, so a later case does not start inside this user's
            // session.
            LoginOperation.forceLogoutIfNeed()
        }
    }

    @Test
    fun aFailedPaymentIsRetriedWithANewCodeWhosePaymentLeadsToSuccess() {
        loginAsDemo(server)
        try {
            val intent = cashier().putExtra("getreceipturl", "1120878392602923095").putExtra("receiptwithcode", "1120878392602923097")
                .putExtra("getstatus", "1120878392602923093").putExtra("qufuba", "1")
            Robolectric.buildActivity(ReceiptActivity::class.java, intent).setup().use { controller ->
                val activity = controller.get()
                val navigation = Navigation.findNavController(activity, R.id.receipt_content_fragment)
                navigation.navigate(R.id.action_receiptScanFragment_to_receiptQRCodeFragment)
                val codeShown = { activity.findViewById<android.widget.ImageView>(R.id.img_qrcode)?.run { visibility == android.view.View.VISIBLE && drawable != null } == true }
                await(codeShown)
                // the first payment fails; the cashier asks for a new code
                val vm = ViewModelProvider(activity).get(ReceiptViewModel::class.java)
                // The payment is looked up by the view model's order number and marked FAILED in
                // the server's store.
                server.area<backend.DataRoutes>().payments[vm.orderNo!!]!!.addProperty("status", "FAILED")
                // The failure shows the container with the retry button.
                await { activity.findViewById<android.view.View>(R.id.failed_btn_container).visibility == android.view.View.VISIBLE }
                activity.findViewById<Button>(R.id.btn_retry).performClick()
                // The retry shows a new code, whose address is read again below and pays.
                await(codeShown)
                assertEquals("paid", java.net.URL(ReceiptRequestManager.qrCodeUrl).readText())
                await { navigation.currentDestination?.id == R.id.receiptSuccessFragment }
            }
        } finally {
            // The payments are removed so a later case's single() finds only its own payment.
            server.area<backend.DataRoutes>().payments.clear()
            LoginOperation.forceLogoutIfNeed()
        }
    }
}
