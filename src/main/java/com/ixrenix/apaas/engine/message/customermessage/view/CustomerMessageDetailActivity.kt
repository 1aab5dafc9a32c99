package com.ixrenix.apaas.engine.message.customermessage.view

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.engine.message.customermessage.ActivityCusMsgInnerService

/**
 * Shows one customer message: its "title", then its other extras as text. Showing it counts as
 * checking it, which the caller's OnCheckMessageListener is told.
 */
class CustomerMessageDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        title = extras.getString("title") ?: ""
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        extras.keySet().filter { it != "title" }.sorted().forEach { key ->
            content.addView(TextView(this).apply { text = extras.get(key)?.toString() ?: "" })
        }
        setContentView(ScrollView(this).apply { addView(content) })
        ActivityCusMsgInnerService.onCheckMessageListener?.onCheckMessage(extras)
    }
}
