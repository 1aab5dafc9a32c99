package com.ixrenix.apaas.photolib.util

import android.view.View
import com.ixrenix.apaas.widget.OnSafeClickListener

/**
 * Click handler with the app-wide one-second lockout of OnSafeClickListener.
 */
fun View.setOnSafeClickListener(block: (View) -> Unit) {
    setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(view: View) {
            block(view)
        }
    })
}
