package com.ixrenix.apaas.widget.activity

import android.os.Bundle

/**
 * Base screen without the navigation bar: the action bar is hidden and the content fills the
 * window (login, splash and other full-screen pages).
 */
open class NoNavigationActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
    }
}
