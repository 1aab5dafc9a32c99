/*
 * Shows a form field that locates the device and displays the resulting address and map marker,
 * optionally measured against a fixed reference point. Builder collects a ViewAttribute and
 * creates the view, whose init inflates the layout, binds child views and overlays a refresh
 * button on the map. Tapping refresh starts locating through NuLocViewAction.locAction, and the
 * result comes back through onSuccess, onFailed, refresh or onNormal, which reset the loading,
 * error and address views. Host lifecycle calls are forwarded to the map view, and release
 * destroys it.
 */
package com.ixrenix.apaas.widget.view.address

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.setBorder
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.view.FormBaseLabelView
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol

/**
 * The constructor takes the attribute object as given rather than a copy, so later setters here
 * also change the object the Builder filled in.
 */
class FormNuLocView(context: Context, attribute: ViewAttribute, action: NuLocViewAction) : YogaLayoutS(context), NuLocViewBehavior, NotRebuildViewProtocol {
    private var attr: ViewAttribute = ViewAttribute()
    private lateinit var vmAction: NuLocViewAction
    /**
     * Holds the distance in metres from the reference point to the last successful fix; it is
     * written only in dealWithBaseLoc.
     */
    private var distanceWithRange: Float = 0.0f

    private var colorPrimary = 0

    private lateinit var view_refresh: RefreshView

    /**
     * True while a relocation started from the refresh button is in progress; disableReLoc and
     * enableReLoc keep it in step with the button's spinner state.
     */
    private var isReLoc = false
    private lateinit var tv_range: TextView
    private lateinit var tv_address: TextView
    private lateinit var tv_title: FormBaseLabelView
    private lateinit var tv_errormsg: TextView
    private lateinit var view_map: QuaroraMapView
    private lateinit var view_content: LinearLayout
    private lateinit var view_loading: View
    var viewObservable: ViewObservable? = null

    init {
        this.attr = attribute
        this.vmAction = action
        init()
    }

    private fun init() {
        // Reads the theme's primary colour, falling back to black when the theme does not define
        // it.
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
        colorPrimary = typedArray.getColor(0, Color.BLACK)

        // The sheet and normal layouts must both provide every view id looked up below, or
        // findViewById returns null into a non-null lateinit field.
        if (attr.viewStyle == ViewStyle.Sheet) {
            LayoutInflater.from(context).inflate(R.layout.layout_location_view_sheet, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_location_view, this, true)
        }

        tv_range = findViewById(R.id.formview_loc_range)
        tv_address = findViewById(R.id.formview_location_address)
        tv_title = findViewById(R.id.formview_location_title)
        view_map = findViewById(R.id.formview_location_map)
        view_content = findViewById(R.id.formview_location_content)
        view_loading = findViewById(R.id.formview_location_loading)
        tv_errormsg = findViewById(R.id.formview_location_errormsg)

        attr.title?.let { setTitle(it) }

        // Draws a 1-pixel dark gray border with 2dp rounded corners around the address content.
        view_content.setBorder(1, ThemeColor.flatDarkGray()).setCornerRadius(DisplayUtil.dp2px(2f).toFloat())

        // The system location-settings check runs at construction only for visible fields; hidden
        // ones skip it.
        if (attr.visible) {
            QuaroraLBSService.checkSysLbsSettingAndSetup(context)
        }

        view_refresh = RefreshView(context)
        view_refresh.addListener(object : RefreshViewListener {
            override fun onClick(v: RefreshView) {
                // The refresh tap starts locating only when the settings check returns true;
                // otherwise the button stays in its normal state.
                if (QuaroraLBSService.checkSysLbsSettingAndSetup(context)) {
                    disableReLoc()
                    vmAction.locAction()
                }
            }
        })

        // Places the 30dp square refresh button in the map's top-right corner, inset by 10dp on
        // each side.
        val layoutParams = FrameLayout.LayoutParams(DisplayUtil.dp2px(30f), DisplayUtil.dp2px(30f))
        layoutParams.gravity = Gravity.END
        layoutParams.rightMargin = DisplayUtil.dp2px(10f)
        layoutParams.topMargin = DisplayUtil.dp2px(10f)
        view_map.addView(view_refresh, layoutParams)


        // These setters run after view_refresh exists, because setReadonly changes its visibility.
        setRequired(attr.require)
        setReadonly(attr.readonly)
    }

