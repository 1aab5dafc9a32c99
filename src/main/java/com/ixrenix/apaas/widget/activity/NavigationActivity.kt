/*
 * Activity base that shows a NavigationBar at the top of the screen. The bar becomes the support
 * action bar's custom view when an action bar exists. Otherwise setContentView wraps the content
 * in a vertical LinearLayout with the bar as its first child. onCreate must run before
 * setContentView, because both content paths read navigationBar. The left button triggers back,
 * the right button does nothing unless overridden, and a switch to portrait clears the action bar
 * container's right margin.
 */
package com.ixrenix.apaas.widget.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.ActionBarContainer
import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.appcompat.widget.Toolbar
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.navigationbar.NavigationBarListener
import com.ixrenix.apaas.quarora_lib.R

/**
 * 带导航栏的 Activity 基类。
 *
 */

open class NavigationActivity : BasicActivity(),
    NavigationBarListener {
    /**
     * Assigned in onCreate; reading it earlier, for example calling setContentView before
     * super.onCreate, throws UninitializedPropertyAccessException.
     */
    lateinit var navigationBar: NavigationBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bar copies the status bar color, so both share the nav_default color.
        window.statusBarColor = resources.getColor(R.color.nav_default)

        navigationBar = NavigationBar(this)
        navigationBar.setBackgroundColor(window.statusBarColor)
        navigationBar.setListener(this)
        attachNavigationBar()
    }

    private fun attachNavigationBar() {
        // With no action bar, as in a NoActionBar theme, the bar stays detached and setContentView
        // inserts it instead.
        this.supportActionBar ?: return
        val params =
            ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)

        this.supportActionBar?.run {
            elevation = 0f
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(false)
            // MATCH_PARENT in both directions lets the bar fill the custom view slot.
            setCustomView(navigationBar, params)
            show()
        }

        (navigationBar.parent as Toolbar).setContentInsetsAbsolute(0, 0)
    }

    override fun setContentView(layoutResID: Int) {
        // A null parent means the bar was not attached, so the layout is inflated here and routed
        // through setContentView(View) below, which adds the bar.
        if (supportActionBar == null || navigationBar.parent == null) {
            setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
        } else {
            super.setContentView(layoutResID)
        }
    }

    override fun setContentView(view: View?) {
        if (supportActionBar == null || navigationBar.parent == null) {
            val rootLinear = LinearLayout(this)
            rootLinear.orientation = LinearLayout.VERTICAL
            rootLinear.addView(
                navigationBar,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dp2px(56.0f)
                )
            )
            // Because the bar is added first with a fixed height, the MATCH_PARENT content gets
            // the remaining height of the vertical layout.
            rootLinear.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            super.setContentView(rootLinear)
        } else {
            super.setContentView(view)
        }
    }

    override fun onClickLeftButton() {
        // The left button acts like the system back key.
        onBackPressed()
    }

    /**
     * Left empty so subclasses can override it.
     */
    override fun onClickRightButton() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Walks up from the bar to the nearest ActionBarContainer; when the bar lives in the
        // LinearLayout, none is found and container stays null.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            var container: ActionBarContainer? = null
            var parent: ViewParent? = navigationBar.parent
            while (parent != null) {
                if (parent is ActionBarContainer) {
                    container = parent
                    break
                }

                parent = parent.parent
            }

            val p = container?.layoutParams
            // The type check also fails for null, so a missing container returns here.
            if (p !is ActionBarOverlayLayout.LayoutParams) return
            // Only the right margin is reset, and only on a change to portrait; landscape leaves
            // the layout as the framework set it.
            p.rightMargin = 0
        }
    }
}
