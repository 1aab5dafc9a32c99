/*
 * Shows one day's track points, starting from today, with buttons to step one day back or forward.
 * Each step moves currentDate, shows the new date and asks RouterPreviewViewModel2 to load that
 * day; the list redraws whenever liveDetailList changes. Tapping a row passes its Point to the
 * host, if the host implements the listener.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.track.query.entity.Point
import com.ixrenix.apaas.app.enceladus.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 猎鹰轨迹点列表（RouterItemFragment 的猎鹰版本）：按天翻页，点击交给宿主的
 * [OnListFragmentInteractionListener]。
 */
class RouterItemFragment2 : Fragment() {

    private val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.SIMPLIFIED_CHINESE)
    /**
     * Moved in place by load, so steps add up: two pre_day taps starting from today show the day
     * before yesterday.
     */
    private val currentDate: Calendar = Calendar.getInstance()
    /**
     * Backing list of the adapter, replaced whole on each liveDetailList value.
     */
    private val points = mutableListOf<Point>()
    private lateinit var viewModel: RouterPreviewViewModel2
    private var listener: OnListFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_router_item_list, container, false)
        val dateHint = view.findViewById<TextView>(R.id.day_hint)
        // Without arguments there is one column. A count of 1 or less gives a plain list, and 2
        // gives a two-column grid.
        val columnCount = arguments?.getInt(ARG_COLUMN_COUNT) ?: 1
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = if (columnCount <= 1) LinearLayoutManager(context) else GridLayoutManager(context, columnCount)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each row is a plain padded TextView built in code, with no layout file.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val point = points[position]
                (holder.itemView as TextView).text = "${timeFormat.format(Date(point.time))}  ${point.lat},${point.lng}"
                // listener is read at click time, so clicks after onDetach do nothing.
                holder.itemView.setOnClickListener { listener?.onListFragmentInteraction(point) }
            }

            override fun getItemCount() = points.size
        }
        viewModel = ViewModelProvider(this, RouterPreviewViewModelFactory2()).get(RouterPreviewViewModel2::class.java)
        // Tied to viewLifecycleOwner, so updates stop once this view is destroyed.
        viewModel.liveDetailList.observe(viewLifecycleOwner) {
            points.clear()
            points.addAll(it)
            list.adapter?.notifyDataSetChanged()
        }
        // The step is in days: -1 or 1 from the buttons, or 0 to show the current date without
        // moving.
        val load = { step: Int ->
            currentDate.add(Calendar.DAY_OF_YEAR, step)
            dateHint.text = simpleFormat.format(currentDate.time)
            viewModel.loadDataForList(currentDate.time)
        }
        view.findViewById<ImageButton>(R.id.pre_day).setOnClickListener { load(-1) }
        view.findViewById<ImageButton>(R.id.forward_day).setOnClickListener { load(1) }
        // The first load shows the day the fragment was created.
        load(0)
        return view
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // A host that does not implement the listener leaves it null, so rows can be tapped but
        // nothing happens.
        listener = context as? OnListFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Point?)
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) = RouterItemFragment2().apply {
            arguments = Bundle().apply { putInt(ARG_COLUMN_COUNT, columnCount) }
        }
    }
}