    private fun disableReLoc() {
        isReLoc = true
        view_refresh.refreshStatus = RefreshStatus.REFRESHING
    }

    private fun enableReLoc() {
        view_refresh.refreshStatus = RefreshStatus.NORMAL
        isReLoc = false
    }


    fun setTitle(title: String) {
        attr.title = title
        // An empty title is passed on as an empty string.
        tv_title.setTitle(if (TextUtils.isEmpty(title)) "" else title)
    }

    fun setTitlecolor(titlecolor: String?) {
        this.tv_title.setTitleColor(ColorUtil.parseColor(titlecolor))
    }

    override fun setRequired(isRequired: Boolean) {
        attr.require = isRequired
        tv_title.setRequire(isRequired)
    }

    /**
     * Read-only hides the refresh button, so the user cannot start a new fix; existing data still
     * shows.
     */
    override fun setReadonly(readonly: Boolean) {
        attr.readonly = readonly
        view_refresh.visibility = if (readonly) View.GONE else View.VISIBLE
    }

    /**
     * Displays a stored value without locating: the address is cleared first, so a value with no
     * address shows a blank line, and a null data or value leaves the map untouched.
     */
    override fun refresh(data: FormViewData<LocationValue>?) {
        tv_errormsg.visibility = GONE
        tv_address.text = ""
        tv_address.visibility = VISIBLE
        view_loading.visibility = GONE
        data?.value?.let { value ->
            value.address?.let {
                tv_address.text = it
            }

            view_map.showOverLay(value)
        }
        viewObservable?.onViewHeightChange()
    }

    /**
     * A null locationValue throws here because of the non-null assertion; when its exception field
     * equals "1", the fail string replaces the address, but the marker and distance check still
     * run.
     */
    override fun onSuccess(locationValue: LocationValue?) {
        enableReLoc()
        tv_errormsg.visibility = GONE
        tv_address.visibility = VISIBLE
        if (locationValue!!.exception == "1") {
            tv_address.text = context.getString(R.string.address_locate_fail)
        } else {
            tv_address.text = locationValue.address
        }
        view_loading.visibility = GONE
        view_map.showOverLay(locationValue)
        dealWithBaseLoc(locationValue)
    }

    /**
     * The error text shows the raw reason after a fixed prefix; if a reference point is
     * configured, the distance line is hidden, and the map returns to its initial location.
     */
    override fun onFailed(reason: String?) {
        enableReLoc()
        tv_errormsg.visibility = VISIBLE
        tv_errormsg.text = "错误码:" + reason
        tv_address.text = context.getString(R.string.default_loc_failed_tips)
        tv_address.visibility = VISIBLE
        view_loading.visibility = GONE

        if (attr.baseLoc != null) {
            tv_range.visibility = View.GONE
        }
        view_map.showInitLoc()
    }

    /**
     * Resets to the empty state; it sets the button's status directly, so isReLoc is not cleared
     * here.
     */
    override fun onNormal() {
        tv_errormsg.visibility = View.GONE
        tv_address.text = ""
        tv_address.visibility = VISIBLE
        view_refresh.refreshStatus = RefreshStatus.NORMAL
        view_loading.visibility = GONE
        view_map.showInitLoc()
    }

    override fun getView(): View? {
        return this
    }

