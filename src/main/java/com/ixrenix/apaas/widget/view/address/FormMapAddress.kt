/*
 * Implements a form field for picking an address on a map. It shows the current centre place, a
 * list of nearby places from a keyword search, and a list of suggestions for typed text. Data
 * arrives through refresh, a long press on the map, the relocate button, or a tap in either list.
 * Each path sets locationValue, the place used for navigation, and middleAddressPoi, the place
 * shown as the centre, then starts a nearby search that fills the list and the map overlay. The
 * host must forward onResume, onPause and onDestroy to the embedded map view.
 */
package com.ixrenix.apaas.widget.view.address

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.NavigationRouter
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.util.RemoveDuplicateUtil
import com.ixrenix.apaas.widget.view.FormBaseEditText
import com.ixrenix.apaas.widget.view.FormBaseLabelView
import com.ixrenix.apaas.widget.view.FormListView
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import java.lang.ref.WeakReference

/**
 * 地图模式的地址控件View
 * @FileName:  FormMapAddress
 */
class FormMapAddress : LinearLayout, FormViewBehavior<LocationValue> {

    companion object {
        /**
         * Prefix placed before the address text every time middleAddressText is set.
         */
        val tipString = translate("中心位置:")
    }

    /**
     * navigateToMapApp also reads this field, and a nearby item's route button swaps it only for
     * the length of that call.
     */
    private var locationValue: LocationValue? = null//当前选中地点Value
    /**
     * Place the centre text refers to; tapping that text makes this place the selection again.
     */
    private var middleAddressPoi: LocationValue? = null

    /**
     * Receives a chosen place from selectedValue, but only when its isTrue argument is true.
     */
    var addressCallback: FormMapAddressCallback? = null
    var viewObservable: ViewObservable? = null

    private lateinit var viewTitle: FormBaseLabelView
    private lateinit var middleAddressText: TextView
    /**
     * Nullable and wired with ?. below, so if findViewById returns null the route listener is
     * simply not set.
     */
    private var navigator: ImageView? = null
    private lateinit var editContent: FormBaseEditText
    private lateinit var viewMap: QuaroraMapView
    private lateinit var reLocBtn: LinearLayout
    private lateinit var listPoi: FormListView<LocationPoiValue>
    private var selectPosition = -1
    /**
     * When true, the next text-change report from editContent is consumed and the flag is cleared,
     * so a pick made in code does not start a suggestion search.
     */
    private var isChangePoint = false
    private lateinit var listTips: FormListView<LocationValue>

    /**
     * Both constructors inflate the layout at once, so every lateinit view field is set before
     * refresh or any listener can run.
     */
    constructor(ctx: Context) : super(ctx) {
        initMapView(context)
    }

    constructor(ctx: Context, attr: AttributeSet) : super(ctx, attr) {
        initMapView(context)
    }

