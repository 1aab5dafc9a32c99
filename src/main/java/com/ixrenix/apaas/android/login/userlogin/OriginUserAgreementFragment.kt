package com.ixrenix.apaas.android.login.userlogin

import android.content.Context
import androidx.fragment.app.DialogFragment

/**
 * Base of the user-agreement dialog that the login module shows (APaaSLoginModule settings'
 * userAgreementClass). The hosting activity implements NoticeListener and goes on from its answer.
 */
open class OriginUserAgreementFragment : DialogFragment() {

    interface NoticeListener {
        fun onPositiveClick(dialog: DialogFragment)
        fun onNegativeClick(dialog: DialogFragment)
    }

    private var listener: NoticeListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? NoticeListener
    }

    fun onPositiveCallback() {
        listener?.onPositiveClick(this)
    }

    fun onNegativeCallback() {
        listener?.onNegativeClick(this)
    }
}
