package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback

/*
 * The completions DetailActivity hands to its view model's steps, one per button.
 */

/** The next step's candidates are known: close the progress and let the user pick (handleOnPerson). */
private class PersonCompletion(private val activity: DetailActivity, private val option: ApprovalOptions) :
    CompletionCallback<PersonDescri> {
    override fun successHandler(result: PersonDescri) {
        activity.closeProgress()
        activity.handleOnPerson(result, option)
    }

    override fun failHandler(e: Exception) {
        activity.closeProgress()
        activity.showExceptionAlert(e)
    }
}

internal fun submitCallback(activity: DetailActivity): CompletionCallback<PersonDescri> = PersonCompletion(activity, ApprovalOptions.SUBMIT)

internal fun agreeCallback(activity: DetailActivity): CompletionCallback<PersonDescri> = PersonCompletion(activity, ApprovalOptions.AGREE)

internal fun rejectCallback(activity: DetailActivity): CompletionCallback<PersonDescri> = PersonCompletion(activity, ApprovalOptions.REJECT)

/** Add-sign: the step is predicted as an agree, then the support screen picks the added members. */
internal fun addCallback(activity: DetailActivity): CompletionCallback<PersonDescri> = object : CompletionCallback<PersonDescri> {
    override fun successHandler(result: PersonDescri) {
        activity.closeProgress()
        activity.startSupportActivity(result, null, DetailSupportActivity.TYPE_ADD, activity.vm.handlePerson(result).first)
    }

    override fun failHandler(e: Exception) {
        activity.closeProgress()
        activity.showExceptionAlert(e)
    }
}

internal fun abortStepCallback(activity: DetailActivity): CompletionCallback<ProcessDetail> = AbandonCompletion(activity)

internal fun rollBackCallback(activity: DetailActivity): CompletionCallback<ProcessDetail> = RollbackCompletion(activity)

internal fun commentCallback(activity: DetailActivity): CompletionCallback<ProcessDetail> = CommActivityCompletion(activity)

internal fun changeCallback(activity: DetailActivity): CompletionCallback<ProcessDetail> = TransformCompletion(activity)

internal fun hastenCallback(activity: DetailActivity): CompletionCallback<String> = ReminderCompletion(activity)

internal fun shareCallback(activity: DetailActivity): CompletionCallback<ProcessDetail> = ShareCompletion(activity)

internal fun abandonAskCallback(editText: EditText, tvError: TextView, activity: DetailActivity) =
    AbandonConfirmAction(editText, tvError, activity)

internal fun withdrawTextWatcher(tvError: TextView): TextWatcher = ErrorHideWatcher(tvError)

internal fun withdrawClickListener(tvError: TextView, activity: DetailActivity, dialogView: View, editText: EditText,
                                   option: ApprovalOptions) =
    WithdrawClickListener(tvError, activity, dialogView, editText, option)

/** The detail step could not be run (missing detail or a failed submit check). */
class DetailErrorException(message: String) : Exception(message)

/** The user must complete something first (e.g. an opinion). */
class DetailBizException(message: String) : Exception(message)
