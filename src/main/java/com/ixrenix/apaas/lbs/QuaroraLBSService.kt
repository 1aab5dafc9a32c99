/*
 * A singleton front end that picks a location backend for each call and runs location, tip, POI
 * and geocoding requests through it. It also tracks the backends it starts so they can be stopped
 * later. Each request first goes through ensureLbsPermission. That method may show the system
 * permission dialog once per process from an Activity; otherwise it runs its callback at once with
 * the current grant state. getService builds a new backend object on every call. Search backends
 * are collected in servicesList, location backends are keyed by listener in serviceAndListenerMap,
 * and both stop methods stop and drop them.
 */
package com.ixrenix.apaas.lbs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.location.AmpLocationService
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationService
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.TlbsService
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.utils.PermissionRequestUtil
import java.lang.ref.WeakReference

object QuaroraLBSService {

    /**
     * Backends started by the tip, POI and geocode search methods, kept only so stop() can end
     * them; a plain ArrayList with no locking.
     */
    internal val servicesList = arrayListOf<LocationService>()

    /**
     * Links each location listener to the backend serving it; the weak reference lets a backend be
     * collected, and a cleared reference makes stopping that entry do nothing.
     */
    internal val serviceAndListenerMap = hashMapOf<OnLocationResultListener, WeakReference<LocationService>>()

    /**
     * Applies the privacy agreement to a new backend of the default type and to one of the TLBS
     * type.
     */
    fun updateUserAgreement(context: Context) {
        getService(context, LbsOption()).updateUserAgreePrivacy()
        getService(context, LbsOption(QuaroraLBSType.TLBS)).updateUserAgreePrivacy()
    }

    fun setKeyApi(context: Context, type: QuaroraLBSType, key: String) {
        getService(context, LbsOption(type)).setApiKey(key)
    }

    fun doLocation(context: Context, lbsOption: LbsOption, onLocationResultListener: OnLocationResultListener) {
        // When permission is granted but the system location switch is off, only
        // onLbsFailedWithDetail is called and no backend is started.
        ensureLbsPermission(context) {
            if (it){
                if (!checkSysLbsSetting(context))
                {
                    onLocationResultListener.onLbsFailedWithDetail(LocErrorDesc.PERMISSSION_DENIED,context.getString(R.string.lbs_service_unable))
                    // The callback type is (Boolean) -> Any?, so the 0 only serves to leave the
                    // lambda early.
                    return@ensureLbsPermission 0
                }

                val service = getService(context, lbsOption)
                // Consecutive mode keeps delivering fixes; single mode passes a completion block
                // that stops and forgets this listener's backend after it finishes.
                if (lbsOption.consecutiveMode) {
                    service.startConsecutiveLocation(onLocationResultListener)
                } else {
                    service.start(onLocationResultListener){
                        stopInsByOnLocationResultListener(onLocationResultListener)
                    }
                }
                // Registration lets stop() and stopInsByOnLocationResultListener find the backend
                // through its listener; a reused listener replaces its earlier entry.
                serviceAndListenerMap[onLocationResultListener] = WeakReference(service)
            }
            else {
                // On denial, both failure callbacks fire, carrying the same message.
                onLocationResultListener.onLocationFailed(context.getString(R.string.loc_permission_not_granted))
                onLocationResultListener.onLbsFailedWithDetail(LocErrorDesc.PERMISSSION_DENIED,context.getString(R.string.loc_permission_not_granted))
            }
        }
    }

    fun getLocationCache(context: Context, lbsOption: LbsOption): LocationValue {
        // When the backend has no cached fix, a LocationValue at latitude and longitude 0.0 with
        // empty text is returned instead of null.
        return getService(context, lbsOption).getLocationCache() ?: LocationValue(0.0, 0.0, "")
    }

    fun doTipSearch(context: Context, content: String, listener: OnTipSearchListener) {
        ensureLbsPermission(context) {
            // If permission is denied, nothing is started and the listener gets no callback; the
            // other search methods behave the same way.
            if (it) {
                getService(context, LbsOption()).let {
                    // Adding the backend to servicesList is what lets stop() cancel this search.
                    servicesList.add(it)
                    it.doTipSearch(content, listener)
                }
            }
        }
    }

    fun doPoiSearchAround(context: Context, item: LocationValue, listener: OnPoiSearchListener) {
        ensureLbsPermission(context) {
            if (it) {
                getService(context, LbsOption()).let {
                    servicesList.add(it)
                    it.doPoiSearchAround(item, listener)
                }
            }
        }
    }

    /**
     * keyWord, cityCode and item may each be null and are passed to the backend unchanged.
     */
    fun doPoiSearch(context: Context, keyWord: String?, cityCode: String?, item: LocationValue?, listener: OnPoiSearchListener) {
        ensureLbsPermission(context) {
            if (it) {
                getService(context, LbsOption()).let {
                    servicesList.add(it)
                    it.doPoiSearch(keyWord, cityCode, item, listener)
                }
            }
        }
    }

    fun doGeoSearch(context: Context, content: String, listener: OnGeoSearchListener) {
        ensureLbsPermission(context) {
            if (it) {
                getService(context, LbsOption()).let {
                    servicesList.add(it)
                    it.doGeoSearch(content, listener)
                }
            }
        }
    }

