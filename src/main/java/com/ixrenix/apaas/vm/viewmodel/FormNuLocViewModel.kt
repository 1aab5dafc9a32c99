/*
 * Backs a form location field: it holds the field's current coordinates and address, fills them
 * from a JSON value or from location-service callbacks, and gives them to the form as JSON or as
 * single components. After the view loads, initLoc starts locating unless a value is already held,
 * the field is read-only, or system location is off. Refresh rates above ten seconds use a timer
 * that asks each provider for one fix per tick, while faster rates start continuous locating on
 * both providers. Both providers report, but only callbacks whose type equals locType may change
 * currentLocation, and a manual relocate flips locType. Pause and release stop the timer and every
 * continuous listener, under the same lock that guards the listener map.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.ChaseLocationData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.sendProbe
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.model.widget.FormLocationBean
import com.ixrenix.apaas.widget.view.address.FormNuLocView
import com.ixrenix.apaas.widget.view.address.NuLocViewAction
import com.ixrenix.apaas.widget.view.address.NuLocViewBehavior

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FormNuLocViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    NuLocViewAction, ChaseLocationData {
    /**
     * 当前定位结果
     */
    private var currentLocation: FormLocationValue? = null
    /**
     * Milliseconds, compared with rate: a refresh rate of 15 s gives rate 15000 > 10000, so the
     * timer path is used and failures fall back to the cached fix; 5 s gives 5000 and continuous
     * locating.
     */
    private val threshold = 10 * 1000

    /**
     * Set at the end of viewDidLoad, so onResume restarts locating only after the view exists and
     * the first initLoc has run.
     */
    private var hasInit = false
    /**
     * Set when a parsed value lacks a latitude; nothing in this class clears it, so once true,
     * updateView keeps showing the placeholder address for every later value.
     */
    private var abnormalInitValue = false

    /**
     * 定时器，固定频率定位
     */
    private var timer: Timer? = null

    /**
     * 当前定位类型，可来回切换定位类型
     */
    private var locType = QuaroraLBSType.AMAP

    /**
     * Interval in milliseconds, taken from the model's refreshrate in seconds; 2000 stays the
     * default when setModel cannot convert it.
     */
    private var rate: Int = 2000

    /**
     * 各定位类型对应的连续定位监听
     */
    private var patrolListener: MutableMap<QuaroraLBSType, OnLocationResultListener> =
        LinkedHashMap()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    private fun isDataValid(): Boolean {
        // Holding no location counts as invalid; otherwise both coordinate strings must be
        // non-empty.
        return currentLocation?.valid() ?: false
    }

    private fun switchLocType() {
        // With two types, each call toggles; listeners compare their own type with this field and
        // drop results from the other provider.
        locType = if (locType == QuaroraLBSType.AMAP) QuaroraLBSType.TLBS else QuaroraLBSType.AMAP
        Log.d("NuLocVM", "switch loc type to $locType")
    }

    /**
     * A missing behavior, or one of another type, makes the cast throw; the exception is caught
     * and turned into null, so callers using ?. just skip the call.
     */
    private val viewBehavior: NuLocViewBehavior?
        get() = try {
            this.behavior as NuLocViewBehavior
        } catch (e: Exception) {
            null
        }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // A value parsed here makes initLoc skip automatic locating.
        currentLocation = createFormLocValue()
        try {
            // refreshrate is in seconds, so "3" becomes 3000 ms; any conversion failure falls back
            // to 2000.
            rate = getModel().refreshrate.toInt() * 1000
        } catch (e: Exception) {
            rate = 2000
        }
    }

    private fun getModel(): FormLocationBean {
        return this.model as FormLocationBean
    }

    /**
     * 解析控件的初始定位值
     */
    private fun createFormLocValue(): FormLocationValue? {
        val locStr = if (TextUtils.isEmpty(getModel().value)) "" else getModel().value
        var locValue: FormLocationValue? = null
        // Without a stored value the result is null, which lets initLoc start locating; malformed
        // JSON also yields null after the stack trace is printed.
        if (!TextUtils.isEmpty(locStr)) {
            try {
                locValue = Gson().fromJson(locStr, FormLocationValue::class.java)
                if (TextUtils.isEmpty(locValue.latitude) || TextUtils.isEmpty(locValue.latitude)) {
                    abnormalInitValue = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return locValue
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormNuLocView.Builder()
            .setTitle(title)
            .setReadOnly("1" == readonly)
            .setRequire("1" == required)
            .setVisible(!isHidden)
            .run {
                // A configured base location is handed to the builder with its range and strict
                // flag; without one the view is built with no datum, and the return below leaves
                // initView itself.
                getModel().baseloc?.let {
                    setDatum(
                        it.latitude,
                        it.longitude,
                        it.range,
                        it.strict
                    )
                }
                return create(context, this@FormNuLocViewModel)
            }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        (formViewBehavior as? FormNuLocView)?.apply {
            viewObservable = this@FormNuLocViewModel
            setRequired(this@FormNuLocViewModel.isRequired)
            setReadonly(this@FormNuLocViewModel.isReadonly)
            setTitle(this@FormNuLocViewModel.title)
        }
        // The view shows the stored value before locating begins; initLoc may then start
        // providers, and hasInit marks that onResume may restart them.
        updateView()
        initLoc()
        hasInit = true
    }

    override fun onResume() {
        Log.d("NuLoc", "loc pause has been resume")
        // Before the first viewDidLoad, resume does nothing; afterwards initLoc restarts what
        // onPause stopped, unless a location is already held.
        if (hasInit) {
            initLoc()
            viewBehavior?.onResume()
        }
    }

    override fun onPause() {
        Log.d("NuLoc", "loc pause has been called")
        // Single-fix requests from startSingleLoc are not in patrolListener, so only the timer and
        // the continuous listeners are stopped here.
        stopSlowHeartBeat()
        synchronized(this) {
            for (entry in patrolListener) {
                QuaroraLBSService.stopInsByOnLocationResultListener(entry.value)
            }
            // Clearing lets a later startContinuousLoc register fresh listeners without trying to
            // stop stale ones.
            patrolListener.clear()
        }
        viewBehavior?.onPause()
    }

    override fun release() {
        super.release()
        stopSlowHeartBeat()
        synchronized(this) {
            for (entry in patrolListener) {
                QuaroraLBSService.stopInsByOnLocationResultListener(entry.value)
            }
            patrolListener.clear()
        }
        viewBehavior?.release()
    }

    override fun onViewHeightChange() {
        // A field inside a filter marks the parent's layout dirty so the filter re-measures;
        // otherwise this control's own layout node is marked.
        if (parentModel is FormFilterViewModel) {
            (parentModel as FormFilterViewModel).markYogaDirty()
        } else {
            markYogaDirty()
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Only String input is parsed; any other type, an empty string or malformed JSON clears
        // the location, and the view is refreshed in every case.
        var locStr = if (value is String) value.toString() else ""
        if (TextUtils.isEmpty(locStr).not()) {
            try {
                val locValue = Gson().fromJson(locStr, FormLocationValue::class.java)
                if (TextUtils.isEmpty(locValue.latitude) || TextUtils.isEmpty(locValue.latitude)) {
                    abnormalInitValue = true
                }
                currentLocation = locValue
            } catch (e: Exception) {
                currentLocation = null
                e.printStackTrace()
            }
        } else {
            currentLocation = null
        }
        updateView()
        return
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // A null mixture or component selects the full JSON form.
        var component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    private fun packUpValue(component: String?): String? {
        // With no location, every component reads as null.
        if (currentLocation == null) return null
        // Example: component "latitude" returns the stored latitude string as is; any other or
        // empty component returns a JSON object with latitude, longitude, address and exception
        // keys, in an order HashMap does not fix.
        when (component ?: "") {
            "latitude" -> return currentLocation!!.latitude
            "longitude" -> return currentLocation!!.longitude
            "address" -> return packAddressValue()
            else -> {
                val hashMap = HashMap<String, Any?>()
                hashMap["latitude"] = currentLocation!!.latitude
                hashMap["longitude"] = currentLocation!!.longitude
                hashMap["address"] = packAddressValue()
                hashMap["exception"] = currentLocation!!.exception
                return Gson().toJson(hashMap)
            }
        }
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // Only titlecolor needs handling beyond the base class; it is forwarded to the view when
        // the behavior is a FormNuLocView.
        when (key) {
            "titlecolor" -> setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormNuLocView)?.setTitlecolor(titlecolor)
    }

    private fun packAddressValue(): String {
        // The placeholder shown for a missing address is reported to the form as an empty string,
        // not as its text.
        return if (currentLocation!!.address == context.getString(R.string.empty_init_addr)) "" else currentLocation!!.address
    }

    /**
     * Wraps a location-service result as strings for storage and JSON; value keeps the raw result
     * so its properties can feed logs and chaseLocationData.
     */
    inner class FormLocationValue(public val value: LocationValue) {
        var address: String = ""
        var latitude: String = ""
        var longitude: String = ""
        var province: String? = null
        var city: String? = null
        var country: String? = null
        var number: String? = null
        var street: String? = null
        var district: String? = null
        var exception: String = ""
        var timestamp: String? = null

        init {
            address = ""
            // An exception flag of "1" replaces the address with the failure message.
            address = if (value.exception != null && value.exception == "1") {
                context.getString(R.string.address_locate_fail)
            } else {
                value.address
            }
            // String concatenation never yields an empty string, so an object built here always
            // has non-empty coordinates, and a null exception becomes the text "null".
            latitude = "" + value.latitude
            longitude = "" + value.longitude
            exception = "" + value.exception
        }

        fun valid(): Boolean {
            return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)
        }

        fun toViewValue(): LocationValue? {
            return if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                try {
                    LocationValue(
                        latitude.toDouble(),
                        longitude.toDouble(),
                        address,
                        exception
                    )
                } catch (e: Exception) {
                    Log.d(FormNuLocViewModel::class.java.simpleName, e.message ?: "")
                    null
                }
            } else {
                LocationValue(address)
            }
        }
    }

    override fun locAction() {
        // Flipping first means the manual fix comes from the other provider, and from then on only
        // that provider's callbacks, continuous ones included, update the field.
        switchLocType()
        startSingleLoc(locType)
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Without a behavior, validation results are dropped.
        var behavior = this.behavior ?: return
        behavior.refreshViewAfterValidate(isLegal, msg)
    }

    private fun updateView() {
        val behavior = this.behavior ?: return
        // Without a location, a read-only field shows the placeholder address because it never
        // locates, while an editable field shows empty and waits for a fix.
        if (currentLocation == null) {
            if (isReadonly) {
                behavior.refresh(
                    FormViewData(
                        LocationValue(context.getString(R.string.empty_init_addr))
                    )
                )
            } else {
                behavior.refresh(FormViewData<Any>(null))
            }
            return
        }
        // abnormalInitValue forces the placeholder even when both coordinates are present.
        if (TextUtils.isEmpty(currentLocation!!.latitude)
            || TextUtils.isEmpty(currentLocation!!.longitude) || abnormalInitValue
        ) {
            behavior.refresh(
                FormViewData(
                    LocationValue(context.getString(R.string.empty_init_addr))
                )
            )
            return
        }
        behavior.refresh(FormViewData(currentLocation!!.toViewValue()))
    }

    /**
     * 单次定位
     */
    private fun startSingleLoc(lbsType: QuaroraLBSType) {
        // Timer ticks that run after destruction stop here.
        if (isDestory) {
            return
        }
        val lbsOption = LbsOption(lbsType)
        // Each call builds a new listener that is not stored, so onPause and release cannot stop
        // it.
        QuaroraLBSService.doLocation(
            ApplicationContext.getContext(),
            lbsOption,
            buildLocResultListener(lbsType)
        )
    }

    /**
     * 定位的入口函数
     */
    private fun initLoc() {
        // Only OutOfMemoryError is caught; other exceptions from the checks or the starts reach
        // the caller.
        try {
            //有location的初始化值 loc不会做刷新，即使快位
            if (currentLocation != null || isReadonly || !QuaroraLBSService.checkSysLbsSetting(
                    ApplicationContext.getContext()
                )
            ) {
                return
            }
            Log.d("NuLoc", "loc has been init")
            // Above ten seconds a timer polls both providers; at or below it, both run continuous
            // locating at rate, with one listener per type.
            if (rate > threshold) {
                startSlowHeartBeat()
            } else {
                startContinuousLoc(QuaroraLBSType.AMAP)
                startContinuousLoc(QuaroraLBSType.TLBS)
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
    }

    /**
     * 超过阈值执行的频率
     */
    private fun startSlowHeartBeat() {
        synchronized(this) {
            // A running timer is cancelled first, so restarts do not stack two timers.
            if (timer != null) {
                stopSlowHeartBeat()
            }
            timer = Timer().apply {
                // The first tick fires at once, then every rate ms; TimerTask runs on the timer's
                // own thread, so the requests are posted to the main dispatcher.
                schedule(object : TimerTask() {
                    override fun run() {
                        GlobalScope.launch(Dispatchers.Main) {
                            startSingleLoc(QuaroraLBSType.AMAP)
                            startSingleLoc(QuaroraLBSType.TLBS)
                        }
                    }
                }, 0, rate.toLong())
            }
        }
    }

    /**
     * 停止定时定位
     */
    private fun stopSlowHeartBeat() {
        // Cancelling stops future ticks; requests already posted to the main thread still run.
        timer?.cancel()
        timer = null
    }


    private fun startContinuousLoc(lbsType: QuaroraLBSType) {
        synchronized(this) {
            // An existing listener for the type is stopped before it is replaced, so each type has
            // at most one continuous request.
            if (patrolListener.containsKey(lbsType)) {
                stopContinuousLoc(lbsType)
            }
            patrolListener[lbsType] = buildLocResultListener(lbsType)
            // rate is passed unchanged as the interval; with the default, the service is asked for
            // consecutive fixes at 2000.
            val lbsOption = LbsOption(lbsType).setConsecutiveMode(true).setLbsInterval(rate)
            QuaroraLBSService.doLocation(
                ApplicationContext.getContext(),
                lbsOption,
                patrolListener[lbsType]!!
            )
        }
    }

    /**
     * 停止指定类型的连续定位
     */
    private fun stopContinuousLoc(lbsType: QuaroraLBSType) {
        synchronized(this) {
            // A type with no listener is a no-op apart from the remove.
            patrolListener[lbsType]?.apply {
                QuaroraLBSService.stopInsByOnLocationResultListener(this)
            }
            patrolListener.remove(lbsType)
        }
    }

    /**
     * 处理定位结果
     */
    private fun buildLocResultListener(lbsType: QuaroraLBSType): OnLocationResultListener {
        return object : OnLocationResultListener {
            override fun onLocationScan(isScaning: Boolean) {
            }

            override fun onLocationStart() {
                viewBehavior?.onStart()
            }

            override fun onLocationResult(locationInfo: LocationValue?) {
                Log.d(
                    "LbsResultListener",
                    "result: ${lbsType} currentType $locType"
                )
                // Results from the provider that is not current are dropped, even when valid.
                if (lbsType != locType) return
                // A null result keeps the previous location, so an earlier fix can still be
                // reported as success.
                if (locationInfo != null) {
                    currentLocation = FormLocationValue(locationInfo)
                }
                if (isDataValid()) {
                    viewBehavior?.onSuccess(currentLocation!!.toViewValue())
                } else {
                    viewBehavior?.onFailed("定位失败")
                }
                writeLog(lbsType, locationInfo?.properties)
            }

            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                // Failures after destruction, or from the non-current provider, are ignored.
                if (isDestory) return
                if (lbsType != locType) return
                // Permission denial reports the service's reason directly, without trying the
                // cache.
                if (code == LocErrorDesc.PERMISSSION_DENIED) {
                    writeLog(lbsType, locaton = null, code, reason)
                    viewBehavior?.onFailed(reason)
                    return
                }
                /**
                 * 低频定位时尝试使用缓存定位
                 */
                if (rate > threshold) {
                    val value = QuaroraLBSService.getLocationCache(
                        ApplicationContext.getContext(),
                        LbsOption()
                    )
                    // A cached fix is accepted only with a blank exception and both coordinates
                    // non-zero; otherwise any previous location stays and may still be reported as
                    // success.
                    if (StringUtil.isBlank(value.exception)
                        && !(value.longitude == 0.0 || value.latitude == 0.0)
                    ) {
                        currentLocation = FormLocationValue(value)
                    }
                }
                if (isDataValid()) {
                    viewBehavior?.onSuccess(currentLocation!!.toViewValue())
                } else {
                    viewBehavior?.onFailed(reason)
                }
                // Logs the properties of whatever location is now held, which may be the cached
                // one or an earlier fix.
                writeLog(lbsType, locaton = currentLocation?.value?.properties, code, reason)
            }
        }
    }


    override fun chaseLocationData(): Map<String, Any> {
        // Null-valued properties are dropped so the result fits Map<String, Any>; with no location
        // the map is empty.
        return currentLocation?.value?.properties?.filterValues { it != null }?.mapValues { it.value!! } ?: emptyMap()
    }

    /**
     * 日志埋点结构
     */
    private fun writeLog(
        lbsType: QuaroraLBSType,
        locaton: Map<String, Any?>?,
        failDesc: LocErrorDesc? = null,
        reason: String? = null
    ) {
        // Any exception while building or sending the record is swallowed, so logging does not
        // disturb location handling.
        try {
            val probe = formViewModelCallback?.pageSpanProbe
            // Without a page probe of type TraceParam, nothing is logged.
            val traceParam = probe as? TraceParam ?: return
            val traceId: String = traceParam.traceId
            val spandId: String = traceParam.parentSpanId
            // Missing page code or name becomes an empty string.
            val pageCode = traceParam.contextInfo["pagecode"] as String? ?: ""
            val pageName = traceParam.contextInfo["pagename"] as String? ?: ""
            val fieldCode = controlBean.code
            val fieldTitle = controlBean.title
            (
                LocationRefresh(
                    traceId,
                    spandId,
                    pageCode,
                    pageName,
                    fieldCode,
                    fieldTitle,
                    lbsType,
                    locaton,
                    failDesc,
                    reason
                )
            ).sendProbe()
        } catch (e: Exception) {
        }
    }
}
