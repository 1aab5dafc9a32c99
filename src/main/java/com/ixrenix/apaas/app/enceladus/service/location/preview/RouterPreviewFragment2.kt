/*
 * Shows a day's recorded tracks on a map and lets the user step backward or forward one day at a
 * time. The view is inflated in onCreateView, and onActivityCreated then builds the view model,
 * runs init and loads today's data, in that order. Each load first clears the map and then asks
 * the view model for the chosen date. The tracks come back through liveResultList, whose observer
 * draws each one with drawTrackOnMap. A receiver is registered once for the "test_falcon_track"
 * action, and the floating button sends that action inside the app.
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
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.track.query.entity.Point
import com.amap.api.track.query.entity.TrackPoint
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconTrackUploadTaskReceiver
import com.ixrenix.apaas.utils.PermissionRequestUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouterPreviewFragment2 : Fragment() {

    /**
     * Formats currentDate as year-month-day for the dateHint label after every date change.
     */
    private val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)
    private lateinit var viewModel: RouterPreviewViewModel2
    private lateinit var textureMapView: TextureMapView
    private lateinit var dateHint: TextView
    private lateinit var preDay: ImageButton
    private lateinit var forwardDay: ImageButton
    private lateinit var testBtn: FloatingActionButton

    // 当前日期
    private lateinit var currentDate: Calendar

    /**
     * Collects every polyline that drawTrackOnMap adds to the map.
     */
    private var polyLines: MutableList<Polyline> = LinkedList()
    /**
     * Collects the start and end markers that drawTrackOnMap adds.
     */
    private var endMarkers: MutableList<Marker> = LinkedList()

    private lateinit var falconTrackUploadTaskReceiver: FalconTrackUploadTaskReceiver

    companion object {
        /**
         * Takes no arguments, so the fragment starts from an empty state.
         */
        fun newInstance(): RouterPreviewFragment2 {
            return RouterPreviewFragment2()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.router_preview_fragment_new, container, false)

        textureMapView = view.findViewById<TextureMapView>(R.id.mapView)
        // The map view must receive onCreate with the saved state before its map is used in init
        // or drawTrackOnMap.
        textureMapView.onCreate(savedInstanceState)

        dateHint = view.findViewById<TextView>(R.id.day_hint)
        preDay = view.findViewById<ImageButton>(R.id.pre_day)
        forwardDay = view.findViewById<ImageButton>(R.id.forward_day)
        testBtn = view.findViewById<FloatingActionButton>(R.id.refresh_data)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment and must exist before init, because init
        // observes its liveResultList.
        viewModel =
            ViewModelProvider(this, RouterPreviewViewModelFactory2()).get(RouterPreviewViewModel2::class.java)
        init()
        loadData(currentDate.time)
    }


    fun init() {
        // 一定要调用 onResume
        textureMapView.onResume()

        // The isInitialized guard registers the receiver only once, even if init runs more than
        // once.
        if (!::falconTrackUploadTaskReceiver.isInitialized) {
            falconTrackUploadTaskReceiver = FalconTrackUploadTaskReceiver()
            context?.let {
                // The receiver is not exported, so the broadcast from testBtn is limited to this app's
                // package in order to reach it.
                // ContextCompat.registerReceiver(.., RECEIVER_NOT_EXPORTED) of androidx.core 1.9, which the build cannot use (API 29 resources)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.registerReceiver(falconTrackUploadTaskReceiver, IntentFilter("test_falcon_track"), Context.RECEIVER_NOT_EXPORTED)
                else it.registerReceiver(falconTrackUploadTaskReceiver, IntentFilter("test_falcon_track"), it.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
            }
        }

        // The broadcast is limited to this app's package, so it only reaches receivers inside the
        // app, such as the one registered above.
        testBtn.setOnClickListener {
            context?.let { ctx ->
                ctx.sendBroadcast(Intent("test_falcon_track").setPackage(ctx.packageName))
            }

        }

        currentDate = Calendar.getInstance()
        dateHint.text = simpleFormat.format(currentDate.time)
        preDay.setOnClickListener {
            // Calendar.add carries over into month and year, so stepping back from the first day
            // of a year lands on the last day of the year before.
            currentDate.add(Calendar.DAY_OF_YEAR, -1)
            loadData(currentDate.time)
            dateHint.text = simpleFormat.format(currentDate.time)
        }
        forwardDay.setOnClickListener {
            currentDate.add(Calendar.DAY_OF_YEAR, 1)
            loadData(currentDate.time)
            dateHint.text = simpleFormat.format(currentDate.time)
        }

        // Runs each time the view model posts a result, and only while the view lifecycle is
        // active. An empty result draws nothing, and the map stays cleared from loadData.
        viewModel.liveResultList.observe(viewLifecycleOwner, Observer { tracks ->
            GlobalScope.launch(Dispatchers.Main) {
                if (tracks.isNotEmpty()) {
                    tracks.forEach { track ->
                        track.points?.let { trackPoints ->
                            if (trackPoints.isNotEmpty()) {
                                // Tracks with null or empty points are skipped, even if they have
                                // start or end points. Each drawn track moves the camera, so the
                                // last one drawn decides the final view.
                                drawTrackOnMap(trackPoints, track.startPoint, track.endPoint)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Callers in this class pass only non-empty point lists, so the bounds always include at least
     * one point.
     */
    internal fun drawTrackOnMap(
        points: List<Point>, startPoint: TrackPoint?, endPoint: TrackPoint?
    ) {
        // 这里只是为了演示边界的画法，不要求准确。
        val builder = LatLngBounds.Builder()
        val polylineOption = PolylineOptions()
        polylineOption.color(Color.BLUE).width(20f)

        startPoint?.location?.let { start ->
            val latlng = LatLng(start.lat, start.lng)

            // Uses hue 120 (green) for the start marker. The end marker below uses hue 240 (blue).
            val mo = MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.defaultMarker(120f))

            endMarkers.add(textureMapView.map.addMarker(mo))
        }
        endPoint?.location?.let { end ->
            val latlng = LatLng(end.lat, end.lng)

            val mo = MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.defaultMarker(240f))

            endMarkers.add(textureMapView.map.addMarker(mo))
        }

        // 构建路径和地图视角
        for (point in points) {
            // The bounds cover only the path points, not the start and end markers.
            val latlng = LatLng(point.lat, point.lng)
            polylineOption.add(latlng)
            // 轨迹点添加到地图范围
            builder.include(latlng)
        }
        // 绘制轨迹
        this@RouterPreviewFragment2.polyLines.add(textureMapView.map.addPolyline(polylineOption))
        // mapView缩放到轨迹位置
        textureMapView.map.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                builder.build(),
                30
            )
        )
    }

    /**
     * Removes all overlays before loading, so one date's tracks never mix with another's. The new
     * tracks arrive later through the liveResultList observer.
     */
    private fun loadData(date: Date) {
        this.textureMapView.map.clear()
        // 加载当前日期的数据
        viewModel.loadData(date)
    }

    override fun onResume() {
        super.onResume()
        // 一定要调用 onResume
        textureMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // 一定要调用 onPause
        textureMapView.onPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        // 一定要调用 onDestroy
        textureMapView.onDestroy()
        // Stops the receiver's tracking before unregistering it, so no work keeps running after
        // the fragment is gone.
        falconTrackUploadTaskReceiver.stopTrack()
        context?.unregisterReceiver(falconTrackUploadTaskReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the results on to PermissionRequestUtil so that it can handle them and reset its
        // state.
        PermissionRequestUtil.handlePermissionResultsAndReset(requestCode, permissions, grantResults)
    }

}
