package com.ixrenix.apaas.widget.activity

import android.os.Bundle

/**
 * BasicActivity without a navigation bar (login and splash screens): the action bar is hidden.
 */
open class NoNavigationActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
    }
}
