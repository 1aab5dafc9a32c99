/*
 * Renders a full-size offline data update panel whose content area swaps between a progress, a
 * success and a failure layout as the status property changes. Setting status looks up the title
 * and content views on first use, inflates the matching layout once and reuses it, then animates
 * the swap with a delayed transition on the parent. setSituation, setFailTask and
 * setTryAgainCallback write into views that exist only after their layout has been inflated, so
 * each does nothing until status has shown that layout.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.transition.TransitionManager

import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.widget.OnSafeClickListener

import kotlin.math.min

class OfflineTaskGrandView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var mainContentViewGroup: ViewGroup
    private lateinit var failViewGroup: ViewGroup
    private lateinit var successViewGroup: ViewGroup
    private lateinit var progressViewGroup: ViewGroup

    private lateinit var closeBtn: ImageButton
    private lateinit var taskName: TextView
    /**
     * Assigned only when the failure layout is first inflated, so reading it before status has
     * been FAIL throws.
     */
    lateinit var failTaskName: TextView
    private lateinit var titleView: TextView
    private lateinit var progressTv: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var failCount: TextView
    lateinit var tryAgainBtn: Button


    /**
     * The initializer does not run this setter, so the content area stays empty until status is
     * first assigned.
     */
    var status: Status = Status.PROGRESS
        set(value) {
            field = value

            if (!::mainContentViewGroup.isInitialized) {
                mainContentViewGroup = findViewById(R.id.main_content)
            }
            if (!::titleView.isInitialized) {
                titleView = findViewById(R.id.tv_title)
            }

            // Detaching the current layout first lets a cached layout be added again, since
            // addView rejects a child that still has a parent.
            mainContentViewGroup.removeAllViews()

            // The cast requires this view to be attached to a ViewGroup parent; the transition
            // animates the swap made below.
            TransitionManager.beginDelayedTransition(parent as ViewGroup)

            when(value) {

                Status.PREPARE, Status.PROGRESS -> {
                    if (!::progressViewGroup.isInitialized) {
                        // Inflated without a parent and kept in fields, so later PREPARE or
                        // PROGRESS switches reuse these views and their last values.
                        progressViewGroup = LayoutInflater.from(context).inflate(R.layout.layout_offlinetask_grand_progress, null) as ViewGroup
                        taskName = progressViewGroup.findViewById(R.id.tv_task_name)
                        progressTv = progressViewGroup.findViewById(R.id.tv_progress)
                        progressBar = progressViewGroup.findViewById(R.id.progressBar)
                        failCount = progressViewGroup.findViewById(R.id.tv_fail_count)
                    }

                    mainContentViewGroup.addView(progressViewGroup)
                    if (value == Status.PREPARE) {
                        titleView.text = "离线数据更新准备中"

                        // PREPARE resets the counters to zero, while PROGRESS keeps whatever
                        // setSituation last wrote.
                        progressTv.text = situationTextStyle("0 / 0")
                        progressBar.max = 0
                        progressBar.progress = 0
                        failCount.text = "失败 0"
                    }
                    if (value == Status.PROGRESS) {
                        titleView.text = "离线数据更新中"
                    }
                }

                Status.SUCCESS -> {
                    if (!::successViewGroup.isInitialized) {
                        successViewGroup = LayoutInflater.from(context).inflate(R.layout.layout_offlinetask_grand_success, null) as ViewGroup
                    }
                    mainContentViewGroup.addView(successViewGroup)
                    titleView.text = "离线数据更新完成"
                }

                Status.FAIL -> {
                    if (!::failViewGroup.isInitialized) {
                        failViewGroup = LayoutInflater.from(context).inflate(R.layout.layout_offlinetask_grand_fail, null) as ViewGroup
                        failTaskName = failViewGroup.findViewById(R.id.tv_failname)
                        tryAgainBtn = failViewGroup.findViewById(R.id.btn_tryangin)
                    }
                    mainContentViewGroup.addView(failViewGroup)
                    titleView.text = "以下数据更新失败"
                }

                else -> {

                }
            }
        }


    fun setCloseCallback(closure: () -> Unit) {
        if(!::closeBtn.isInitialized){
            closeBtn = findViewById(R.id.btn_close)
        }

        // Each call replaces the previous listener, so only the latest closure runs.
        closeBtn.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                closure.invoke()
            }
        })
    }


    fun setSituation(name: String, fail: Int, current: Int, total: Int) {
        // Updates are dropped, not queued, while status has never been PREPARE or PROGRESS.
        if(!::progressViewGroup.isInitialized) return

        taskName.text = name
        progressTv.text = situationTextStyle("$current / $total")
        progressBar.max = total
        // Animated progress needs API 24 (N); older devices jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(current, true)
        } else {
            progressBar.progress = current
        }
        failCount.text = "失败 $fail"
    }

    fun setFailTask(names: List<String>) {
        if(!::failViewGroup.isInitialized) return

        val builder = StringBuilder()
        // Six names give four lines then a line of "……"; three names give three lines with no
        // trailing newline; an empty list gives empty text.
        val max = min(4, names.size)
        for (i in 0 until max) {
            builder.append(names[i])
            builder.appendLine()
        }
        // Removes the newline appended after the last shown name.
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length-1)
        }
        if (names.size > 4) {
            builder.append("\n……")
        }
        failTaskName.text = builder.toString()
    }

    fun setTryAgainCallback(closure: () -> Unit) {
        // Nothing is bound until the failure layout exists, so call this after setting status to
        // FAIL.
        if(!::failViewGroup.isInitialized) return

        tryAgainBtn.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                closure.invoke()
            }
        })
    }

    private fun situationTextStyle(text: String): SpannableString {
        val key = " / "
        val index = text.indexOf(key)
        // For "3 / 10" the index is 1, so " / 10" is drawn at 0.6 size and "3" in gray; without
        // the separator start is 0, shrinking the whole text and leaving the color span empty.
        val start = if(index > -1) index else 0
        val spannable = SpannableString(text)
        spannable.setSpan(RelativeSizeSpan(0.6f), start, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#4A4A4A")), 0, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannable
    }
}