    /**
     * A null data or value clears both place fields but leaves the map and lists unchanged.
     * Otherwise the keyboard is hidden, the map is redrawn around the value, the centre text is
     * rebuilt and a nearby search starts. Unlike selectedValue, this path never calls
     * addressCallback or finishes the Activity.
     */
    override fun refresh(data: FormViewData<LocationValue>?) {
        locationValue = data?.value
        middleAddressPoi = data?.value
        locationValue?.let {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editContent.windowToken, 0)

            viewMap.clear()
            viewMap.visibility = View.VISIBLE
            viewMap.showOverLay(locationValue)

            // With no place name the raw address is shown; with one, the address and the name go
            // through RemoveDuplicateUtil.removeDuplicate first, and its result is shown.
            if (it.poiname == null) {
                middleAddressText.text = tipString + translate(it.address)
            } else {
                val newAdr = RemoveDuplicateUtil.removeDuplicate(it.address, it.poiname)
                middleAddressText.text = tipString + translate(newAdr)
            }

            doPoiSearchByAddressOrByPoiName(it)
        }
    }


    override fun getView(): View {
        return this
    }

    /**
     * These pass-throughs are the only way the embedded map view learns of lifecycle changes.
     */
    fun onResume() {
        viewMap.onResume()
    }

    fun onPause() {
        viewMap.onPause()
    }

    fun onDestroy() {
        viewMap.onDestroy()
    }

    private fun initMapView(context: Context) {
        // Attaches the layout to this view, so the findViewById calls below search the inflated
        // tree.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_address_map_mode, this,
            true)
        viewTitle = findViewById(R.id.formview_address_title)
        middleAddressText = findViewById(R.id.address_middle_position_now)
        findViewById<TextView>(R.id.address_middle_position_guidelines).text = translate("路线")
        // Re-selects the centre place: hides the suggestions, redraws the map and refreshes the
        // nearby list. It sets isChangePoint before calling selectedValue, which reports the place
        // and may finish the Activity.
        middleAddressText.setOnClickListener {
            listTips.visibility = View.GONE
            viewMap.clear()
            viewMap.visibility = View.VISIBLE
            viewMap.showOverLay(middleAddressPoi)
            locationValue = middleAddressPoi
            listPoi.refreshList()

            isChangePoint = true
            selectedValue(locationValue)
        }
        navigator = findViewById(R.id.address_path)

        editContent = findViewById(R.id.address_window_content)
        editContent.setEms(16)
        editContent.setCallback(object : TextInputCallback {
            override fun textDidChange(text: String?) {
                if (isChangePoint) {
                    isChangePoint = false
                } else {
                    text?.let {
                        doTipsSearch(text)
                    }
                }
            }
        })
        // Gaining focus while text is present re-runs the suggestion search on that text, so the
        // suggestion list comes back.
        editContent.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                editContent.text?.let {
                    doTipsSearch(editContent.text.toString())
                }
        }

        viewMap = findViewById(R.id.address_window_mapview)
        // A long press shows the pressed address at once and never calls addressCallback. When the
        // province is blank, reverse geocoding is also requested. The lines after that request
        // still run first: they set both fields to the pressed value and start a search. When the
        // geocode answer arrives, it fills blank fields of the pressed value, replaces both fields
        // and starts a second search.
        viewMap.setOnMapLongClickListener { pointMark, value ->
            middleAddressText.text = tipString + translate(value.address)

            if (value.province.isNullOrBlank()) {
                QuaroraLBSService.getGeoInfo(context, value.latitude, value.longitude) {
                    // Only blank fields are filled, so values that came with the press are kept.
                    // For example, a press with its city set and its district blank keeps its city
                    // and takes the district from the answer.
                    if (value.address.isNullOrBlank())
                        value.address = it.address
                    if (value.city.isNullOrBlank())
                        value.city = it.city
                    if (value.cityCode.isNullOrBlank())
                        value.cityCode = it.cityCode
                    if (value.country.isNullOrBlank())
                        value.country = it.country
                    if (value.detailaddr.isNullOrBlank())
                        value.detailaddr = it.detailaddr
                    if (value.poiname.isNullOrBlank())
                        value.poiname = it.poiname
                    if (value.province.isNullOrBlank())
                        value.province = it.province
                    if (value.district.isNullOrBlank())
                        value.district = it.district

                    middleAddressPoi = it

                    doPoiSearchByAddressOrByPoiName(it)

                    locationValue = it
                }
                // Runs before the geocode answer arrives, and that answer later overwrites these
                // two fields.
                middleAddressPoi = value

                doPoiSearchByAddressOrByPoiName(value)
                locationValue = value
            } else {
                middleAddressPoi = value

                doPoiSearchByAddressOrByPoiName(value)
                locationValue = value
            }
        }
        reLocBtn = findViewById(R.id.address_relocation_btn)
        reLocBtn.setOnClickListener {
            locateAndSearch()
        }
        navigator?.setOnClickListener {
            navigateToMapApp(it)
        }

        listPoi = findViewById(R.id.address_window_poilistview)
        listPoi.setDelegate(object : FormListView.FormListViewDelegate<LocationPoiValue> {
            override fun fillItemView(containerView: LinearLayout) {
                LayoutInflater.from(containerView.context).inflate(R.layout
                    .item_address_poi, containerView)
            }

            override fun renderItemView(containerView: LinearLayout,
                                        position: Int) {
            }

            override fun updateIsCheck(data: LocationPoiValue, position: Int): Boolean {
                return false
            }

            override fun fillItemData(convertView: View, containerView: LinearLayout,
                                      itemData: LocationPoiValue, position: Int) {
                val tvPoiCount = containerView.findViewById<TextView>(R.id
                    .itemview_address_poicount)
                val tvPoiTitle = containerView.findViewById<TextView>(R.id
                    .itemview_address_poititle)
                val tvPoiDetail = containerView.findViewById<TextView>(R.id
                    .itemview_address_poidetail)
                val tvGoto = containerView.findViewById<ImageView>(R.id
                    .itemview_address_goto)
                val tvGuidelines = containerView.findViewById<TextView>(R.id
                    .itemview_address_guidelines)

                // Numbering starts at 1: position 0 shows "1." and position 19 shows "20.". From
                // position 20 (pCount 21) the badge's visibility is left as the layout or an
                // earlier binding set it.
                val pCount = position + 1

                if (pCount <= 20) {
                    tvPoiCount.visibility = View.VISIBLE
                    tvPoiCount.text = pCount.toString().plus(".")
                }

                tvGuidelines.text = translate("路线")
                tvPoiTitle.text = translate(itemData.title)
                tvPoiDetail.text = translate(itemData.point.address)

                // navigateToMapApp reads locationValue, so the item's point is placed there for
                // the call and the previous selection is put back afterwards.
                tvGoto.setOnClickListener { v ->
                    val current = locationValue
                    locationValue = itemData.point
                    navigateToMapApp(v)
                    locationValue = current
                }
            }

            // A tap makes the point the selection and stores its index in selectPosition. Because
            // selectedValue is called with its default isTrue, the callback runs and the Activity
            // may finish.
            override fun onItemClickEvent(data: LocationPoiValue, position: Int) {
                listTips.visibility = View.GONE
                viewMap.clear()
                viewMap.visibility = View.VISIBLE
                viewMap.showOverLay(data.point)
                locationValue = data.point
                listPoi.refreshList()
                selectPosition = position

                isChangePoint = true
                selectedValue(locationValue)
            }
        })
        listTips = findViewById(R.id.address_window_listview)
        listTips.setDelegate(object : FormListView.FormListViewDelegate<LocationValue> {
            override fun fillItemView(containerView: LinearLayout) {
                LayoutInflater.from(containerView.context).inflate(R.layout.
                item_address_tips, containerView)
            }

            override fun fillItemData(convertView: View, containerView: LinearLayout,
                                      itemData: LocationValue, position: Int) {
                val tipsTitle = containerView.findViewById<TextView>(R.id.
                itemview_address_tips_title)
                val tipsDetail = containerView.findViewById<TextView>(R.id.
                itemview_address_tips_detail)

                tipsTitle.text = translate(itemData.poiname)
                tipsDetail.text = translate(itemData.address)
            }

            override fun renderItemView(containerView: LinearLayout,
                                        position: Int) {
            }

            override fun updateIsCheck(data: LocationValue, position: Int): Boolean {
                return false
            }

            // Picking a suggestion fills the edit text and moves the centre. It passes isTrue as
            // false, so no callback fires and the Activity stays open.
            override fun onItemClickEvent(data: LocationValue, position: Int) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editContent.windowToken, 0)

                listTips.visibility = View.GONE
                viewMap.clear()
                viewMap.visibility = View.VISIBLE
                viewMap.showOverLay(data)
                locationValue = data
                // FormBaseEditText.setText reports no change, so no tip search starts and no change
                // flag is set. Focus is cleared after the text is set.
                editContent.setText(data.poiname)
                middleAddressPoi = data
                editContent.clearFocus()

                selectedValue(data,false)

            }
        })
    }

    private fun locateAndSearch() {
        // Starts a location request with the default LbsOption.
        val option = LbsOption()
        // The result becomes the selection and middleAddressPoi, and no callback or finish
        // follows.
        QuaroraLBSService.doLocation(context, option) {
            locationValue = it
            middleAddressPoi = it
            if (it.poiname == null) {
                middleAddressText.text = tipString + translate(it.address)
            } else {
                val newAdr = RemoveDuplicateUtil.removeDuplicate(it.address, it.poiname)
                middleAddressText.text = tipString + translate(newAdr)
            }

            doPoiSearchByAddressOrByPoiName(it)

        }
    }

    /**
     * Shared final step for user picks: it rebuilds the centre text, makes the place the centre
     * and starts a nearby search. With isTrue (the default) it also calls addressCallback and
     * finishes the hosting Activity. With false it does neither. A null argument does nothing.
     */
    private fun selectedValue(locationValue: LocationValue?, isTrue: Boolean = true) {
        locationValue?.let {
            if (it.poiname == null) {
                middleAddressText.text = tipString + translate(it.address)
            } else {
                val newAdr = RemoveDuplicateUtil.removeDuplicate(it.address, it.poiname)
                middleAddressText.text = tipString + translate(newAdr)
            }

            middleAddressPoi = it

            doPoiSearchByAddressOrByPoiName(it)
            if (isTrue)
                addressCallback?.onAddressChange(it)

            // Only an Activity context that is not destroyed or finishing gets finished; with any
            // other context the screen stays open.
            if (context is Activity) {
                val ac = (context as Activity)
                if (!ac.isDestroyed && !ac.isFinishing && isTrue)
                    ac.finish()
            }
        }
    }

    /**
     * On success the suggestion list replaces the map. On failure only the list is hidden, and the
     * map's visibility stays as it was.
     */
    private fun doTipsSearch(keyWord: String) {
        QuaroraLBSService.doTipSearch(context, keyWord, object : OnTipSearchListener {
            override fun onResult(result: List<LocationValue>) {
                listTips.refresh(FormViewData(result))
                listTips.visibility = View.VISIBLE
                viewMap.visibility = View.GONE
            }

            override fun onFailed(reason: String) {
                listTips.visibility = View.GONE
            }
        })
    }

    /**
     * Results fill the nearby list and are drawn on the map. On failure the list is hidden and
     * emptied, so places from an earlier search do not stay on screen.
     */
    private fun doPoiSearch(keyWord: String, item: LocationValue) {
        QuaroraLBSService.doPoiSearch(context, keyWord, "", item, object : OnPoiSearchListener {
            override fun onResult(result: List<LocationPoiValue>) {
                listPoi.refresh(FormViewData(result))
                listPoi.visibility = View.VISIBLE
                viewMap.showOverLay(result)
            }

            override fun onFailed(reason: String) {
                listPoi.visibility = View.GONE
                listPoi.refresh(FormViewData(arrayListOf()))
            }
        })
    }

    /**
     * Chooses the search keyword. A null or blank place name falls back to the address; for
     * example, poiname null with a given address searches that address.
     */
    private fun doPoiSearchByAddressOrByPoiName(locationValue: LocationValue) {
        if (locationValue.poiname.isNullOrBlank()) {
            doPoiSearch(locationValue.address, locationValue)
        } else {
            doPoiSearch(locationValue.poiname, locationValue)
        }
    }

    /**
     * With no selection, a short Snackbar is shown instead of the dialog. Otherwise two app names
     * are offered, and the selection's latitude and longitude are passed as strings along with its
     * address. The context is passed wrapped in a WeakReference.
     */
    private fun navigateToMapApp(v: View) {
        locationValue?.let { value ->
            val navigationApps = arrayListOf<String>()
            navigationApps.add(translate("百度地图"))
            navigationApps.add(translate("高德地图"))

            NavigationRouter.getInstance().showNavigationDialog(WeakReference<Context>(v.context),
                    translate("选择导航"), navigationApps, value.latitude.toString(), value.longitude.toString(), value.address)

        } ?: run {
            Snackbar.make(v, translate("目前没有选定目标地址，无法导航"), Snackbar.LENGTH_SHORT).show()
        }
    }

}
