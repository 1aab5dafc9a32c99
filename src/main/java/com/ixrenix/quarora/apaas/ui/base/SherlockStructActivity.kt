/*
 * Wraps every subclass screen in a drawer layout with a drawn top navigation bar and a side
 * navigation view. onCreate inflates that shell, puts the bar at the top of mainLayout and gives
 * it a round default avatar, and the overridden setContentView calls then append subclass views
 * below the bar. On the first data-load resume, a receiver for "logo_refresh" broadcasts is
 * registered. Each broadcast decodes the file named in its "avatar_path" extra and shows it both
 * on the bar's left button and in the drawer header's portrait. onDestroy unregisters that
 * receiver.
 */
package com.ixrenix.quarora.apaas.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.activity.BasicActivity
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.navigationbar.NavigationBarListener
import com.ixrenix.quarora.util.BitmapUtil
import com.ixrenix.quarora.widget.CircleImageDrawable
import com.ixrenix.apaas.widget.view.photo.RoundImageView

open class SherlockStructActivity : BasicActivity(), NavigationBarListener {

    private lateinit var mainLayout: LinearLayout
    lateinit var navigationBar: NavigationBar //假导航栏
    lateinit var navigationView: NavigationView //侧边栏
    private lateinit var mainDrawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The super call is needed because the override below adds into mainLayout, which is a
        // lateinit that is not yet assigned at this point.
        super.setContentView(R.layout.activity_sherlock_struct)
        mainDrawerLayout = findViewById(com.ixrenix.apaas.android.R.id.main_drawer_layout)
        mainLayout = findViewById(R.id.main_layout)
        navigationView = findViewById(R.id.side_navigation)

        // The bar takes the same color as the status bar, so the two read as one strip.
        window.statusBarColor = resources.getColor(com.ixrenix.apaas.vm.R.color.nav_default)
        navigationBar = NavigationBar(this)
        navigationBar.setBackgroundColor(window.statusBarColor)
        navigationBar.setListener(this)
        // The bar is added first, so it sits at the top of mainLayout and later content goes below
        // it; 56 dp is converted to pixels.
        mainLayout.addView(navigationBar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(56f)))
        //获取默认头像
        val options = BitmapFactory.Options()
        // A sample size of 1 decodes the default avatar at full resolution.
        options.inSampleSize = 1
        val logoBmp = BitmapFactory.decodeResource(this.resources, R.drawable.bar_avatar_w, options)
        val roundIcon = CircleImageDrawable(logoBmp)
        navigationBar.setLeftButton(roundIcon)
        // This only sets the drawer's lock mode to unlocked; it does not slide the drawer open.
        openDrawer()
    }


    override fun setContentView(layoutResID: Int) {
        // With a null parent, the inflated root's layout attributes are dropped, so mainLayout
        // uses its default LayoutParams when the view is added.
        val view = LayoutInflater.from(this).inflate(layoutResID, null)
        setContentView(view)
    }

    override fun setContentView(view: View) {
        // Each call appends below the bar, so calling it twice stacks both views.
        mainLayout.addView(view)
    }

    override fun onClickLeftButton() {
        mainDrawerLayout.openDrawer(GravityCompat.START)
    }

    override fun onClickRightButton() {

    }

    override fun onResumeLoadData(isFirst: Boolean) {
        super.onResumeLoadData(isFirst)
        // The receiver is registered on the first load only; later resumes return early.
        if (!isFirst) return
        registerLogoChangeBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterLogoChangeBroadcast()
    }

    /**
     * This is non-null only between registration and onDestroy, and the null check in registration
     * prevents a second receiver.
     */
    var logoChangeReceiver: BroadcastReceiver? = null

    inner class LogoChangeReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val logoPath = intent.getStringExtra("avatar_path")
            if(logoPath.isNullOrEmpty()) {
                return@onReceive
            }
            val options = BitmapFactory.Options()
            // A sample size of 2 halves each side, so a 400x400 file decodes to 200x200.
            options.inSampleSize = 2
            // decodeFile returns null for an unreadable or non-image file, and the current logo is
            // then kept.
            val newHeaderLogo = BitmapFactory.decodeFile(logoPath, options)?:return@onReceive
            setHeaderLogo(newHeaderLogo)
        }
    }

    fun setHeaderLogo(logo:Bitmap) {
        // The bitmap is scaled once, and the same result feeds both the bar icon and the header
        // portrait.
        val fix = BitmapUtil.fitBitmap(this@SherlockStructActivity, logo, 35)
        val roundIcon = CircleImageDrawable(fix)
        navigationBar.setLeftButton(roundIcon)
        getNavigationHead().findViewById<RoundImageView>(R.id.portrait_img).setImageBitmap(fix)
    }

    private fun registerLogoChangeBroadcast() {
        if(logoChangeReceiver == null) {
            logoChangeReceiver = LogoChangeReceiver()
            val filter = IntentFilter()
            filter.addAction("logo_refresh")
            registerReceiver(logoChangeReceiver, filter)
        }
    }

    private fun unregisterLogoChangeBroadcast() {
        logoChangeReceiver?.apply {
            // Inside apply, this is the receiver, so it is unregistered from this activity.
            unregisterReceiver(this)
        }
        // Clearing the field lets a later registration create a fresh receiver.
        logoChangeReceiver = null
    }

    /**
     * Shuts the drawer; it stays unlocked, so it can be swiped open again.
     */
    fun closeDrawer() {
        mainDrawerLayout.closeDrawers()
    }

    fun openDrawer() {
        mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    fun getNavigationBody() : ListView {
        // The view is looked up inside the navigation view on every call and is not cached.
        return navigationView.findViewById(R.id.main_nav_list)
    }

    fun getNavigationHead(): RelativeLayout {
        return navigationView.findViewById(R.id.nav_head_layout)
    }
}
