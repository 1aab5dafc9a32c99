/*
 * Shows a refresh icon in a rounded, bordered white box and passes taps on to a registered
 * listener. The owner answers a tap by setting refreshStatus. REFRESHING spins the icon with no
 * end and makes later taps do nothing. NORMAL stops the spin and lets taps through again.
 */
package com.ixrenix.apaas.widget.view.address

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.setBorder
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor

class RefreshView(context: Context) : LinearLayout(context), View.OnClickListener {
    private val imageView: AppCompatImageView = AppCompatImageView(context)
    private var listener: RefreshViewListener? = null

    init {
        imageView.setImageResource(R.drawable.icon_location_refresh)
        val padding = DisplayUtil.dp2px(7f)
        imageView.setPadding(padding, padding, padding, padding)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener(this)
        // -0x1 is the ARGB int 0xFFFFFFFF, so the box is filled opaque white.
        this.setCornerRadius(DisplayUtil.dp2px(3f).toFloat()).setBorder(1, ThemeColor.flatDarkGray())
                .setFillColor(-0x1)
    }

    override fun onClick(v: View?) {
        // Ignoring taps while refreshing keeps the listener from starting a second refresh before
        // the first ends.
        if (refreshStatus == RefreshStatus.REFRESHING) {
            return
        }
        listener?.onClick(this)
    }

    fun addListener(listener: RefreshViewListener?) {
        this.listener = listener
    }


    private fun refreshStatusDidChange() {
        setOnClickListener(this)
        when (refreshStatus) {
            RefreshStatus.NORMAL -> stopAnimation()
            RefreshStatus.REFRESHING -> startAnimation()
            else -> {}
        }
    }

    private fun startAnimation() {
        // Pivoting at half the view's own width and height turns the icon about its centre; one
        // turn takes 800 ms, and a repeat count of -1 keeps it turning until stopAnimation clears
        // it.
        val rotate = RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 800
        rotate.repeatCount = -1
        imageView.animation = rotate
        imageView.startAnimation(rotate)
    }

    private fun stopAnimation() {
        imageView.clearAnimation()
    }

    var refreshStatus = RefreshStatus.NORMAL
        set(value) {
            // Skipping an unchanged value keeps a repeated REFRESHING from restarting the spin.
            if (value == field) {
                return
            }
            field = value
            refreshStatusDidChange()
        }
}
