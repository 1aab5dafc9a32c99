package com.ixrenix.apaas.vm.scene.receipt

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.ixrenix.apaas.vm.R
import org.junit.After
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

    private fun cashier(channels: ArrayList<String>? = null) =
        Intent(RuntimeEnvironment.getApplication(), ReceiptActivity::class.java)
            .putExtra("amount", "12.50")
            .putExtra("receiptname", "门店一")
            .putExtra("complationhandling", "afterpaid")
            .putStringArrayListExtra("channels", channels)
            .putExtra("inputParam", HashMap<String, Any>())

    @After
    fun clear() {
        ReceiptRequestManager.onExcEventListener = null
    }

    @Test
    fun cashierOpensOnTheScanScreenWithTheDefaultChannels() {
        Robolectric.buildActivity(ReceiptActivity::class.java, cashier()).setup().use { controller ->
            val activity = controller.get()
            assertEquals("12.50", activity.findViewById<TextView>(R.id.tv_amount).text.toString())
            assertEquals("门店一", activity.findViewById<TextView>(R.id.tv_company).text.toString())
            val vm = ViewModelProvider(activity).get(ReceiptViewModel::class.java)
            assertEquals(listOf("微信", "支付宝", "银联", "QQ钱包", "京东"), vm.channels!!.map { it.name })
            assertTrue(vm.selectChannel.value!!.selected)
        }
    }

    @Test
    fun givenChannelsAreListedAndTheFirstIsChosen() {
        Robolectric.buildActivity(ReceiptActivity::class.java, cashier(arrayListOf("ALIPAY", "JD"))).setup().use { controller ->
            val vm = ViewModelProvider(controller.get()).get(ReceiptViewModel::class.java)
            assertEquals(listOf("ALIPAY", "JD"), vm.channels!!.map { it.code })
            assertEquals("ALIPAY", vm.selectChannel.value!!.code)
        }
    }

    @Test
    fun finishingAPaidReceiptRunsTheCompletionActionOnThePage() {
        val events = mutableListOf<String>()
        ReceiptRequestManager.onExcEventListener = object : OnExcEventListener {
            override fun excEvent(eventCode: String) {
                events += eventCode
            }
        }
        Robolectric.buildActivity(ReceiptActivity::class.java, cashier()).setup().use { controller ->
            val activity = controller.get()
            Navigation.findNavController(activity, R.id.receipt_content_fragment)
                .navigate(R.id.action_receiptScanFragment_to_receiptSuccessFragment)
            ShadowLooper.idleMainLooper()
            activity.findViewById<Button>(R.id.btn_success).performClick()
            assertEquals(listOf("afterpaid"), events)
            assertTrue(activity.isFinishing)
        }
    }
}