    /**
     * Example with range 100: a distance of 150.5 gives the warning text with "150.5" coloured
     * orange; 40 gives the plain distance text; 0 or less gives the at-the-point text.
     */
    private fun dealWithBaseLoc(locationValue: LocationValue) {
        val locationPoiValue = getBaseLocViewData()
        tv_range.visibility = if (locationPoiValue != null) View.VISIBLE else View.GONE
        locationPoiValue?.let {
            view_map.showBaseLoc(locationPoiValue)
            // Compares the reference point with the new fix; the distance is kept as a Float, so
            // its text form can include a decimal part.
            distanceWithRange = LocationUtil.getDistanceBetweenTwoPoints(locationPoiValue.point.latitude, locationPoiValue.point.longitude, locationValue.latitude, locationValue.longitude).toFloat()
            if (distanceWithRange > locationPoiValue.range) {
                val distance = "" + distanceWithRange
                val str = "距离定位点" + distance + "米,请靠近后再刷新定位"
                val spannableString = SpannableString(str)
                // The span starts at the first place the distance text occurs in the message,
                // which is the number inserted in the line above.
                val start = str.indexOf(distance)
                spannableString.setSpan(ForegroundColorSpan(ThemeColor.xpeOrange()), start, start + distance.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_range.text = spannableString
            } else {
                if (distanceWithRange <= 0) {
                    tv_range.text = "当前正在定位点旁"
                } else {
                    tv_range.text = "距离定位点 ${distanceWithRange}米"
                }
            }
        }
        // The height callback fires even with no reference point, since the range line may have
        // just been hidden.
        viewObservable?.onViewHeightChange()
    }

    /**
     * Builds the reference point from the string fields; a null latitude, longitude or range, or
     * text that does not parse (for example a range of "100.5", which toInt rejects), is caught
     * and gives null, so no reference point is used.
     */
    private fun getBaseLocViewData(): LocationPoiValue? {
        try {
            attr.baseLoc?.let {
                val locationPoiValue = LocationPoiValue()
                locationPoiValue.point = LocationValue(
                    attr.baseLoc!!.latitude!!.toDouble(),
                    attr.baseLoc!!.longitude!!.toDouble(),
                    ""
                )

                locationPoiValue.range = attr.baseLoc!!.range!!.toInt()

                return locationPoiValue
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onResume() {
        view_map.onResume()
    }

    override fun onPause() {
        view_map.onPause()
    }

    override fun onLowMemory() {
        view_map.onLowMemory()
    }

    override fun onStart() {

    }

    override fun onSaveState(outState: Bundle?) {
        view_map.onSaveState(outState)
    }

    /**
     * Returns the button to normal before destroying the map, so this should be the last call made
     * on the view.
     */
    override fun release() {
        view_refresh.refreshStatus = RefreshStatus.NORMAL
        view_map.onDestroy()
    }

    override fun setBackgroundColor(backgroundColor: Int) {

    }


    /**
     * viewStyle is a val fixed to Normal, so nothing in this class sets it to Sheet.
     */
    class ViewAttribute {
        var title: String? = null
        var baseLoc: Datum? = null
        var visible: Boolean = true
        var readonly: Boolean = false
        var require: Boolean = false
        val viewStyle: ViewStyle = ViewStyle.Normal
        var displayType: String = ""
    }

    /**
     * All fields stay strings until getBaseLocViewData parses them; strict is stored but not read
     * in this class.
     */
    class Datum {
        var latitude: String? = null
        var longitude: String? = null
        var range: String? = null
        var strict: String? = null
    }

    class Builder {

        private var attr: ViewAttribute = ViewAttribute()
        private var readonly: Boolean = false

        fun setVisible(visible: Boolean): Builder {
            attr.visible = visible
            return this
        }

        fun setReadOnly(readOnly: Boolean): Builder {
            this.readonly = readOnly
            attr.readonly = readOnly
            return this
        }

        fun setTitle(title: String): Builder {
            attr.title = title
            return this
        }

        fun getTitle(): String? {
            return attr.title
        }

        fun setRequire(require: Boolean): Builder {
            attr.require = require
            return this
        }

        fun getRequire(): Boolean {
            return attr.require
        }

        fun getBaseLoc(): Datum? {
            return attr.baseLoc
        }

        fun setDisplayType(displayType: String): Builder {
            attr.displayType = displayType
            return this
        }

        /**
         * Each call replaces any earlier reference point with a new Datum, with no parsing or
         * checks at this stage.
         */
        fun setDatum(latitude: String, longitude: String, range: String, strict: String? = null): Builder {
            attr.baseLoc = Datum()
            attr.baseLoc?.latitude = latitude
            attr.baseLoc?.longitude = longitude
            attr.baseLoc?.range = range
            attr.baseLoc?.strict = strict
            return this
        }

        /**
         * The view receives this Builder's own attribute object, so calling setters on the Builder
         * after create also changes that view's attributes.
         */
        fun create(context: Context, action: NuLocViewAction): FormViewBehavior<LocationValue> {
            return FormNuLocView(context, attr, action)
        }
    }

}
