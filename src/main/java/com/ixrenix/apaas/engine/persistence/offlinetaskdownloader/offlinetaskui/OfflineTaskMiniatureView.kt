/*
 * Shows a compact progress indicator, a percentage text over a progress bar, restyled in red with
 * a fail background when status becomes FAIL. The two child views are found by id on the first
 * PREPARE or PROGRESS assignment, and the FAIL branch and setSituation use them without looking
 * them up, so one of those statuses has to be set first.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.ixrenix.apaas.engine.R

class OfflineTaskMiniatureView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var progressTv: TextView

    private lateinit var progressBar: ProgressBar

    var status: Status = Status.PROGRESS
        set(value) {

            field = value

            when(value) {
                Status.PREPARE, Status.PROGRESS -> {
                    if (!::progressTv.isInitialized) {
                        progressTv = findViewById(R.id.tv_progress)
                    }
                    if (!::progressBar.isInitialized) {
                        progressBar = findViewById(R.id.progressBar)
                    }

                    // PREPARE resets text, bar, color, drawable and background, undoing an earlier
                    // FAIL look; PROGRESS leaves them as they are.
                    if (value == Status.PREPARE) {

                        progressTv.text = situationTextStyle("0%")
                        progressBar.max = 0
                        progressBar.progress = 0
                        progressTv.setTextColor(Color.BLACK)

                        progressBar.progressDrawable = context.getDrawable(R.drawable.miniature_progress_normal)
                        setBackgroundResource(R.drawable.miniature_content_bg_anchor)
                    }
                }

                Status.FAIL -> {
                    progressTv.setTextColor(Color.parseColor("#E75B41"))
                    // Setting progress to max shows a full bar in the fail drawable whatever
                    // progress had been reached.
                    progressBar.progress = progressBar.max
                    progressBar.progressDrawable = context.getDrawable(R.drawable.miniature_progress_fail)
                    setBackgroundResource(R.drawable.miniature_content_bg_anchor_fail)
                }


                else -> {

                }
            }

        }

    fun setSituation(name: String, fail: Int, current: Int, total: Int) {

        // The ratio is truncated: current 3 of total 8 gives 37.5 and shows "37%"; current 0 of
        // total 0 gives NaN, which toInt turns into 0.
        val percent = "${(current.toFloat() / total * 100).toInt()}%"
        progressTv.text = situationTextStyle(percent)
        progressBar.max = total
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(current, true)
        } else {
            progressBar.progress = current
        }
    }

    fun setFailTask(names: List<String>) {
        // Shows the count of failed names as plain text, without the percent styling.
        progressTv.text = names.size.toString()
    }

    private fun situationTextStyle(text: String): SpannableString {
        val spannable = SpannableString(text)
        // Shrinks only the last character, the percent sign, to half size, so "37%" keeps "37" at
        // full size.
        spannable.setSpan(RelativeSizeSpan(0.5f), text.length-1, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannable
    }
    private fun failTextStyle(text: String): SpannableString {
        val spannable = SpannableString(text)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannable
    }
}
