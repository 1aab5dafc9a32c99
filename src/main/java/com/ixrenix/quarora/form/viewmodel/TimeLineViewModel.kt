/*
 * Turns a list of row maps into a timeline list. Each row's "visittype_label" value picks a
 * template view model built in setModel; the template is deep-copied for that row and paired with
 * a TimeLineBaseBean header built from the row's fields. updateValue rebuilds
 * timeLineListBeansShowing, and the TimeLineCallBack created in initView reads that list by
 * position to give TimeLineView its counts, view types, headers and row views. Loading and
 * refreshing run the control's "onload" and "onrefresh" events, then end the XRecyclerView
 * load-more or refresh state. A click stores the row position and fires the matching template's
 * "onclicked" through ArrayControlCallbackImp, after which fetchValue reads fields of that clicked
 * row.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonParser
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.vm.viewmodel.FormArrayMiddlewareViewModel
import com.ixrenix.quarora.form.model.TimeLineBean
import com.ixrenix.quarora.timeline.bean.TimeLineBackLocationBean
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineDefaultBean
import com.ixrenix.quarora.timeline.bean.TimeLineOrderBean
import com.ixrenix.quarora.timeline.bean.TimeLineSignBean
import com.ixrenix.quarora.timeline.bean.TimeLineVisitBean
import com.ixrenix.quarora.timeline.bean.TimeLineWorkReportBean
import com.ixrenix.quarora.timeline.holder.TimeLineHolder
import com.ixrenix.quarora.timeline.listener.TimeLineCallBack
import com.ixrenix.quarora.timeline.view.TimeLineView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class TimeLineViewModel : FormArrayMiddlewareViewModel(), SimpleValueProtocol {


    /**
     * Template view models keyed by the rowsBeanMap key, which must equal a row's
     * "visittype_label" value. They are never shown themselves; each row gets a deep copy. The map
     * stays null until setModel runs, and later code reads it with !!, so setModel must come
     * first.
     */
    private var rowsViewModel: MutableMap<String, FormViewModel>? = null

    /**
     * Key read from every row map. Its string value selects the template, the numeric view type,
     * the icon and the header bean class.
     */
    private val __view_type_rows = "visittype_label" //高层数据类型字段

    private val __row_template = "__row_template"
    private val __view_section = "section"

    /**
     * One displayed row. viewModel is this row's own deep copy of a template, formViewModelMap
     * maps codes to nodes inside that copy, itemData is the raw row map, and timeLineBaseBean
     * holds the header fields bound in onBindItemHolder.
     */
    class TimeLineItemBean {
        var itemValue: Map<String, FormViewData<*>>? = null
        var position: Int = 0
        var viewType: Int = 0
        var viewModel: FormViewModel? = null
        var formViewModelMap: Map<String, FormViewModel> = HashMap()
        var timeLineBaseBean: TimeLineBaseBean? = null
        var itemData: Map<String, Any?> = HashMap()
    }

    /**
     * Raw rows from the last list update. updateValue replaces the whole list rather than
     * appending to it.
     */
    private var allData: List<Map<String, Any?>> = ArrayList()

    private val timeLineListBeans: MutableList<TimeLineItemBean> = ArrayList()

    /**
     * The list the adapter callbacks index by position. The same instance is handed to refresh, so
     * updates clear and refill it in place.
     */
    private val timeLineListBeansShowing: MutableList<TimeLineItemBean> = ArrayList()

    /**
     * This is a position in timeLineListBeansShowing. fetchValue uses it as an index into that list.
     */
    private var currentRowClick = 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Typed view of the parent's model. setModel casts the same way, so the model must be a
     * TimeLineBean.
     */
    private val model: TimeLineBean
        get() = super.model as TimeLineBean

    override fun setModel(model: ControlBean) {
        // super runs first so the model getter can return the new bean before the templates are
        // built from it.
        super.setModel(model)
        this.rowsViewModel = LinkedHashMap()
        val rowsBeanMap = (model as TimeLineBean).rowsBeanMap
        for (s in rowsBeanMap.keys) {
            val bean = rowsBeanMap[s]
            if (bean != null) {
                //time 的row节点的父节点的type为 timelinerow
                bean.setType("timelinerow")
                val model1 = ViewModelFactory.makeViewModelTree(bean)
                if (model1 != null) {
                    rowsViewModel!![s] = model1
                }
            }
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // Only the exact string "1" turns paging or pull-to-refresh on; any other value or null
        // leaves it off.
        val timeLineView = TimeLineView<TimeLineItemBean>(context, "1" == model.pageable, "1" == model.refreshable)

        timeLineView.setTimeLineCallBack(object : TimeLineCallBack {
            /**
             * 加载更多
             */
            override fun onLoadMore(pageIndex: Int) {

            }

            /**
             * itemClick
             */
            override fun onItemClick(position: Int, view: View, type: Int) {
                // Stored before the event fires so that a fetchValue issued while the event runs
                // reads this row.
                currentRowClick = position

                val itemBean = timeLineListBeansShowing[position]

                // Looks up the shared template, not the row's copy, by sending the view type back
                // through convertTypeString. For a row type "memo": convertType gives 6,
                // convertTypeString(6) gives "default", so the template under "default" is used,
                // not the one under "memo".
                val formViewModel = rowsViewModel!![convertTypeString(itemBean.viewType)]

                // The callback keeps the view type so its execEvent can fetch this template's
                // "onclicked" trigger again.
                formViewModel?.setFormViewModelCallback(
                    ArrayControlCallbackImp(
                        itemBean.viewType
                    )
                )
                formViewModel?.execEvent("onclicked")


            }

            override fun onRefresh() {
                execRefresh()
            }

            /**
             * 获取 item 布局
             */
            override fun getItemView(parent: ViewGroup, type: Int): View {
                // Every view type inflates the same layout; type is not used here.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.timeline_item_layout, parent, false)
                return view
            }

            override fun onBindItemHolder(holder: TimeLineHolder, position: Int) {

                val formViewModel = timeLineListBeansShowing[position].viewModel
                val view =
                    holder.dynamicView as FormDynamicView

                val timeLineItemBean = timeLineListBeansShowing[position]


                // Relies on timeLineBaseBean being set. buildBaseBean leaves it null only when the
                // row type is empty, and then this !! throws.
                holder.icon.setImageResource(timeLineItemBean.timeLineBaseBean!!.icon)

                if (StringUtil.isNotBlank(timeLineItemBean.timeLineBaseBean!!.name)) {
                    holder.name.text = timeLineItemBean.timeLineBaseBean!!.name
                } else {
                    holder.name.text = ""
                }

                if (StringUtil.isNotBlank(timeLineItemBean.timeLineBaseBean!!.distance)) {
                    // For example, a distance of "3.2" shows as "3.2km", while a blank one shows
                    // as "0km".
                    holder.distance.text = timeLineItemBean.timeLineBaseBean!!.distance + "km"
                } else {
                    holder.distance.text = "0km"
                }

                //time 安卓标准实现无样式
                if (formViewModel is FormTimeLineRowViewModel) {
                    // The lock is the anonymous callback object, so view swaps done through this
                    // callback run one at a time.
                    synchronized(this) {
                        // Clears whatever the recycled holder showed before.
                        view.removeAllViews()
                        val itemView = formViewModel.getView(context)
                        // An Android view can have only one parent. A row's view can still sit in
                        // another holder's container after recycling, and addView would throw
                        // IllegalStateException unless the view is detached first.
                        if (itemView.parent != null) {
                            (formViewModel.getView(context).parent as ViewGroup).removeView(
                                itemView
                            )
                        }
                        view.addView(
                            formViewModel.getView(context),
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                    }
                }
            }

            /**
             * get itemView type
             */
            override fun getItemViewType(position: Int): Int {
                // The codes come from convertType and range from 1 to 6.
                return timeLineListBeansShowing[position].viewType
            }

            /**
             * getItemCount
             */
            override fun getItemCount(): Int {
                return timeLineListBeansShowing.size
            }

            override fun buildTimeLineView(type: Int, position: Int) {
                // Pushes the row's view type and header bean into the row's own view model copy.
                val formViewModel = timeLineListBeansShowing[position].viewModel
                if (formViewModel is FormTimeLineRowViewModel) {
                    formViewModel.setRowType(type)
                    formViewModel.setData(
                        timeLineListBeansShowing[position].timeLineBaseBean
                    )
                }
            }

            override fun buildTimeLineInnerView(
                timeLineContain: LinearLayout,
                type: Int,
                position: Int
            ) {
            }

        })

        execLoadData(0)

        // Passes the live list, so later clear-and-refill updates show up through the same object.
        timeLineView.refresh(FormViewData(timeLineListBeansShowing))
        return timeLineView
    }

    // initView's execLoadData(0) runs before behavior is set and so returns at once: the first page
    // loads when the view is first shown.
    override fun viewWillDisplay() {
        execLoadData(0)
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        // Fills the parent's width. The height passed to Flexbox is 0.
        return FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0
        )
    }

    /**
     * Single-value updates are ignored. Rows arrive only through the UpdateValue overload.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
    }

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        super.updateValue(values, setterMixture)
        val map = values.convertToMap()
        // The rows sit under the setter's key name. They must be a list whose elements are
        // HashMaps, because the loop below casts each one.
        val value = map?.get(setterMixture?.keyName)
        allData = value as MutableList<Map<String, Any?>> //向下切换数据进行填充，刷新表单界面 是中层的数据格式
        //构造成 timeline的显示格式
        timeLineListBeansShowing.clear()
        for (itemDataMap in allData) {
            val timeLineItemBean = buildTimeLineItemBean(itemDataMap as HashMap<String, Any?>)
            if (timeLineItemBean != null) {
                timeLineListBeansShowing.add(timeLineItemBean)
            }
        }
        behavior.refresh(FormViewData(timeLineListBeansShowing))
    }

    /**
     * The paged overload only forwards to super. It does not rebuild the timeline rows here.
     */
    override fun updateValue(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
        super.updateValue(setterMixture, values, pageInfo)
    }

    //获取meta对应的值给上层组建提供
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // The component name is used as a key into the clicked row's data map. With no property
        // mixture the key becomes "".
        val component: String = propertyMixture?.component ?: ""
        return fetchValue(component) ?: ""
    }

    private fun fetchValue(component: String): String? {
        val size = allData.size
        // Past the end of the showing list, this returns null, which the public fetchValue turns into "".
        if (currentRowClick >= timeLineListBeansShowing.size) {
            return null;
        }
        // Kotlin's toString on a null value gives "null". A component missing from the row, such
        // as an absent "status", therefore returns the text "null" rather than "".
        return timeLineListBeansShowing.get(currentRowClick).itemData[component].toString()

    }

    /**
     * TODO 确定高层数据的类型字段
     * TODO 构造具体的itembean
     */
    private fun buildTimeLineItemBean(itemChildMap: HashMap<String, Any?>): TimeLineItemBean? {
        // A row without a String under "visittype_label" fails this cast with an exception.
        val rowType = itemChildMap[__view_type_rows] as String //子组件类型字段

        val formViewModel = rowsViewModel!![rowType]
        // Each row gets its own copy so that row views and their state are not shared. A null copy
        // makes this return null, and updateValue then skips the row.
        val cloneFormViewModel = formViewModel!!.deepCopy() ?: return null

        // Indexes every coded node in the copy so the row's controls can be found by code.
        val formViewModelMap = findAllViewModel(cloneFormViewModel)

        val timeLineItemBean = TimeLineItemBean()
        // For example, "visit" becomes view type 2 and "location" becomes 5.
        timeLineItemBean.viewType = convertType(rowType)
        timeLineItemBean.viewModel = cloneFormViewModel
        timeLineItemBean.formViewModelMap = formViewModelMap
        timeLineItemBean.itemData = itemChildMap
        timeLineItemBean.timeLineBaseBean = buildBaseBean(itemChildMap, rowType)
        return timeLineItemBean
    }

    /**
     * Walks the tree depth-first, parent before children. On a repeated code the later entry wins,
     * so a descendant replaces its ancestor and a later sibling replaces an earlier one. Nodes
     * with an empty code are left out but still searched.
     */
    private fun findAllViewModel(formViewModel: FormViewModel?): Map<String, FormViewModel> {
        val map = HashMap<String, FormViewModel>()

        if (formViewModel == null) return map
        if (!TextUtils.isEmpty(formViewModel.code)) {
            map[formViewModel.code] = formViewModel
        }
        val childNodes = formViewModel.getChildNodes()
        if (childNodes == null || childNodes.size == 0) return map
        for (formViewModelChild in childNodes) {
            map.putAll(findAllViewModel(formViewModelChild))
        }
        return map
    }

    private fun buildBaseBean(
        itemDataMap: Map<String, Any?>,
        type: String
    ): TimeLineBaseBean? {
        var timeLineBaseBean: TimeLineBaseBean? = null
        // Appending "" does not help with nulls: a missing "axis_label" or "distance" becomes the
        // text "null".
        val name = itemDataMap["axis_label"].toString() + ""
        val distance = itemDataMap["distance"].toString() + ""

        // The visit and location rows use the date-and-time pattern; sign rows use the time-only
        // pattern.
        val format: DateFormat = SimpleDateFormat(com.ixrenix.apaas.utils.DateFormat.yMdHm.s)
        val format1: DateFormat = SimpleDateFormat(com.ixrenix.apaas.utils.DateFormat.Hm.s)
        val icon = type2Icon(type);
        // An empty type builds no bean, and the method returns null.
        if (!TextUtils.isEmpty(type)) {
            when (type) {
                "visit" -> {
                    timeLineBaseBean = TimeLineVisitBean()
                    val visitTime = itemDataMap["visittime"].toString() + ""
                    (timeLineBaseBean as TimeLineVisitBean).minutes =
                        itemDataMap["minutes"].toString() + ""
                    // The null check is needed because toString on a null value gives "null", and
                    // toLong would throw on it. The value must be epoch milliseconds as digits,
                    // for example "1700000000000".
                    if ((itemDataMap["visittime"] != null) && StringUtil.isNotBlank(
                            "" + itemDataMap["visittime"]
                        )
                    ) {
                        timeLineBaseBean.lastTime = format.format(Date(visitTime.toLong()))
                    } else {
                        timeLineBaseBean.lastTime = ""
                    }
                    timeLineBaseBean.address =
                        itemDataMap["customerid__customername"].toString() + ""
                    timeLineBaseBean.recordDetail = ArrayList()
                    if (itemDataMap["visitcontent"] != null) {
                        // Splits on commas and drops blank parts, so "a,,b" gives the two entries
                        // "a" and "b".
                        val split = (itemDataMap["visitcontent"].toString() + "").split(",")
                        for (s in split) {
                            if (StringUtil.isNotBlank(s)) {
                                timeLineBaseBean.recordDetail!!.add(s)
                            }
                        }
                    }
                }

                "report" -> {
                    timeLineBaseBean = TimeLineWorkReportBean()
                }

                "sign" -> {
                    timeLineBaseBean = TimeLineSignBean()
                    //************************************数据填充模块************************************
                    val visitTime = itemDataMap["visittime"].toString() + ""
                    if ((itemDataMap["visittime"] == null) || !StringUtil.isNotBlank(
                            visitTime
                        )
                    ) {
                        (timeLineBaseBean as TimeLineSignBean).time = ""
                    } else {
                        (timeLineBaseBean as TimeLineSignBean).time =
                            format1.format(Date(visitTime.toLong()))
                    }
                    (timeLineBaseBean as TimeLineSignBean).status =
                        itemDataMap["status"].toString() + ""

                    (timeLineBaseBean as TimeLineSignBean).image =
                        itemDataMap["picture"].toString() + ""

                    // The address is expected to be JSON text whose "address" member is a string,
                    // for example {"address":"Main St"}, which gives "Main St". If parsing fails,
                    // the exception is printed and the bean's address is left unset.
                    var visitaddress: String? = itemDataMap["visitaddress"].toString() + ""
                    if (StringUtil.isNotBlank(visitaddress)) {
                        try {
                            //解析地址
                            val jsonObject =
                                JsonParser.parseString(visitaddress).asJsonObject
                            visitaddress = jsonObject["address"].asString
                            (timeLineBaseBean as TimeLineSignBean).address = visitaddress

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        visitaddress = ""
                        (timeLineBaseBean as TimeLineSignBean).address = visitaddress
                    }



                    (timeLineBaseBean as TimeLineSignBean).mark =
                        itemDataMap["remark"].toString() + ""

                }

                "order" -> {
                    timeLineBaseBean = TimeLineOrderBean()
                }

                "location" -> {
                    timeLineBaseBean = TimeLineBackLocationBean()

                    val visitTime2 = itemDataMap["visittime"].toString() + ""
                    // Unlike the sign branch, this checks the raw value too, so a null time goes
                    // straight to "".
                    if ((itemDataMap["visittime"] == null) || !StringUtil.isNotBlank(
                            "" + itemDataMap["visittime"]
                        )
                    ) {
                        (timeLineBaseBean as TimeLineBackLocationBean).time = ""
                    } else {
                        (timeLineBaseBean as TimeLineBackLocationBean).time =
                            format.format(Date(visitTime2.toLong()))
                    }

                    var visitaddress2: String? = itemDataMap["visitaddress"].toString() + ""
                    // A null or blank address becomes "". Anything else is parsed as JSON, as in
                    // the sign branch.
                    if ((itemDataMap["visitaddress"] == null) || !StringUtil.isNotBlank(
                            visitaddress2
                        )
                    ) {
                        visitaddress2 = ""
                        (timeLineBaseBean as TimeLineBackLocationBean).address = visitaddress2
                    } else {
                        try {
                            //解析地址
                            val jsonObject =
                                JsonParser.parseString(visitaddress2).asJsonObject
                            visitaddress2 = jsonObject["address"].asString
                            (timeLineBaseBean as TimeLineBackLocationBean).address = visitaddress2
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // A type that matches no branch gets a TimeLineDefaultBean. The shared fields below
            // are then set on whichever bean was built.
            if (timeLineBaseBean == null) {
                timeLineBaseBean = TimeLineDefaultBean()
            }
            timeLineBaseBean.type = type
            timeLineBaseBean.name = name
            timeLineBaseBean.icon = icon
            timeLineBaseBean.distance = distance
        }
        return timeLineBaseBean
    }

    private fun type2Icon(type: String): Int {
        // Types that match no branch keep the ic_on_duty icon, the same icon sign rows use.
        var icon = R.drawable.ic_on_duty

        when (type) {
            "visit" -> {
                icon = R.drawable.plan_visit
            }

            "report" -> {
                icon = R.drawable.ic_report
            }

            "sign" -> {
                icon = R.drawable.ic_on_duty // default
            }

            "order" -> {
                icon = R.drawable.ic_order
            }

            "location" -> {
                icon = R.drawable.ic_lbs
            }
        }
        return icon
    }

    private fun timeLineBeanToMap(timeLineBaseBean: TimeLineBaseBean): MutableMap<String, Any?> {
        return HashMap()
    }

    private fun execLoadData(index: Int) {
        // Before initView sets the behavior there is no view whose loading state needs ending, so
        // the call does nothing.
        if (behavior == null) return
        val eventTriggerBean = getEvent("onload")
        // With no "onload" handler there is nothing to wait for, so the load-more state ends at
        // once.
        if (eventTriggerBean == null || TextUtils.isEmpty(eventTriggerBean.handler)) {
            (behavior.getView() as XRecyclerView).loadMoreComplete()
            return
        }
        // Ends the load-more state when the event finishes, whatever the result.
        val callback: EventCompletionCallback = object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                (behavior.getView() as XRecyclerView).loadMoreComplete()
            }
        }
        // Paged controls add a PagingModel, built from index and 20, as a named memory value among
        // the event parameters; other controls pass none.
        if ("1" == model.pageable) {
            val params: MutableList<MemoryVM> = ArrayList()
            val pagingModel = PagingModel(index, 20)
            params.add(MemoryVM(pagingModel.getName(), pagingModel.toHashMap()))
            //分页的话 在map中追加分页字段
            execOnLoad2(params, callback)
        } else {
            execOnLoad2(null, callback)
        }
    }

    private fun execRefresh() {
        val eventTriggerBean: EventTriggerBean? = getEvent("onrefresh")
        // With no "onrefresh" handler the refresh state ends at once. Otherwise it ends in the
        // event's completion callback.
        if (eventTriggerBean == null || TextUtils.isEmpty(eventTriggerBean.handler)) {
            (behavior.getView() as XRecyclerView).refreshComplete()
        } else {
            execEvent2(
                eventTriggerBean,
                object : EventCompletionCallback {
                    override fun handler(result: Boolean) {
                        (behavior.getView() as XRecyclerView).refreshComplete()
                    }
                })
        }
    }

    private fun convertType(type: String): Int {
        // Empty or unknown types map to 6. convertTypeString turns 6 into "default".
        var result = 6
        if (!TextUtils.isEmpty(type)) {
            when (type) {
                "report" -> {
                    result = 4
                }
                "sign" -> {
                    result = 1
                }
                "order" -> {
                    result = 3
                }
                "visit" -> {
                    result = 2
                }
                "location" -> {
                    result = 5
                }
            }
        }
        return result
    }

    /**
     * Reverses convertType for codes 1 to 5. Any other code, 6 included, gives "default", so
     * unknown row types lose their original name on a click.
     */
    private fun convertTypeString(type: Int): String {
        if (type > 0 && type == 1) {
            return "sign"
        }
        if (type > 0 && type == 2) {
            return "visit"
        }
        if (type > 0 && type == 3) {
            return "order"
        }
        if (type > 0 && type == 4) {
            return "report"
        }
        if (type > 0 && type == 5) {
            return "location"
        }
        return "default"
    }


    /**
     * Page callback installed on a row template on click. It forwards page services to this view
     * model's own formViewModelCallback and ties event runs to one view type.
     */
    inner class ArrayControlCallbackImp(viewTypeString: Int) : FormViewModelCallback {
        private val viewType: Int
        /**
         * Keeps the interface's default instead of forwarding.
         */
        override val pageSpanProbe: Any?
            get() = super.pageSpanProbe

        /**
         * Forwarded values are null while the outer callback is unset.
         */
        override val pageBean: PageBean?
            get() = formViewModelCallback?.pageBean

        override val navigationParam: Map<String, Any>?
            get() = formViewModelCallback?.navigationParam

        override val activity: Activity?
            get() = formViewModelCallback?.activity


        /**
         * Ignores the given eventContext and runs the template's "onclicked" trigger for the
         * stored view type through the outer callback. With no outer callback it returns without
         * calling completionCallback.
         */
        override fun execEvent(
            eventContext: EventContext,
            completionCallback: EventCompletionCallback?
        ) {
            if (formViewModelCallback == null) {
                return
            }
            val formViewModel = rowsViewModel!![convertTypeString(viewType)]
            val eventTriggerBean: EventTriggerBean? = formViewModel?.getEvent("onclicked")
            formViewModelCallback?.execEvent(EventContext(eventTriggerBean), completionCallback)
        }

        override fun setPageCache(key: String, value: Any) {
            val formViewModelCallback: FormViewModelCallback? = formViewModelCallback
            formViewModelCallback?.setPageCache(key, value)
        }

        override fun getPageCache(key: String): Any? {
            val formViewModelCallback: FormViewModelCallback? = formViewModelCallback
            // Returns null when there is no outer callback to hold the cache.
            return if(formViewModelCallback == null) null else formViewModelCallback.getPageCache(key)
        }

        override val pageDataVMSet: Any?
            get() {
                val formViewModelCallback: FormViewModelCallback? = formViewModelCallback
                return formViewModelCallback?.pageDataVMSet
            }

        @Throws(Exception::class)
        override fun parseLogicExpression(expression: String): String {
            var result = ""
            val formViewModelCallback: FormViewModelCallback? = formViewModelCallback
            if (formViewModelCallback != null) {
                // Gives "" when there is no outer callback or when it returns null.
                result = formViewModelCallback.parseLogicExpression(expression) ?: ""
            }
            return result
        }


        override val pageCacheOperation: Any?
            get() {
                val formViewModelCallback: FormViewModelCallback? = formViewModelCallback
                return formViewModelCallback?.pageCacheOperation
            }

        init {
            // Stores the view type passed to the constructor; execEvent uses it to find the
            // template.
            viewType = viewTypeString
        }
    }
}
