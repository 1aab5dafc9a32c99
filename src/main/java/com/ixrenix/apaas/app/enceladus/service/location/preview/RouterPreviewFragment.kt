/*
 * Shows one day's recorded route on an AMap map, with buttons that step the shown day back or
 * forward and a button that sends a "test_upload" broadcast to a receiver registered for the life
 * of the view. onCreateView binds the views and creates the map, then onActivityCreated gets the
 * view model, runs init and loads the day held in currentDate. Each load clears the map and asks
 * the view model for that date. The liveResultList observer draws the returned positions as a
 * textured polyline and moves the camera to the first one.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.location.TaskUploadReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouterPreviewFragment : Fragment() {


    companion object {
        fun newInstance() = RouterPreviewFragment()
    }


    private lateinit var mapView: MapView
    private lateinit var viewModel: RouterPreviewViewModel

    /**
     * Set only in init and then moved one day at a time by the two day buttons, so init must run
     * before anything reads it.
     */
    private lateinit var currentDate: Calendar
    /**
     * Formats the shown day as year-month-day text for dateHint.
     */
    private val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)

    private lateinit var dateHint: TextView
    private lateinit var preDay: ImageButton
    private lateinit var forwardDay: ImageButton
    private lateinit var testBtn: FloatingActionButton
    private lateinit var testReceiver: TaskUploadReceiver

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.router_preview_fragment, container, false)
        mapView = root.findViewById(R.id.mapView)
        // Passing null means the map never restores state from a saved bundle.
        mapView.onCreate(null)
        dateHint = root.findViewById(R.id.day_hint)
        preDay = root.findViewById(R.id.pre_day)
        forwardDay = root.findViewById(R.id.forward_day)
        testBtn = root.findViewById(R.id.refresh_data)

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(
            this,
            RouterPreviewViewModelFactory()
        ).get(RouterPreviewViewModel::class.java)
        // init must come first because it sets currentDate, and reading the lateinit property
        // before that would throw UninitializedPropertyAccessException.
        init()
        loadData(currentDate.time)

    }

    fun init() {
        mapView.onResume()

        testReceiver = TaskUploadReceiver()
        // On Android 13 and later the receiver is registered as not exported; on older versions
        // only senders holding the package-named permission can reach it.
        context?.let {
            // ContextCompat.registerReceiver(.., RECEIVER_NOT_EXPORTED) of androidx.core 1.9, which the build cannot use (API 29 resources)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.registerReceiver(testReceiver, IntentFilter("test_upload"), Context.RECEIVER_NOT_EXPORTED)
            else it.registerReceiver(testReceiver, IntentFilter("test_upload"), it.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
        testBtn.setOnClickListener {
            context?.let {
                // setPackage keeps the broadcast inside this app, so it can reach the receiver
                // registered above.
                it.sendBroadcast(Intent("test_upload").setPackage(it.packageName))
            }
        }

        //初始化当前时间
        currentDate = Calendar.getInstance()
        dateHint.text = simpleFormat.format(currentDate.time)
        // Calendar.add also moves the month and year when the day crosses their boundary.
        preDay.setOnClickListener {
            //更改日历为前一天
            currentDate.add(Calendar.DAY_OF_YEAR, -1)
            loadData(currentDate.time)
            //更改文字时间
            dateHint.text = simpleFormat.format(currentDate.time)
        }
        forwardDay.setOnClickListener {
            //更新日历为后一天
            currentDate.add(Calendar.DAY_OF_YEAR, +1)
            loadData(currentDate.time)
            //更改文字时间
            dateHint.text = simpleFormat.format(currentDate.time)
        }
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and no drawing
        // happens on a destroyed map.
        viewModel.liveResultList.observe(
            viewLifecycleOwner, Observer { result ->
                GlobalScope.launch(Dispatchers.Main) {
                    //显示当前位置
                    val myLocationStyle = MyLocationStyle()
                        .interval(600_000)
                        .strokeWidth(0F)
                        .strokeColor(Color.argb(0, 0, 0, 0))
                        .radiusFillColor(Color.argb(0, 0, 0, 0))
                        .showMyLocation(true)
                    // Zero stroke width and fully transparent colours hide the accuracy circle,
                    // leaving only the location marker; the interval above is 600,000 ms, which is
                    // ten minutes.
                    mapView.map.myLocationStyle = myLocationStyle
                    //定位到第一个位置
                    if (result.isNotEmpty()) {
                        mapView.map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                result[0],
                                16F
                            )
                        )
                    } else {
                        mapView.map.isMyLocationEnabled = true
                    }
                    val lineWidth = 16F
                    // Each emission adds a polyline, even an empty one; older lines are removed
                    // only by the clear in loadData.
                    mapView.map.addPolyline(
                        PolylineOptions().addAll(result)
                            .width(lineWidth)
                            .geodesic(false)
                            .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.line_texture))
                            .setUseTexture(true)
                    )
                }
            }
        )

    }

    private fun loadData(date: Date) {
        //清除地图信息
        mapView.map.clear()
        viewModel.loadData(date)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
        // Pairs with the registration in init; if context is null the receiver is not
        // unregistered.
        context?.unregisterReceiver(testReceiver)
    }


}
