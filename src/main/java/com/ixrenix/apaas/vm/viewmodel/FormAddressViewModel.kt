/*
 * Backs a form address control by keeping one current address as a LocationValue and showing it in
 * either a map-style view or a text-style view, chosen from the model's displayMode. Incoming
 * values come from the model's initial value or from updateValue. fetchLocation parses them into
 * currentAddress, and updateViewFromData pushes the result to the view. Outgoing values are built
 * by packUpValue, which serializes an AddressValue or a SubAddrValue with Gson, depending on
 * whether markRegion is "1". Edits arrive from view callbacks, the address picker activity or an
 * optional automatic location request, and each replaces or changes currentAddress before the view
 * is refreshed. In region mode, requestRegionData looks up a region ID in the offline region table
 * and keeps it for later serialization.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.map.QuaroraLocationActivity
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormAddressBean
import com.ixrenix.apaas.widget.util.RemoveDuplicateUtil
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity
import com.ixrenix.apaas.widget.view.address.AddressPickerCallback
import com.ixrenix.apaas.widget.view.address.FormAddress
import com.ixrenix.apaas.widget.view.address.FormAddressCallback
import com.ixrenix.apaas.widget.view.address.FormMapAddress
import com.ixrenix.apaas.widget.view.address.FormMapAddressCallback
import java.io.Serializable

/**
 * 地址控件
 */
class FormAddressViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol {
    /**
     * Shared state read or replaced by every callback, parser and serializer here; null means no
     * address, which packUpValue reports as an empty string.
     */
    private var currentAddress: LocationValue? = null

    /**
     * 是否每次到此界面就需要自动定位
     */
    private var isAutoLocate = false

    /**
     * 区域ID
     */
    private var regionId: String? = null

    /**
     * Cleared by the first onEditTextChanged call, so the first text change reported by the text
     * view is ignored rather than applied to currentAddress.
     */
    private var isInit = true

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Every use relies on setModel having received a FormAddressBean.
     */
    private val theModel: FormAddressBean
        get() = model as FormAddressBean

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // Only the exact string "1" turns on automatic location; a confirmation through
        // onMiddleOrClearConfirm later turns it off.
        isAutoLocate = "1" == (model as FormAddressBean).autoLocate
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // Any displayMode other than exactly "map" falls back to the text view; the same
        // comparison decides in the value classes whether the POI name is passed to
        // removeDuplicate.
        return if (theModel.displayMode == "map") {
            FormMapAddress(context)
        } else {
            FormAddress(context, mode, 1)
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<Any>) {
        // Parses the model value only while no address is held, so an address already set by
        // updateValue or a callback survives a rebuild of the view.
        if (currentAddress == null) {
            currentAddress = fetchLocation(theModel.value)
        }

        if (formViewBehavior is FormAddress) {
            formViewBehavior.setContentColor(theModel.textColor)
            formViewBehavior.viewObservable = this
            formViewBehavior.setTitle(title)
            formViewBehavior.setRequired(isRequired)
            formViewBehavior.setReadonly(isReadonly)
            formViewBehavior.setFontSize(theModel.fontSize)
            formViewBehavior.setHint(theModel.placeholder)
            formViewBehavior.regionMark = theModel.markRegion == "1"
            formViewBehavior.callback = object : FormAddressCallback {
                override fun onClick(formAddress: FormAddress) {
                    switchToMapActivity()
                }

                override fun onAddressUpdate(locationValue: LocationValue) {
                    currentAddress = locationValue
                }

                override fun onEditTextChanged(address: String) {
                    if (isInit) {
                        isInit = false
                    } else {
                        // With no prior address, the typed text becomes a bare LocationValue and
                        // the method returns before markYogaDirty.
                        if (currentAddress == null) {
                            currentAddress = LocationValue(address)
                            return
                        }
                        // In region mode the text is only the detail part, so the full address is
                        // rebuilt: province "A", city "B", no district and typed "12 Main St" give
                        // "AB12 Main St".
                        if (theModel.markRegion == "1") {
                            currentAddress?.detailaddr = address
                            currentAddress?.address = "${currentAddress?.province ?: ""}${currentAddress?.city ?: ""}" +
                                    "${currentAddress?.district ?: ""}${currentAddress?.detailaddr ?: ""}"
                        } else {
                            currentAddress?.address = address
                        }
                        // Text edits only mark the layout dirty; unlike the map and picker paths,
                        // they do not call valueWillChange or valueDidChange.
                        markYogaDirty()
                    }
                }
            }
        }

        if (formViewBehavior is FormMapAddress) {
            formViewBehavior.addressCallback = object : FormMapAddressCallback {
                override fun onAddressChange(locationValue: LocationValue?) {
                    // The two notifications bracket the replacement; a null location is stored as
                    // is and later serialized as an empty string.
                    valueWillChange()
                    currentAddress = locationValue
                    valueDidChange()
                }
            }
            formViewBehavior.viewObservable = this
        }
        // Shows whatever currentAddress holds, including the value parsed above, in whichever view
        // type was created.
        updateViewFromData()
    }

