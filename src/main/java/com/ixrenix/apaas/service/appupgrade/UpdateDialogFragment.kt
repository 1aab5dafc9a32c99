package com.ixrenix.apaas.service.appupgrade

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The upgrade dialog: new version and its log, with the buttons its delegate offers.
 */
class UpdateDialogFragment : DialogFragment() {

    private var delegate: UpgradeDialogFragmentDelegate? = null

    fun show(manager: FragmentManager, tag: String, delegate: UpgradeDialogFragmentDelegate) {
        this.delegate = delegate
        isCancelable = false
        show(manager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bean = arguments?.getSerializable("update_dialog_values") as? UpdateAppBean ?: UpdateAppBean()
        val delegate = delegate
        return AlertDialog.Builder(requireContext()).apply {
            setIcon(arguments?.getInt("top_resId") ?: 0)
            setTitle("发现新版本 ${bean.newVersion}")
            setMessage(bean.updateLog)
            if (delegate?.okButtonEnable() == true) {
                setPositiveButton(delegate.okDescribution()) { _, _ -> delegate.okButtonTapClear() }
            }
            if (delegate?.cancelButtonEnable() == true) {
                setNegativeButton(delegate.cancelDescribution()) { _, _ -> delegate.cancelButtonTapClear() }
            }
        }.create()
    }
}
