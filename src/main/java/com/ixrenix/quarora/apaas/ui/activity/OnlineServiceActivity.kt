package com.ixrenix.quarora.apaas.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * Online customer service (from the drawer, the help centre and the login screen's support menu):
 * the service hotline, with a button that calls it.
 */
class OnlineServiceActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationBar.setTitle("在线客服".translate())
        val hotline = getString(R.string.page_about_hot_line_num)
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(48, 48, 48, 48)
        }
        layout.addView(TextView(this).apply { text = "客服热线".translate() + " " + hotline })
        layout.addView(Button(this).apply {
            text = "拨打客服热线".translate()
            setOnClickListener { DeviceUtil.call(this@OnlineServiceActivity, hotline) }
        })
        setContentView(layout)
    }
}
