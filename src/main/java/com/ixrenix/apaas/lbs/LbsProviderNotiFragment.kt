/*
 * Shows a dialog saying the system location service is off. OK opens the location-source settings
 * and Cancel only dismisses the dialog. As a DialogFragment, the dialog is built again from
 * onCreateDialog when the fragment is recreated.
 */
package com.ixrenix.apaas.lbs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixrenix.apaas.service.R

/** Tells the user that the system location service is off, and offers its settings. */
class LbsProviderNotiFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.lbs_service_unable)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    companion object {
        fun startDialog(fragmentManager: FragmentManager) {
            // The tag lets the fragment manager find the dialog by name; each call adds a new
            // instance.
            LbsProviderNotiFragment().show(fragmentManager, "LbsProviderNotiFragment")
        }
    }
}
