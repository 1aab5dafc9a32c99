/*
 * Hides an error label once the watched text becomes non-empty. It never shows the label again, so
 * clearing the text leaves it hidden.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

internal class ErrorHideWatcher(private val tvError: TextView) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (!TextUtils.isEmpty(s.toString())) {
                tvError.visibility = View.GONE
            }
        }

        /**
         * TextWatcher requires these two callbacks, and both do nothing here.
         */
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
