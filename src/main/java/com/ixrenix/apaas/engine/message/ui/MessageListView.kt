package com.ixrenix.apaas.engine.message.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage
import com.ixrenix.apaas.engine.message.approval.WorkMessage
import com.ixrenix.apaas.engine.message.model.AbstractMessageListModel

/**
 * The message tab's list of message groups (work, notices, store performance): one row each with
 * its icon, name and unread count. A click on a row shows the group's page, where one is set.
 */
class MessageListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val models: List<AbstractMessageListModel> = listOf(WorkMessage(), InfomationNoticeMessage(), StorePerformanceMessage())
    private val badges = mutableListOf<UnreadView>()

    init {
        orientation = VERTICAL
    }

    /** Builds the rows, then shows the unread counts. */
    fun initData() {
        removeAllViews()
        badges.clear()
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        models.forEach { model ->
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(pad, pad, pad, pad)
                setOnClickListener { model.showFormPage?.onShow(context) }
            }
            row.addView(ImageView(context).apply { if (model.resourse != 0) setImageResource(model.resourse) })
            row.addView(TextView(context).apply {
                text = model.name
                setPadding(pad, 0, pad, 0)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            val badge = UnreadView(context)
            row.addView(badge)
            badges.add(badge)
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        refreshMessage()
    }

    /** Shows each group's current unread count. */
    fun refreshMessage() {
        models.forEachIndexed { index, model ->
            val count = model.getMessageCountByTypes(model.messageTypes.toTypedArray())
            model.unreadCount = count
            badges.getOrNull(index)?.setUnreadCount(count)
        }
    }
}
