/*
 * Help screen with a button that opens OnlineServiceActivity and a web view showing a help page
 * bundled in the app's assets.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.quarora.webview.MyWebView

class SupportCenterActivity : NavigationActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_center)

        init()
    }

    private fun init(){
        navigationBar.setTitle("帮助中心")
        findViewById<Button>(R.id.service_btn).setOnClickListener {
            Intent(this,OnlineServiceActivity::class.java).also { startActivity(it) }
        }
        val webLayout = findViewById<LinearLayout>(R.id.service_web_layout)
        // The web view is built in code rather than inflated, so it gets no XML attributes.
        val myWebView = MyWebView(this, null)
        // -1 is MATCH_PARENT, so the web view fills the layout in both directions.
        webLayout.addView(myWebView, ViewGroup.LayoutParams(-1,-1))
        // Loaded from the APK's assets folder, so the page needs no network.
        val url = "file:///android_asset/app_help_page/index.html"
        myWebView.loadUrl(url)
    }
}
