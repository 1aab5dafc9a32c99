/*
 * Opens the customer message detail screen from any context, storing the caller's listener and the
 * bundle in companion fields before the launch so both are already set when the activity starts.
 */
package com.ixrenix.apaas.engine.message.customermessage

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageDetailActivity

import java.lang.ref.WeakReference

class ActivityCusMsgInnerService {

    companion object{

        var onCheckMessageListener: OnCheckMessageListener? = null

        /**
         * Held weakly, so it does not keep the bundle alive, and readers must handle a cleared or
         * null value.
         */
        var tempBundle : WeakReference<Bundle>?=null

        fun startCustomerMessageActivity(
            context: Context,
            bundle: Bundle,
            onCheckMessageListener: OnCheckMessageListener?
        ) {

            tempBundle = WeakReference(bundle)
            this.onCheckMessageListener = onCheckMessageListener
            val intent = Intent(context, CustomerMessageDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
