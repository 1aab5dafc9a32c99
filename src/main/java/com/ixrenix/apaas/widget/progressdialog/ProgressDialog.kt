/*
 * Keeps one headless ProgressDialogFragment per Activity, stored in its fragment manager under a
 * fixed tag, and forwards open, close and content changes to it so the dialog lives with that
 * fragment. Each constructor returns early on a finishing or destroyed activity, which leaves the
 * fragment null and turns every later call into a no-op. The nested Continue object shares one
 * instance across callers and counts opens so the dialog closes only after the matching number of
 * closes.
 */
package com.ixrenix.apaas.widget.progressdialog

import android.app.Activity
import com.ixrenix.apaas.utils.Dispatcher
import java.util.Timer
import java.util.TimerTask

class ProgressDialog {

        companion object {
                private val TAG = ProgressDialog::class.java.name
        }

        /**
         * Stays null when the constructor ran on a finishing or destroyed activity.
         */
        private var progressDialogFragment: ProgressDialogFragment? = null

        /**
         * Continue compares this host activity by identity to decide whether its shared dialog
         * belongs to the caller.
         */
        val activity: Activity?
                get() = progressDialogFragment?.getActivity()

        constructor(activity: Activity) {
                if (activity.isDestroyed || activity.isFinishing) return
                progressDialogFragment = getFragment(activity)

        }

        @JvmOverloads
        constructor(activity: Activity, tip: String, cancelHandler: (() -> Int)? = null) {
                if (activity.isDestroyed || activity.isFinishing) return
                progressDialogFragment = getFragment(activity)
                openProgress(tip, cancelHandler);
        }

        @JvmOverloads
        constructor(activity: Activity, tip: String, btn_title: String, externalHandler: (() -> Int)? = null, cancelHandler: (() -> Int)? = null) {
                if (activity.isDestroyed || activity.isFinishing) return
                progressDialogFragment = getFragment(activity)
                openProgress(tip, btn_title, externalHandler, cancelHandler)
        }


        /**
         * Reuses the fragment already stored under TAG, or adds a new one.
         * executePendingTransactions attaches it at once, so the following openProgress sees a
         * host activity and a later lookup finds the same fragment. commitAllowingStateLoss lets
         * the add go through even after the activity saved its state.
         */
        private fun getFragment(activity: Activity): ProgressDialogFragment {
                var rxPermissionsFragment = findRxPermissionsFragment(activity)
                if (rxPermissionsFragment == null) {
                        rxPermissionsFragment = ProgressDialogFragment()
                        val fragmentManager = activity.fragmentManager
                        fragmentManager.beginTransaction()
                                .add(rxPermissionsFragment, TAG)
                                .commitAllowingStateLoss()
                        fragmentManager.executePendingTransactions()
                }
                return rxPermissionsFragment
        }

        private
        fun findRxPermissionsFragment(activity: Activity): ProgressDialogFragment? {
                return activity.fragmentManager
                        .findFragmentByTag(TAG) as ProgressDialogFragment?
        }

        @JvmOverloads
        fun openProgress(tip: String, cancelHandler: (() -> Int)? = null) {
                if (progressDialogFragment != null) progressDialogFragment?.openProgress(tip, cancelHandler)
        }

        @JvmOverloads
        fun openProgress(tip: String, externalText: String?, externalHandler: (() -> Int)? = null, cancelHandler: (() -> Int)? = null) {
                if (progressDialogFragment != null) progressDialogFragment?.openProgress(tip, externalText, externalHandler, cancelHandler)
        }

        fun closeProgress() {
                if (progressDialogFragment != null) progressDialogFragment?.closeProgress()
        }

        fun modifyContent(content: String) {
                if (progressDialogFragment != null) progressDialogFragment?.modifyContent(content)
        }


        // Shared dialog for nested open/close calls; it is closed once every open has been matched by a close.
        object Continue {

                private var progressDialog: ProgressDialog? = null
                private var count = 0

                @Synchronized
                fun open(activity: Activity, tip: String) {
                        // A dialog owned by another activity is closed and the count reset.
                        // Example: open(A) sets count 1, open(A) sets 2 and returns, and open(B)
                        // resets to 0, closes A's dialog, counts 1 and builds a new dialog for B.
                        if (progressDialog != null && progressDialog?.activity !== activity) {
                                count = 0
                                progressDialog?.closeProgress()
                        }
                        count++
                        if (count > 1) return
                        progressDialog = ProgressDialog(activity, tip)
                }

                @Synchronized
                fun close() {
                        // Example: after two opens the first close leaves count 1 and keeps the
                        // dialog, and the second reaches 0 and closes it. An unmatched close goes
                        // below zero, but forceClose puts the count back to 0.
                        count--
                        if (count <= 0) forceClose()
                }

                /**
                 * Each call starts a new java.util.Timer. When the delay in milliseconds expires,
                 * the timer task hands Continue.close to Dispatcher.main rather than touching the
                 * dialog from the timer's thread.
                 */
                fun close(delyTime: Long) {
                        Timer().schedule(object : TimerTask() {
                                override fun run() {
                                        Dispatcher.main {
                                                Continue.close()
                                        }
                                }
                        }, delyTime)
                }

                /**
                 * Drops the count to zero whatever opens are still outstanding, so the next open
                 * always builds a fresh dialog.
                 */
                fun forceClose() {
                        this.count = 0
                        progressDialog?.closeProgress()
                        progressDialog = null
                }


        }
}
