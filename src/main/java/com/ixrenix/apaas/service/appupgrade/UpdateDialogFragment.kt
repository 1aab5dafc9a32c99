package com.ixrenix.apaas.service.appupgrade

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The upgrade offer: the new version and its notes, with the delegate's buttons. */
class UpdateDialogFragment : DialogFragment() {
    private var delegate: UpgradeDialogFragmentDelegate? = null

    fun show(manager: FragmentManager, tag: String, delegate: UpgradeDialogFragmentDelegate) {
        this.delegate = delegate
        isCancelable = false
        retainInstance = true
        show(manager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bean = arguments?.getSerializable("update_dialog_values") as? UpdateAppBean
        val d = delegate
        val builder = AlertDialog.Builder(requireContext())
            .setTitle("发现新版本 ${bean?.newVersion ?: ""}")
            .setMessage(bean?.updateLog ?: "")
        if (d == null || d.okButtonEnable()) builder.setPositiveButton(d?.okDescribution() ?: "OK") { _, _ -> d?.okButtonTapClear() }
        if (d != null && d.cancelButtonEnable()) builder.setNegativeButton(d.cancelDescribution()) { _, _ -> d.cancelButtonTapClear() }
        return builder.create()
    }
}
