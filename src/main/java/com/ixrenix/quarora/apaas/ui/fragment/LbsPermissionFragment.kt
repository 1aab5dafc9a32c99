/*
 * Shows a fixed-size, non-cancelable dialog that asks for location permission, and records in
 * shared preferences that the dialog was shown. Its button closes the dialog and starts the
 * permission request. When permission is granted, it checks the system location settings and
 * requests a location. The companion keeps a single instance, so the dialog is shown at most once
 * per process, and it exposes the stored shown flag for callers.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SPUtils

/**
 * 位置申请授权，又一个解散的Dialog
 */
class LbsPermissionFragment : DialogFragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Converts 320 by 250 dp to pixels for the window; this is skipped when there is no
            // dialog.
            dialog.window?.setLayout(
                DisplayUtil.dp2px(320F),
                DisplayUtil.dp2px(250F)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lbs_permission, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btn: Button =  view.findViewById(R.id.btn_lbs_permission)
        // If the fragment is not attached, no listener is set and the shown flag is not saved.
        val context: Activity = activity ?: return
        // Saved as soon as the view is created, before the user taps anything.
        saveDialogLoaded(context)

        btn.setOnClickListener {
            // Closes this dialog first. Only when permission is granted are system location
            // settings checked and a location requested with default options.
            dismiss()
            QuaroraLBSService.ensureLbsPermission(context) {
                if (it){
                    QuaroraLBSService.checkSysLbsSettingAndSetup(context)
                    // Uses default options, and the result callback is empty.
                    QuaroraLBSService.doLocation(context, LbsOption()){

                    }
                }
            }
        }
    }

    companion object {


        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"


        /**
         * Set on the first startDialog call and never cleared here, so later calls do nothing.
         */
        private var popDialog : LbsPermissionFragment? = null

        fun startDialog(ft: FragmentManager) {
            // Locks the companion so that concurrent calls cannot create two dialogs.
            synchronized(this){
                if (popDialog == null){
                    popDialog = LbsPermissionFragment().apply {
                        setStyle(STYLE_NO_TITLE, com.ixrenix.apaas.vm.R.style.SelectPopTheme)
                        show(ft, "lbsPermission")
                        // Back presses and outside taps cannot close the dialog, so only the
                        // button does.
                        setCancelable(false)
                    }
                }
            }

        }

        fun getDialogLoaded(context: Context) : Boolean {
            // Returns false until saveDialogLoaded has stored true under the same file and key.
            return SPUtils.getBoolean(context, "userinfo", "permissionRequestDialog", false)
        }

        fun saveDialogLoaded(context: Context) {
            SPUtils.putBoolean(context, "userinfo", "permissionRequestDialog", true)
        }
    }
}
