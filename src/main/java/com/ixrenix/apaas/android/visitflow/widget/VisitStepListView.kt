/*
 * Shows a vertical list of visit steps, where each row is built from a ViewHolderConfig that a
 * Callback supplies by index. The adapter keeps no copy of the data: it asks the callback for the
 * row count and for each row's config while binding. refresh() must therefore be called after the
 * callback's data changes. A click on a selectable row is reported back to the callback as that
 * row's index, and with no callback set the list shows zero rows.
 */
package com.ixrenix.apaas.android.visitflow.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.CustomLinearLayoutManager

@SuppressLint("ViewConstructor")
/** 拜访步骤 */
class VisitStepListView(context: Context) : RecyclerView(context),
    FormViewBehavior<Any> {
    /**
     * Assigned in init, so it is set before any other member can use it.
     */
    private lateinit var adapter: VisitStepAdapter

    var callback: Callback? = null
        set(value) {
            field = value
        }

    init {
        layoutManager = createLayoutManager()
        adapter = VisitStepAdapter(context)
        // Turning off motion event splitting keeps a multi-touch gesture from reaching two rows at
        // once, so two steps cannot be tapped at the same time.
        isMotionEventSplittingEnabled = false
        setAdapter(adapter)
    }

    private fun createLayoutManager(): RecyclerView.LayoutManager {
        return CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Rebinds every row, which queries the callback again for the count and for each config.
     */
    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    inner class VisitStepAdapter(context: Context) : RecyclerView.Adapter<VisitStepAdapter.StepVH>() {
        private var inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * Every position inflates the same row layout, whatever viewType is.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepVH {
            val itemView = inflater.inflate(R.layout.visit_step_item_backup, parent, false)
            return StepVH(itemView)
        }

        override fun onBindViewHolder(holder: StepVH, position: Int) {
            // getItemCount is 0 without a callback, so this early return only happens if the
            // callback is cleared between counting and binding.
            val model = callback?.viewHolderConfigForIndex(position) ?: return
            val status = model.status
            val stepName = model.title
            val isStarVisit = model.isMustDo

            holder.visitStepTitle.text = stepName
            holder.starIcon.visibility =
                if (isStarVisit) VISIBLE else GONE
            // Holders are reused, so these defaults reset any state left by an earlier row before
            // the status branch changes it.
            holder.markIcon.visibility = VISIBLE
            holder.cardViewBG.visibility = GONE
            holder.visitStepStatus.visibility = VISIBLE
            when (status) {
                // Only a finished step shows its dateTime. The status text is the enum's own value
                // string.
                ViewHolderConfig.StatueType.FINISH -> {

                    holder.markIcon.visibility = VISIBLE
                    holder.visitStepTime.visibility = VISIBLE
                    holder.visitStepStatus.text = status.value
                    holder.markIcon.setImageResource(R.drawable.step_finish)
                    holder.visitStepTime.text = model.dateTime
                }

                ViewHolderConfig.StatueType.SKIP -> {

                    holder.visitStepStatus.visibility = VISIBLE
                    holder.markIcon.setImageResource(R.drawable.step_jump)
                    holder.visitStepTime.visibility = GONE
                    holder.visitStepStatus.text = status.value
                }

                // An UNKNOW row hides the mark icon, the time and the status text, leaving only
                // the title and the star.
                ViewHolderConfig.StatueType.UNKNOW -> {

                    holder.markIcon.visibility = GONE
                    holder.visitStepTime.visibility = GONE
                    holder.visitStepStatus.text = ""
                    holder.visitStepStatus.visibility = GONE
                }
            }

            // Selectable rows hide the overlay image and report clicks with the position captured
            // at bind time. Other rows show step_card_bg over the card and are marked not
            // clickable.
            if (model.isSelectable) {
                holder.cardViewBG.visibility = GONE
                holder.contentCard.isClickable = true
                holder.contentCard.setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View?) {
                        callback?.clickedItemAtIndex(position)
                    }

                })
            } else {
                holder.cardViewBG.visibility = VISIBLE
                holder.contentCard.isClickable = false
            }
        }

        override fun getItemCount(): Int {
            // Row count comes from the callback, or 0 when none is set.
            return callback?.numberItemOfList() ?: 0
        }

        /**
         * Looks up each child view once per holder, so binding does not repeat findViewById calls.
         */
        inner class StepVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val contentCard: CardView = itemView.findViewById(R.id.content_card)
            val cardViewBG: ImageView = itemView.findViewById(R.id.step_card_bg)
            val visitStepTitle: TextView = itemView.findViewById(R.id.visit_step_title)
            val markIcon: ImageView = itemView.findViewById(R.id.mark_icon)
            val visitStepTime: TextView = itemView.findViewById(R.id.visit_step_finish_time)
            val visitStepStatus: TextView = itemView.findViewById(R.id.visit_step_status)
            val starIcon: ImageView = itemView.findViewById(R.id.star)

        }

    }

    /**
     * Indexes passed to clickedItemAtIndex and viewHolderConfigForIndex come from adapter
     * positions, which range from 0 to numberItemOfList() minus 1.
     */
    interface Callback {
        /**
         * item的数量
         */
        fun numberItemOfList(): Int

        /**
         * item点击
         */
        fun clickedItemAtIndex(index: Int)

        /**
         * 配置item的信息
         */
        fun viewHolderConfigForIndex(index: Int): ViewHolderConfig
    }

    /**
     * Holds the fixed data for one row. dateTime is only shown for FINISH, isMustDo controls the
     * star, and isSelectable controls both click handling and the overlay.
     */
    class ViewHolderConfig(
        val status: StatueType,
        val title: String,
        val dateTime: String,
        val isMustDo: Boolean, // to show star or not
        val isSelectable: Boolean
    ) {
        /**
         * Each value is the label written into the status text. UNKNOW has an empty label, and its
         * row hides the status view.
         */
        enum class StatueType(val value: String) {
            FINISH("完成"),
            SKIP("跳过"),
            UNKNOW("")
        }
    }


    override fun setBackgroundColor(color: Int) {
        TODO("Not yet implemented")
    }

    override fun refresh(data: FormViewData<Any>?) {
        TODO("Not yet implemented")
    }

    /**
     * Returns this RecyclerView itself as the form view.
     */
    override fun getView(): View {
        return this@VisitStepListView
    }
}