    fun getGeoInfo(context: Context, lat: Double, lon: Double, listener: OnGeoSearchListener) {
        ensureLbsPermission(context) {
            if (it)
                getService(context, LbsOption()).let {
                    // Unlike the other searches, this backend is not added to servicesList, so
                    // stop() does not reach it.
                    it.geoPointSearch(lat, lon) {
                        listener.onResult(it)
                    }
                }
        }
    }

    /**
     * Always returns a new instance; any type other than AMAP and TLBS falls back to the AMAP
     * backend.
     */
    internal fun getService(context: Context, option: LbsOption): LocationService {
        val service = when (option.locationType) {
            QuaroraLBSType.AMAP -> {
                AmpLocationService(context, option)
            }
            QuaroraLBSType.TLBS -> {
                TlbsService(context, option)
            }
            else -> AmpLocationService(context, option)
        }

        // TLBS instances get the privacy agreement as soon as they are created; AMAP instances get
        // it only through updateUserAgreement.
        if (option.locationType == QuaroraLBSType.TLBS){
            service.updateUserAgreePrivacy()
        }

        return service
    }

    fun checkSysLbsSettingAndSetup(context: Context):Boolean{
        val status=checkSysLbsSetting(context)
        // Only an AppCompatActivity can host the prompt dialog, so other contexts just receive the
        // status.
        if (!status && context is AppCompatActivity)
        {
            LbsProviderNotiFragment.startDialog(context.supportFragmentManager)
        }
        return status
    }

    fun checkSysLbsSetting(context: Context):Boolean
    {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // From API 28 a single master switch is read; on older versions, location counts as
        // enabled if either the network or the GPS provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lmRes = lm.isLocationEnabled
            Log.d("Provider Test", "is lbs enbale:  " + lmRes)
            return lmRes
        } else {
            val ok2 = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            val ok1 = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            return ok1||ok2
        }
    }

    /**
     * Stops at the first permission not granted; the label is empty when
     * everything is granted.
     */
    fun checkLbsPermission(context: Context): Pair<Boolean, String> {
        var isGranted = true
        var lostPermission = ""
        val needPermissions = arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Coarse is checked before fine. For example, coarse granted and fine denied gives (false,
        // the location label).
        for (per in needPermissions) {
            if (ContextCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_DENIED) {
                when(per) {
                    Manifest.permission.ACCESS_FINE_LOCATION -> {
                        lostPermission= "获取手机位置"
                    }
                    Manifest.permission.ACCESS_COARSE_LOCATION -> {
                        lostPermission= "获取手机位置"
                    }
                    Manifest.permission.READ_PHONE_STATE -> {
                        lostPermission= "读取手机状态"
                    }
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                        lostPermission= "读写手机文件"
                    }
                }
                isGranted = false
                break
            }
        }

        Log.d("QuaroraLbsService", "permission status $isGranted")
        return Pair(isGranted, lostPermission)
    }

    fun ensureLbsPermission(context: Context, callback: (Boolean) -> Any?) {
        val needPermissions = arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )

        val handler = Handler(Looper.getMainLooper())
        val (isGranted,permissionsName) = checkLbsPermission(context)
        var needAsk = false
        // The lock makes sure only one caller consumes the one-time request flag, even when calls
        // come from several threads.
        synchronized(this) {
            if (isGranted == false && oneTimeRequest && context is Activity) {
                needAsk = true
                oneTimeRequest = false
            }
        }
        if (isGranted == false) {
            // On the dialog path the method returns early, and the callback runs later from
            // PermissionRequestUtil with that result's first argument.
            if (needAsk && context is Activity){
                val reqCode = PermissionRequestUtil.requestCode
                PermissionRequestUtil.addRequestPermission(reqCode,needPermissions){ permission, grantResults->
                    callback(permission)
                    true
                }.ensurePermissionGranted(reqCode,context)
                return
            }
            else {
                // The toast is posted to the main looper because the caller's thread may have no
                // looper; the callback still runs at once with false.
                handler.post {
                    val toast= Toast.makeText(context, "", Toast.LENGTH_LONG)
                    toast.setText("权限 [${permissionsName}] 未被允许,可能导致定位失败或定位不准")
                    toast.show()
                }
            }

        }
        // Reached when permission is already granted, or when it is denied and no dialog is shown.
        callback(isGranted)
    }

    fun stop(){
        // Search backends are stopped and forgotten first, then every still-reachable location
        // backend is stopped and the map is emptied.
        servicesList.forEach {
            it.stop()
        }
        servicesList.clear()

        serviceAndListenerMap.keys.forEach { listener->
            serviceAndListenerMap[listener]?.let {
                it.get()?.stop()
            }

        }
        serviceAndListenerMap.clear()
    }

    fun stopInsByOnLocationResultListener(listener: OnLocationResultListener) {
        // Stops the listener's backend and drops it from servicesList if it is there. The lookups
        // must come before the map removal, which would otherwise lose the reference.
        serviceAndListenerMap[listener]?.let {
            it.get()?.stop()
        }
        serviceAndListenerMap[listener]?.get()?.let {
            servicesList.remove(it)
        }
        serviceAndListenerMap.remove(listener)

    }

    // The system permission dialog is requested from an Activity only once per process
    private var oneTimeRequest = true
}