    override fun viewWillDisplay() {
        // Returns early while isViewDisplay is true, so automatic location is only attempted when
        // the view is not already marked as displayed.
        if (isViewDisplay) {
            return
        }
        if (isAutoLocate) {
            autoLocation()
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null mixture or component gives the empty key, which updateView handles like "value";
        // a null value becomes an empty string, which fetchLocation turns into a null address.
        val key = propertyMixture?.component ?: ""
        updateView(key, value ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // The empty key reaches the else branch of packUpValue and returns the full JSON.
        val key = propertyMixture?.component ?: ""
        return packUpValue(key)
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing when no view is attached.
        val tmpBehavior = behavior ?: return
        tmpBehavior.refreshViewAfterValidate(isLegal, msg)
        markYogaDirty()
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // Only the exact lowercase key "titlecolor" is forwarded, and setTitlecolor applies it
        // only to the text view.
        if (key == "titlecolor") {
            setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        if (behavior is FormAddress) {
            (behavior as FormAddress).setTitlecolor(titlecolor)
        }
    }

    /**
     * Serialized shape when markRegion is not "1": a coordinate of exactly 0.0 is written as an
     * empty string, and any other value as its Double text, so 31.23 becomes "31.23".
     */
    inner class SubAddrValue(locationValue: LocationValue) {
        var timestamp: String? = locationValue.timestamp ?: ""
        var latitude: String = if (locationValue.latitude == 0.0) "" else "" + locationValue.latitude
        var longitude: String = if (locationValue.longitude == 0.0) "" else "" + locationValue.longitude
        var poiname: String? = locationValue.poiname
        /**
         * The POI name is passed with the address to removeDuplicate only in map mode; without a
         * POI name, or in the text view, the stored address is kept.
         */
        var address: String? = if (locationValue.poiname == null) {
            locationValue.address
        } else if ("map" == theModel.displayMode) {
            RemoveDuplicateUtil.removeDuplicate(locationValue.address, locationValue.poiname)
        } else {
            locationValue.address
        }

    }

    /**
     * Serialized shape when markRegion is "1": it adds the region ID and the administrative parts,
     * with the country defaulting to "中国" and other missing parts to empty strings.
     */
    inner class AddressValue(locationValue: LocationValue) {
        var timestamp: String? = locationValue.timestamp ?: ""
        var latitude: String = if (locationValue.latitude == 0.0) "" else "" + locationValue.latitude
        var longitude: String = if (locationValue.longitude == 0.0) "" else "" + locationValue.longitude
        var poiname: String? = locationValue.poiname
        /**
         * Read from the view model when the object is built, so the ID from the latest
         * requestRegionData or parsed regionid is the one written.
         */
        var regionid = regionId
        var country: String? = locationValue.country ?: "中国"
        var province: String? = locationValue.province ?: ""
        var city: String? = locationValue.city ?: ""
        var district: String? = locationValue.district ?: ""
        var detailaddr: String? = locationValue.detailaddr ?: ""
        var address: String? = if (locationValue.poiname == null) {
            locationValue.address
        } else if ("map" == theModel.displayMode) {
            RemoveDuplicateUtil.removeDuplicate(locationValue.address, locationValue.poiname)
        } else {
            locationValue.address
        }

        init {
            // Blanks all region fields when region marking is off; packUpValue builds this class
            // only when it is on.
            if (theModel.markRegion != "1") {
                regionid = ""
                country = ""
                province = ""
                city = ""
                district = ""
                detailaddr = ""
            }
        }

    }

    private fun autoLocation() {
        // Read-only controls and controls that already hold a non-empty address are never located
        // automatically.
        if (!isReadonly) {
            val curLocation = currentAddress
            if (curLocation != null && !TextUtils.isEmpty(curLocation.address)) {
                return
            }
            val lbsOption = LbsOption()
            QuaroraLBSService.doLocation(this.context, lbsOption) { mLocationValue ->
                val latestLocation = currentAddress
                // Checked again inside the callback because an address may have been typed or
                // picked while the request was pending; in that case the located value is dropped.
                if (latestLocation != null && !TextUtils.isEmpty(latestLocation.address)) {
                    return@doLocation
                }
                // currentAddress and mLocationValue are the same object from here on, so the two
                // removeDuplicate results below both change the located value.
                currentAddress = mLocationValue
                mLocationValue?.address = RemoveDuplicateUtil.removeDuplicate(currentAddress?.address
                        ?: "", currentAddress?.poiname ?: "")
                currentAddress?.detailaddr = RemoveDuplicateUtil.removeDuplicate(currentAddress?.detailaddr
                        ?: "", currentAddress?.poiname ?: "")
                // Region lookup uses the located district and province; a failed match resets
                // regionId to empty.
                if (theModel.markRegion == "1") {
                    requestRegionData(mLocationValue?.district ?: "", mLocationValue?.province
                            ?: "")
                }
                // Fires the model's change event directly instead of using valueWillChange and
                // valueDidChange.
                execEvent2(model.onValueChangeEvent)
                updateView()
            }
        }
    }

    /**
     * Returns an empty string when there is no address or its address text is empty; otherwise the
     * key selects a field, so latitude 31.2 and longitude 121.5 with key "coordinate" give
     * "31.2|121.5", and "value" or any unknown key gives the full JSON.
     */
    private fun packUpValue(key: String): String? {
        if (currentAddress == null) {
            return ""
        }
        if (theModel.markRegion == "1") {
            // The non-null assertion is covered by the check above; building AddressValue also
            // captures regionId at this moment.
            val addrValue = AddressValue(currentAddress!!)
            if (TextUtils.isEmpty(addrValue.address)) {
                return ""
            }
            return when (key) {
                "address" -> addrValue.address
                "poiname" -> addrValue.poiname
                "value" -> Gson().toJson(addrValue)
                "coordinate" -> addrValue.latitude + "|" + addrValue.longitude
                else -> Gson().toJson(addrValue)
            }
        } else {
            val addrValue = SubAddrValue(currentAddress!!)
            if (TextUtils.isEmpty(addrValue.address)) {
                return ""
            }
            return when (key) {
                "address" -> addrValue.address
                "poiname" -> addrValue.poiname
                "value" -> Gson().toJson(addrValue)
                "coordinate" -> addrValue.latitude + "|" + addrValue.longitude
                else -> Gson().toJson(addrValue)
            }
        }
    }

    /**
     * Only the empty key, "value" and "address" change anything; "address" wraps the text with
     * zero coordinates, so the previous coordinates and POI name are not kept.
     */
    private fun updateView(key: String, value: Any) {

        when (key) {
            "", "value" -> {
                currentAddress = fetchLocation(value)
                updateViewFromData()
            }
            "address" -> {
                currentAddress = fetchLocation(LocationValue(value.toString(), "", 0.0, 0.0))
                updateViewFromData()
            }
        }

    }

    /**
     * Accepts a LocationValue, a JSON string or plain text; null or empty text gives null.
     */
    private fun fetchLocation(`object`: Any?): LocationValue? {
        if (TextUtils.isEmpty(`object`?.toString())) {
            return null
        }
        val locationValue = LocationValue(0.0, 0.0, "")
        // A LocationValue is returned as the same object; in region mode its detailaddr is
        // overwritten with its full address.
        if (`object` != null && `object` is LocationValue) {
            if (theModel.markRegion == "1") {
                `object`.detailaddr = `object`.address
            }
            return `object`
        }
        if (`object` is String) {
            val objectJson = `object`
            if (!TextUtils.isEmpty(objectJson)) {
                try {
                    val json = Gson().fromJson(objectJson, JsonObject::class.java)
                    var address = ""
                    var latitude = ""
                    var longitude = ""
                    var poiname = ""
                    if (json.has("address")) {
                        address = json.get("address").asString
                    }
                    if (json.has("latitude")) {
                        latitude = json.get("latitude").asString
                    }
                    if (json.has("longitude")) {
                        longitude = json.get("longitude").asString
                    }
                    if (json.has("poiname")) {
                        poiname = json.get("poiname").asString
                    }
                    // Empty or "undefined" coordinates become 0.0, which the value classes later
                    // write out as empty strings.
                    val latitudeDouble = if (TextUtils.isEmpty(latitude) || latitude == "undefined") {
                        0.0
                    } else {
                        SafeParser.safeToDouble(latitude)
                    }
                    val longitudeDouble = if (TextUtils.isEmpty(longitude) || longitude == "undefined") {
                        0.0
                    } else {
                        SafeParser.safeToDouble(longitude)
                    }
                    if (TextUtils.isEmpty(poiname) || poiname == "undefined") {
                        poiname = ""
                    }
                    locationValue.latitude = latitudeDouble
                    locationValue.longitude = longitudeDouble
                    locationValue.address = if (TextUtils.isEmpty(address)) "" else address
                    locationValue.poiname = poiname

                    if (json.has("regionid")) {
                        // The region ID is stored on the view model, not in the LocationValue, so
                        // parsing a value changes the ID written by later AddressValue snapshots.
                        regionId = json.get("regionid").asString
                    }
                    if (json.has("country")) {
                        locationValue.country = json.get("country").asString
                    }
                    if (json.has("province")) {
                        locationValue.province = json.get("province").asString
                    }
                    if (json.has("city")) {
                        locationValue.city = json.get("city").asString
                    }
                    if (json.has("district")) {
                        locationValue.district = json.get("district").asString
                    }
                    if (json.has("detailaddr")) {
                        locationValue.detailaddr = json.get("detailaddr").asString
                    } else {
                        // Without detailaddr, the whole address serves as the detail part.
                        locationValue.detailaddr = locationValue.address
                    }
                } catch (e: Exception) {
                    // Text that does not parse as a JSON object ends here and is kept as both
                    // address and detail, with zero coordinates and no POI name.
                    locationValue.latitude = 0.0
                    locationValue.longitude = 0.0
                    locationValue.address = objectJson
                    locationValue.detailaddr = objectJson
                    locationValue.poiname = ""
                    e.printStackTrace()
                }

            }
        }
        // Any other non-empty object type gets the blank value with zero coordinates and an empty
        // address, which packUpValue reports as an empty string.
        return locationValue
    }

    /**
     * Refreshes whichever view is attached; for the text view, the layout is marked dirty before
     * the refresh.
     */
    private fun updateViewFromData() {
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).refresh(FormViewData(currentAddress))
        }
        if (behavior is FormAddress) {
            markYogaDirty()
            (behavior as FormAddress).refresh(FormViewData(currentAddress))
        }
    }

    /**
     * Same refresh as updateViewFromData, used after location and picker results.
     */
    private fun updateView() {
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).refresh(FormViewData(currentAddress))
        }
        if (behavior is FormAddress) {
            markYogaDirty()
            (behavior as FormAddress).refresh(FormViewData(currentAddress))
        }
    }

    private fun switchToMapActivity() {
        // Read-only controls open only the location display activity, and only when an address
        // exists; they never reach the picker.
        if (isReadonly) {
            if (currentAddress != null) {
                val mintent = Intent(this.context, QuaroraLocationActivity::class.java)
                mintent.putExtra("locationValue", currentAddress as Serializable?)
                this.context.startActivity(mintent)
            }
            return
        }
        // The callback lives on AddressPickerActivity itself, so it must be set before the
        // activity starts, and the last control to open the picker replaces any earlier callback.
        AddressPickerActivity.callback = object : AddressPickerCallback {
            override fun onMiddleOrClearConfirm(value: LocationValue?) {
                valueWillChange()
                currentAddress = value
                // The region lookup runs before valueDidChange, so regionId is already updated
                // when the change is reported.
                if (value != null) {
                    requestRegionData(value.district ?: "", value.province
                            ?: "")
                }
                valueDidChange()
                updateView()
                // Later picker openings are not asked to locate automatically.
                isAutoLocate = false
            }

            override fun onConfirm(value: LocationValue?) {
                valueWillChange()
                currentAddress = value
                if (value != null) {
                    requestRegionData(value.district ?: "", value.province
                            ?: "")
                }
                // Region mode strips the POI name from the detail text; otherwise the POI name is
                // appended when missing, so "X Road" with POI "Mall" becomes "X RoadMall", and a
                // null POI name appends nothing because every string contains "".
                if (theModel.markRegion == "1") {
                    currentAddress?.detailaddr = RemoveDuplicateUtil.removeDuplicate(currentAddress?.detailaddr ?: "",
                            currentAddress?.poiname ?: "")
                } else if (currentAddress?.address?.contains(currentAddress?.poiname
                                ?: "") == false) {
                    currentAddress?.address = "${currentAddress?.address}${currentAddress?.poiname ?: ""}"
                }
                valueDidChange()
                updateView()
            }

            // Cancelling leaves currentAddress and regionId untouched.
            override fun onCancel() {

            }
        }
        val intent = Intent(this.context, AddressPickerActivity::class.java)
        intent.putExtra("locationValue", currentAddress as Serializable?)
        intent.putExtra("naviTitle", translate("地址输入"))
        // Passes the current automatic-location flag, which onMiddleOrClearConfirm may have
        // cleared.
        intent.putExtra("isAutoLocate", isAutoLocate)
        intent.putExtra("regionMark", theModel.markRegion == "1")
        this.context.startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle calls are forwarded only to the map view; the text view receives none.
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).onPause()
        }
    }

    override fun release() {
        super.release()
        // release is forwarded as the map view's onDestroy.
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).onDestroy()
        }
    }

    fun requestRegionData(district: String, province: String) {
        // 转义单引号, 避免拼接的SQL被地址文本破坏
        val safeDistrict = district.replace("'", "''")
        val safeProvince = province.replace("'", "''")
        // Matches a level 2 or 3 region whose name equals the district and whose name path
        // contains the province.
        val addrRecords = OfflineData.execSelectSQL("select * from pl_region where level in ('3','2') and regionname = " +
                "'$safeDistrict' and namepath like '%$safeProvince%'")
        if (addrRecords.isNotEmpty()) {
            // When several rows match, only the first row's regionid is used; no match resets
            // regionId to empty.
            val record = addrRecords[0] as Map<*, *>
            regionId = record["regionid"] as String?
        } else {
            regionId = ""
        }
    }

}
