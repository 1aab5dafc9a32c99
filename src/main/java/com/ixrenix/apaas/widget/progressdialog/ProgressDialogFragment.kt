/*
 * Owns at most one MaterialDialog that shows an indeterminate spinner with a title and tip text.
 * Each openProgress dismisses any previous dialog and builds a new one with optional neutral and
 * cancel actions. Button handlers run only while the dialog is still referenced and then close it.
 * Showing and dismissing happen only while the host activity is alive.
 */
package com.ixrenix.apaas.widget.progressdialog

import android.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback

class ProgressDialogFragment : Fragment() {
	private var progressDialog: MaterialDialog? = null

	override fun onStop() {
		super.onStop()
	}

	fun openProgress(tip: String, externalText: String?, externalHandler: (() -> Int)? = null, cancelHandler: (() -> Int)? = null) {
		if (progressDialog != null) progressDialog?.dismiss()
		var builder = MaterialDialog.Builder(activity)
				.canceledOnTouchOutside(false)
				.progress(true, 0)
				.title("系统信息")
				.content(tip)
		// The neutral button is added only when both text and handler are given. onAny fires for
		// every action, so the check keeps it to NEUTRAL.
		if (externalHandler != null && externalText != null) builder.neutralText(externalText).onAny(SingleButtonCallback { dialog, which ->
			if (which == DialogAction.NEUTRAL) {
				// Once closeProgress has cleared the field, the handler is skipped.
				if (progressDialog != null) externalHandler()
				closeProgress()

			}
		})

		if (cancelHandler != null) {
			builder.negativeText("取消").onNegative(SingleButtonCallback { dialog, which ->
				if (progressDialog != null) cancelHandler()
				closeProgress()
			})
			// Back-press cancellation goes through the same handler as the cancel button. Without
			// a handler, cancelable(false) blocks both.
			builder.cancelListener { di ->
				if (progressDialog != null) cancelHandler()
				closeProgress()
			}
		} else
			builder.cancelable(false)
		progressDialog = builder.build()
		// The dialog is always built and stored, but it is shown only when the activity is alive.
		if (activity != null && !activity.isFinishing && !activity.isDestroyed)
			progressDialog!!.show()
	}

	fun openProgress(tip: String, cancelHandler: (() -> Int)? = null) {
		if (progressDialog != null) progressDialog?.dismiss()
		var builder = MaterialDialog.Builder(activity)
				.canceledOnTouchOutside(false)
				.progress(true, 0)
				.title("系统信息")
				.content(tip)
		if (cancelHandler != null) {
			builder.negativeText("取消").onNegative(SingleButtonCallback { dialog, which ->
				if (progressDialog != null) cancelHandler()
				closeProgress()
			})
			builder.cancelListener { di ->
				if (progressDialog != null) cancelHandler()
				closeProgress()
			}
		} else
			builder.cancelable(false)
		progressDialog = builder.build()
		if (activity != null && !activity.isFinishing && !activity.isDestroyed)
			progressDialog!!.show()
	}

	/**
	 * The field is cleared even when the activity is gone, so modifyContent does nothing
	 * afterwards.
	 */
	fun closeProgress() {
		if (activity != null && !activity.isFinishing && !activity.isDestroyed)
			if (progressDialog != null) progressDialog?.dismiss()
		progressDialog = null
	}

	fun modifyContent(content: String) {
		if (progressDialog != null) progressDialog?.setContent(content)
	}
}
