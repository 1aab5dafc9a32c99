/*
 * Shows the stored location points for one calendar day in a list or grid, with buttons that step
 * the shown day back or forward. The host passed to onAttach supplies the click listener, which
 * onCreateView hands to the adapter. After the activity is created, init sets the day to today and
 * wires the buttons and an observer on the view model's list. Each day change calls
 * loadDataForList, and each list the view model publishes is pushed into the adapter.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.content.Context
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
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 轨迹预览列表
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [RouterItemFragment.OnListFragmentInteractionListener] interface.
 */
class RouterItemFragment : Fragment() {

    private var columnCount = 1

    private lateinit var dateHint: TextView

    private lateinit var preDay: ImageButton

    private lateinit var forwardDay: ImageButton

    private val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)


    /**
     * Set to today in init; the day buttons then change this one instance in place.
     */
    private lateinit var currentDate: Calendar
    private lateinit var viewModel: RouterPreviewViewModel
    private var listener: OnListFragmentInteractionListener? = null

    lateinit var dataAdapter: RouterItemRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 when the key is absent, and 0 falls into the columnCount <= 1 case,
            // so the fragment uses a single-column LinearLayoutManager.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_router_item_list, container, false)

        dateHint = view.findViewById(R.id.day_hint)
        preDay = view.findViewById(R.id.pre_day)
        forwardDay = view.findViewById(R.id.forward_day)

        // Starts empty and is filled through refresh. The listener is already set here because
        // onAttach runs before onCreateView.
        dataAdapter = RouterItemRecyclerViewAdapter(mutableListOf(), listener)

        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = when {
                columnCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, columnCount)
            }

            adapter = dataAdapter
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model is kept for as long as the fragment's
        // ViewModelStore exists.
        viewModel = ViewModelProvider(this, RouterPreviewViewModelFactory()).get(RouterPreviewViewModel::class.java)
        init()
    }

    fun init() {
        currentDate = Calendar.getInstance()
        dateHint.text = simpleFormat.format(currentDate.time)
        preDay.setOnClickListener {
            // Calendar.add rolls over month and year boundaries, so one day back from 2024-01-01
            // gives 2023-12-31.
            currentDate.add(Calendar.DAY_OF_YEAR, -1)
            viewModel.loadDataForList(currentDate.time)
            dateHint.text = simpleFormat.format(currentDate.time)
        }
        forwardDay.setOnClickListener {
            currentDate.add(Calendar.DAY_OF_YEAR, 1)
            viewModel.loadDataForList(currentDate.time)
            dateHint.text = simpleFormat.format(currentDate.time)
        }
        // Bound to the view lifecycle, so updates stop reaching the adapter once the view is
        // destroyed.
        viewModel.liveDetailList.observe(
            viewLifecycleOwner,
            {
                // Runs refresh on the main thread, where RecyclerView adapter changes have to be
                // made.
                GlobalScope.launch(Dispatchers.Main) {
                    dataAdapter.refresh(it)
                }
            }
        )
        // Loads today's points for the first display.
        viewModel.loadDataForList(currentDate.time)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            // A host that does not implement the listener interface stops the attach with this
            // exception.
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: PersistentLocPoint?)
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            RouterItemFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
