package com.ixrenix.apaas.lbs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixrenix.apaas.service.R

/**
 * 系统定位开关关闭时的提示框：引导用户打开系统位置信息设置。
 */
class LbsProviderNotiFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.lbs_service_unable)
            .setPositiveButton(R.string.lbs_provider_open) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(R.string.lbs_provider_cancel, null)
            .create()
    }

    companion object {
        const val TAG = "LbsProviderNotiFragment"

        @JvmStatic
        fun startDialog(fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                LbsProviderNotiFragment().show(fm, TAG)
            }
        }
    }
}
