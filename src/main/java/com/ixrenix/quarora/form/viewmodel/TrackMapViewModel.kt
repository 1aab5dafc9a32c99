/*
 * Connects a form engine value to a track map view that draws sessions of located points. initView
 * builds the view with the template, a location listener, a marker-focus listener and a delegate
 * that renders each point's content. updateValue takes a map and reads the entry under the
 * setter's key: a map fills the top header, and a list is turned into points, grouped by session
 * through setupTemplate, and then refreshed into the view. trackTemplateBeanMap, sessionDataKey
 * and the clicked section and row indexes are shared by the point builder, the marker callbacks
 * and the row-lookup methods. An "onload" event locates the user before it runs, and
 * "mapNavigation" opens a navigation choice for the focused marker.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.amap.api.maps.model.LatLng
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.lbs.NavigationRouter
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.R
import com.ixrenix.quarora.form.model.TrackMapBean
import com.ixrenix.quarora.track.bean.PointTemplate
import com.ixrenix.quarora.track.bean.TrackTemplateBean
import com.ixrenix.quarora.track.view.TrackMapView
import com.ixrenix.quarora.track.view.TrackMapView.OnLocationListener
import com.ixrenix.quarora.track.view.TrackMapView.OnMarkerFocus
import com.ixrenix.quarora.track.view.TrackMapView.TrackViewBuilder
import com.ixrenix.quarora.track.view.TrackMapView.TrackViewDelegate
import java.lang.ref.WeakReference

class TrackMapViewModel : FormViewModel(), ComplexValueProtocol, SimpleValueProtocol, TrackFCProtocol,
        TrackPointFCProtocol, FCControlProtocol {

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Explicitly uses the TrackFCProtocol defaults for the row and focus accessors.
     */
    override fun getCurrentRowVMs(): MutableList<ArrayContainerRowVM>? = super<TrackFCProtocol>.getCurrentRowVMs()

    override fun getFocusFormIndexPath(): FormIndexPath = super<TrackFCProtocol>.getFocusFormIndexPath()

    override fun getTotalRowVMs(): MutableList<ArrayContainerRowVM>? = super<TrackFCProtocol>.getTotalRowVMs()

    /**
     * key: session data key
     */
    private val trackTemplateBeanMap: MutableMap<String, TrackTemplateBean> = mutableMapOf()

    /**
     * key: session index, value: session data key
     */
    private val sessionDataKey: MutableMap<Int, String> = mutableMapOf()

    /**
     * 当前点击的session
     */
    private var currentSectionClick: Int = -1

    /**
     * 当前点击的行
     */
    private var currentRowClick: Int = -1

    private val theModel: TrackMapBean
        get() = model as TrackMapBean

    override fun initView(context: Context): FormViewBehavior<*> {
        val view = TrackViewBuilder(context)
                .setTemplate(theModel.template)
                .setOnLocationListener(locationListener)
                .setOnMarkerFocus(markerFocus)
                .setDelegate(delegate)
                .create()
        return view
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // Returns "" when there is no map view, when there is no current location, or when the
        // component is anything other than the two coordinate names.
        val view = (behavior as? TrackMapView<*, *>) ?: return ""
        val component = propertyMixture?.component ?: ""
        when(component) {
            "current_latitude" -> {
                val latLng = view.currentLocation ?: return ""
                return latLng.latitude.toString()
            }
            "current_longitude" -> {
                val latLng = view.currentLocation ?: return ""
                return latLng.longitude.toString()
            }
        }
        return ""
    }

    /**
     * Only array setters produce a SetterMixture, so for any other setter updateValue looks up the
     * data with a null key name.
     */
    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        var mixture: SetterMixture? = null
        if (setter is FCArrayControlValueSetter) {
            mixture = SetterMixture(setter)
        }
        updateValue(UpdateValue(value), mixture)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {

    }

    /**
     * Does nothing unless a view exists and the value is a map. The entry under the mixture's
     * keyName picks the path; for example, with {"track": [...]} and keyName "track", the list
     * path rebuilds the points, a map sets only the header, and anything else clears the map.
     */
    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        if (behavior == null) {
            return
        }
        if(! value.dataIsMap()){
            return
        }
        val view = behavior as TrackMapView<*, *>
        val theData = value.convertToMap()
        val headerData = theData?.get(setterMixture?.keyName)

        val sheetData = UpdateValue(headerData)
        if(sheetData.dataIsMap()){
            view.resetView()
            setTopViewData2(sheetData.convertToMap())
        } else if(sheetData.dataIsList()){
            view.hintBottom()
            view.clearAllPointAndLine()
            setTrackViewData2(setterMixture, sheetData.convertToList())
        } else {
            view.clearAllPointAndLine()
            view.resetView()
        }
    }

    private fun setTopViewData2(headerData: Map<String, Any?>?) {
        (behavior as? TrackMapView<*, *>)?.setTopData(headerData)
    }

    /**
     * The template is rebuilt first, so each session starts with an empty point list before this
     * update's points are added.
     */
    private fun setTrackViewData2(setterMixture: SetterMixture?, trackData: List<Map<String,Any?>>?) {
        setupTemplate()
        if ((trackData?.isNotEmpty() == true)) {
            // 至少是点数据
            for (pointData in trackData) {
                val pointBean = TrackTemplateBean.TrackPointBean()
                pointBean.formViewDataMap = formatData(setterMixture, pointData)
                var latitude: String? = pointData["latitude"] as String?
                var longitude: String? = pointData["longitude"] as String?
                if (pointData.containsKey("longtitude")) {
                    longitude = pointData["longtitude"] as String?
                }
                // Points whose latitude or longitude is missing, empty or the text "undefined" are
                // skipped before any bean is attached to a session.
                if (latitude.isNullOrEmpty() || latitude == "undefined" || longitude.isNullOrEmpty() || longitude == "undefined") {
                    continue
                }
                try {
                    pointBean.latLng = LatLng((latitude ?: "").toDouble(), (longitude ?: "").toDouble())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // toString accepts numeric seq values as well as strings. For visittype, a missing
                // value becomes the text "null", not a null reference.
                pointBean.seq = pointData["seq"]?.toString()
                pointBean.type = pointData["visittype"].toString()
                pointBean.customerName = pointData["customername"] as String?
                val icon = pointData["icon"] as String?
                if (icon != null && !icon.isEmpty()) {
                    pointBean.pointIcon = icon
                }
                // "linetype" must equal a template datakey. Otherwise the point is skipped.
                pointBean.dataKey = pointData["linetype"] as String?
                val session = trackTemplateBeanMap[pointBean.dataKey ?: continue] ?: continue
                pointBean.session = session.session
                // The row is the point's index within its session's list, which
                // getArrayRowControlValueByName later uses with getOrNull.
                pointBean.row = session.trackPoints.size
                session.trackPoints.add(pointBean)
            }
            // The view is refreshed only when the list has entries. behavior is non-null here
            // because updateValue returns early when it is null.
            behavior!!.refresh(FormViewData(trackTemplateBeanMap))

        }
    }

    /**
     * Builds a map from control code to that point's value. The code comes from the property's
     * control, or failing that from a name lookup in the template. Properties that resolve to
     * neither are left out.
     */
    private fun formatData(setterMixture: SetterMixture?, pointData: Map<String,Any?>): MutableMap<String, FormViewData<Any>> {
        val result = mutableMapOf<String, FormViewData<Any>>()
        if (setterMixture != null) {
            for (mixture in setterMixture.properties) {
                var vmId = mixture.protocol?.ctrl?.code
                if (vmId == null) {
                    vmId = findVMInPoint(this, mixture.ctrlName)
                    vmId ?: continue
                }
                result[vmId] = FormViewData<Any>(pointData[mixture.keyName])
            }
        }
        return result
    }

    /**
     * Both values stay -1 until the map reports a session or row touch through markerFocus.
     */
    override fun getFocusRowIndexPath(): MutableMap<String, *> {
        val map = mutableMapOf<String, Int>()
        map["section"] = currentSectionClick
        map["row"] = currentRowClick
        return map
    }

    /**
     * Resolves the section to a datakey, the datakey to a session bean, and the row to a point. It
     * then maps the key, point type and control name to a control code. A miss at any step returns
     * "".
     */
    override fun getArrayRowControlValueByName(indexPath: Map<Any?, Any?>?, ctrlName: String?): Any {
        val indexPath2 = FormIndexPath(indexPath)
        val key = sessionDataKey[indexPath2.section] ?: ""
        val trackTemplateBean = trackTemplateBeanMap[key]
        trackTemplateBean ?: return ""
        val pointBean = trackTemplateBean.trackPoints.getOrNull(indexPath2.row) ?: return ""
        val ctr = theModel.getCtrlCode(key, pointBean.type, ctrlName)
        return (pointBean.formViewDataMap[ctr] as FormViewData<*>?)?.value ?: ""
    }

    /**
     * A successful location fix runs the "onload" event. A failure shows a short toast, but only
     * while the model is alive and has an activity.
     */
    private val locationListener: OnLocationListener = object : OnLocationListener {
        override fun onSuccess() {
            execEvent2(getEvent("onload"))
        }

        override fun onFailed() {
            if (!isDestory && activity != null) {
                Toast.makeText(activity, "定位失败".translate(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private val markerFocus = object : OnMarkerFocus {
        override fun onSessionTouch(session: Int) {
            currentSectionClick = session
        }

        override fun onRowTouch(row: Int) {
            currentRowClick = row
        }
    }

    /**
     * Renders a point's content view model into the given view, then pushes each sub view model
     * the value stored under its code. Sub view models with no stored value, or that are not
     * SimpleValueProtocol, keep their rendered state.
     */
    private val delegate = TrackViewDelegate { view, pointBean, vm ->
        ViewModelRenderer.render(view.context as Activity, view as FormDynamicView, vm)
        vm.subVMs?.forEach { subVM ->
            val updater: SimpleValueProtocol? = subVM as? SimpleValueProtocol
            val value = pointBean?.formViewDataMap?.get(subVM.code)?.value ?: return@forEach
            updater?.updateValue(value, null)
        }
    }

    /**
     * 执行事件
     */
    override fun execEvent(trigger: String) {
        // onload first asks the view to locate and runs execOnLoad2 whether or not that succeeds,
        // so the event is never lost to a failed fix. Without a view it runs at once.
        if ("onload" == trigger) {
            if (behavior != null) {
                (behavior as TrackMapView<*, *>).doLocation(object : OnLocationListener {
                    override fun onSuccess() {
                        execOnLoad2()
                    }

                    override fun onFailed() {
                        execOnLoad2()
                    }
                })
            } else {
                execOnLoad2()
            }
        } else if ("mapNavigation" == trigger) {
            if (behavior != null) {
                val view = behavior as TrackMapView<*, *>
                val marker = view.currentMarker
                // Navigation needs a focused marker carrying a TrackPointBean; otherwise nothing
                // happens. The marker's own position is used as the destination.
                val pointBean = view.currentMarker?.`object` as? TrackTemplateBean.TrackPointBean
                if (pointBean != null) {
                    showNavigationRouter(view.context, marker.position.latitude.toString(),
                            marker.position.longitude.toString(), pointBean.customerName)
                }
            }
        } else {
            execEvent2(getEvent(trigger))
        }
    }

    /**
     * The base release runs first, then the map view is destroyed when one exists.
     */
    override fun release() {
        super.release()
        if (behavior != null) {
            (behavior as TrackMapView<*, *>).onDestroy()
        }
    }

    /**
     * Template index i becomes the session index, with sessionDataKey[i] holding that session's
     * datakey. Each datakey gets a new TrackTemplateBean, replacing any earlier one under that
     * key, so its points from a previous update are dropped.
     */
    private fun setupTemplate() {
        val template = theModel.template
        if (template == null || template.isEmpty()) {
            // 没有模板的情况下
            return
        }
        val map = HashMap<String, PointTemplate>()
        sessionDataKey.clear()
        for (i in template.indices) {
            val sessionBean = theModel.template[i]
            val templateBean = TrackTemplateBean(i)
            templateBean.color = sessionBean.color
            templateBean.title = sessionBean.title
            templateBean.name = sessionBean.name
            templateBean.countable = sessionBean.countable
            templateBean.dataKey = sessionBean.datakey
            templateBean.endIcon = sessionBean.endicon
            templateBean.startIcon = sessionBean.starticon
            for (pointBean in sessionBean.points) {
                val icon = pointBean.icon
                val contentLayout = pointBean.contentlayout
                val view = parserContentLayout(contentLayout)
                val pointTemplate = PointTemplate(icon, view)
                pointTemplate.setAttendance(pointBean.isAttendance)
                // Point templates are keyed by datakey followed by point type; for example,
                // datakey "visit" with type "1" gives "visit1".
                map["${sessionBean.datakey}${pointBean.type}"] = pointTemplate
            }
            trackTemplateBeanMap[sessionBean.datakey!!] = templateBean
            sessionDataKey[i] = sessionBean.datakey!!
        }
        (behavior!! as TrackMapView<*, *>).setPointTemplateMap(map)
    }

    /**
     * Builds a view model tree from the layout node. The form callback is set on the root and its
     * direct sub view models only, not on deeper levels.
     */
    private fun parserContentLayout(node: ViewBean?): FormViewModel? {
        val model = node?.let { ViewModelFactory.makeViewModelTree(it) }
        model?.formViewModelCallback = formViewModelCallback
        model?.subVMs?.forEach {
            it.formViewModelCallback = formViewModelCallback
        }
        return model
    }


    /**
     * 展示导航路由弹框
     */
    private fun showNavigationRouter(context: Context, latitude: String, longitude: String, address: String) {
        val list = ArrayList<String>()
        list.add(context.getString(R.string.baidu_map).translate())
        list.add(context.getString(R.string.amap_map).translate())
        val weakContext = WeakReference(context)
        NavigationRouter.getInstance().showNavigationDialog(weakContext, context.getString(com.ixrenix.apaas.app.R.string.nevigation_select).translate(), list, latitude, longitude, address)
    }

    companion object{
        /**
         * Searches only the content layout of the first point, in the first session that has any
         * points. Controls that appear only in other point layouts are not found by this lookup.
         */
        private fun findVMInPoint(model: TrackMapViewModel, ctrlName: String?): String? {
            for (currentModel in model.theModel.template.orEmpty()) {
                val pointBear = currentModel.points.orEmpty()
                if (pointBear.isNotEmpty()) {
                    return pointBear[0].contentlayout?.findModelWithName(ctrlName)?.code
                }
            }
            return null
        }
    }
}
