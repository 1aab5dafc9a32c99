/*
 * Backs a form control that shows posts split into tabs, each tab holding its own paged list of
 * rows. viewDidLoad wires the view's callback to tab state held here, then runs the model's onload
 * event. Event results come back through updateValue, and updateView routes them by key name to
 * handlers that rebuild the tabs, append a page, or replace or remove one row, then tell the view
 * to redraw. dimensionList, dimensionMap, currentDimension and focusPosition are shared by the
 * view callback, the engine's fetchValue reads and those handlers. Content loads do nothing until
 * handleDimension has set currentDimension.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.WorkMomentsBean
import com.ixrenix.quarora.form.model.entity.WorkMomentsListBean
import com.ixrenix.quarora.form.view.WorkMomentsView

class WorkMomentsViewModel : FormControlViewModel(), SimpleValueProtocol, ComplexValueProtocol {

    /**
     * Key names that updateView compares with the setter's keyName; an update under any other key
     * is ignored.
     */
    companion object {
        private const val DIMENSION_KEY = "kx_gzq_dimindividuation"
        private const val TAB_CONTENT_KEY = "kx_gzq_content"
        private const val TAB_CONTENT_LIKE = "kx_gzq_like"
        private const val TAB_CONTENT_COLLECT = "kx_gzq_collect"
        private const val TAB_CONTENT_DELETE = "kx_gzq_delete"
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 根据抽象的model子类得到具体类型的model类
     */
    private val theModel: WorkMomentsBean
        get() = model as WorkMomentsBean

    /**
     * 设置当前ViewModel对应的View
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return WorkMomentsView(context)
    }

    /**
     * 设置View的回调并加载维度数据
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as WorkMomentsView).setCallBack(object : WorkMomentsView.WorkMomentsViewCallBack {
            override fun getTabCount(): Int {
                return dimensionList.size
            }

            override fun getTabTitleInPosition(position: Int): String {
                return if (position < dimensionList.size) {
                    dimensionList[position].dimensionName
                } else {
                    ""
                }
            }

            override fun getIdentifierInPosition(position: Int): String {
                return if (position < dimensionList.size) {
                    dimensionList[position].identifier
                } else {
                    ""
                }
            }

            // Selecting a tab makes it current, but only an empty tab triggers a first-page load,
            // so going back to a tab keeps the pages it already has.
            override fun onTabSelected(position: Int) {
                if (position < dimensionList.size) {
                    currentDimension = dimensionList[position]
                    if (currentDimension!!.dataSource.isEmpty()) {
                        fetchContentList(true, true)
                    }
                }
            }

            override fun getItemCount(identifier: String): Int {
                return dimensionMap[identifier]?.dataSource?.size ?: 0
            }

            override fun getDataBean(position: Int, identifier: String): WorkMomentsListBean? {
                return dimensionMap[identifier]?.run {
                    if (position < dataSource.size) {
                        dataSource[position]
                    } else {
                        null
                    }
                }
            }

            // Both refreshes act on currentDimension, not on the identifier they receive.
            override fun onHeaderRefresh(identifier: String) {
                fetchContentList(true, true)
            }

            override fun onFooterRefresh(identifier: String) {
                fetchContentList(false, true)
            }

            override fun onClickedSetting() {
                executeSettingEvent()
            }

            override fun onClickedDeleteButton(position: Int, identifier: String) {
                // focusPosition is set before each event runs, so a FOCUSED-scope fetchValue made
                // during that event reads this row.
                focusPosition = position
                executeDeleteEvent(position, identifier)
            }

            override fun onClickedImage(position: Int, imagePosition: Int, identifier: String) {
                focusPosition = position
                showImageBrowser(position, imagePosition, identifier)
            }

            override fun onClickedLikeButton(position: Int, identifier: String, isSelect: Boolean) {
                focusPosition = position
                executeLikeEvent(position, identifier, isSelect)
            }

            override fun onClickedCollectButton(position: Int, identifier: String, isSelect: Boolean) {
                focusPosition = position
                executeCollectEvent(position, identifier, isSelect)
            }

            override fun onClickedLikeUsers(position: Int, identifier: String) {
                focusPosition = position
                toggleLikeUsersStatus(position, identifier)
            }
        })
        // Runs after the callback is set, so the view can already ask for tabs when the onload
        // results arrive.
        fetchDimension()
    }

    //region「 字段定义区 」
    private val dimensionList: MutableList<DimensionItem> = mutableListOf()
    /**
     * Holds the same DimensionItem objects as dimensionList, keyed by identifier; if two tabs
     * share an identifier, only the later one stays in the map.
     */
    private val dimensionMap: MutableMap<String, DimensionItem> = hashMapOf()
    private var currentDimension: DimensionItem? = null
    // 当前焦点在哪条数据上
    private var focusPosition: Int = 0
    //endregion


    //region「 接口重写区 」
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val key = propertyMixture?.component ?: ""
        // Reads a tab-level field of the selected tab, giving "" when no tab is selected or the
        // key is absent.
        return currentDimension?.getMemoryValue(key) ?: ""
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val key = getterMixture?.keyName ?: ""
        // FOCUSED scope gives one map for the row at focusPosition. Any other scope, including a
        // null getter, gives one map per loaded row. For example, 3 loaded rows produce a list of
        // 3 maps, returned as {key: list}.
        val data = when (getterMixture?.scope) {
            GetterMixture.ScopeType.FOCUSED -> {
                getFiledValue(getterMixture, focusPosition)
            }
            else -> {
                val list = mutableListOf<Any>()
                for (index in 0 until (currentDimension?.dataSource?.size ?: 0)){
                    list.add(getFiledValue(getterMixture, index))
                }
                list
            }
        }
        return FetchedValue(
            mapOf(
                key to data
            )
        )
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        val key = setterMixture?.keyName ?: ""
        // Takes the entry stored under the setter's keyName and passes it with the paging info to
        // updateView, which dispatches on that same key.
        val data = value.fetchMetaValue<Any>(key)
        updateView(setterMixture?.keyName ?: "", UpdateValue(data), value.pagingModel)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // TODO：暂不实现
    }
    //endregion


    //region「 私有方法区 」
    /**
     * 显示原图
     */
    private fun showImageBrowser(position: Int, imagePosition: Int, identifier: String) {
        val dimension = dimensionMap[identifier]
        // Both bounds are checked before the viewer opens. It receives every photo URI of the row
        // and starts at imagePosition, and its completion callback does nothing.
        if (dimension != null && position < dimension.dataSource.size) {
            val rowBean = dimension.dataSource[position]
            if (imagePosition < rowBean.photos.size) {
                QuaroraPhotoService.show(context,
                    rowBean.photos.map {
                        it.getImageUri()
                    }, true, imagePosition)
                {_, _ ->

                }
            }
        }
    }

    /**
     * 获取模型中绑定的controlName字段值
     * @param getter 模型数据
     * @param position 索引
     */
    private fun getFiledValue(getter: GetterMixture?, position: Int): Map<String, Any> {
        // For each requested property it uses the row's raw value. If that is empty and a default
        // is set, the default expression is evaluated instead; otherwise "" is stored. A position
        // past the loaded rows yields null from getRawValue, so defaults apply there too.
        val map: MutableMap<String, Any> = HashMap()
        val properties = getter?.properties ?: emptyList()
        for (property in properties) {
            var value = currentDimension?.getRawValue(position, property.keyName)
            if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(property.defaultValue)) {
                value = parseLogicExpressionNoException(property.defaultValue)
            }
            map[property.keyName] = value ?: ""
        }
        return map
    }
    //endregion


    // region「 私有工具类 」
    private class DimensionItem(data: Map<String, Any?>?) {
        private val dataMap: MutableMap<String, MemoryVM> = hashMapOf()
        val dataSource: MutableList<WorkMomentsListBean> = mutableListOf()
        /**
         * Advanced by nextPage before a footer load and set back to 0 by resetPageIndex.
         */
        var pageIndex = 0
            private set

        init {
            val keys = data?.keys ?: emptySet()
            for (key in keys) {
                val value = data!![key]
                dataMap[key] = MemoryVM(key, value)
            }
        }

        val dimensionName: String
            get() = dataMap["dimensionname"]?.fetchStringValue() ?: ""

        val identifier: String
            get() = dataMap["dimensionid"]?.fetchStringValue() ?: ""

        fun nextPage() {
            pageIndex ++
        }

        /**
         * Also clears the rows, so a header refresh or a page-0 reply rebuilds the list from
         * empty.
         */
        fun resetPageIndex() {
            pageIndex = 0
            dataSource.clear()
        }

        fun getMemoryValue(key: String): String {
            return dataMap[key]?.fetchStringValue() ?: ""
        }

        fun getRawValue(position: Int, key: String?): String? {
            // Rows that are not loaded give null rather than throwing.
            if (position >= dataSource.size) {
                return null
            }
            return if (key != null && key == "dimensionid") { // 参数需要传一个当前维度标识
                identifier
            } else {
                dataSource[position].getRawValue(key)
            }
        }

        /**
         * Appends to the rows without replacing them; callers reset the tab first when a load
         * starts over.
         */
        fun setDataSource(newDataSource: MutableList<WorkMomentsListBean>) {
            dataSource.addAll(newDataSource)
        }

        fun removeItem(position: Int) {
            if (position < dataSource.size && position >= 0) {
                dataSource.removeAt(position)
            }
        }

        /**
         * Searches for the first row with the same contentId. The found row is replaced in place,
         * and its expanded flag is copied to the new bean, so an open like-users list stays open
         * after the update. Returns that index, or -1 when no row matches.
         */
        fun replaceItem(bean: WorkMomentsListBean): Int {
            var index = -1
            for (i in 0 until dataSource.size) {
                if (dataSource[i].contentId == bean.contentId) {
                    index = i
                    break
                }
            }
            if (index != -1) {
                val cache = dataSource.removeAt(index)
                bean.setIsExpand(cache.getIsExpand())
                dataSource.add(index, bean)
            }
            return index
        }

        /**
         * Uses the same contentId match as replaceItem and returns the removed index, or -1 when
         * nothing matched.
         */
        fun deleteItem(bean: WorkMomentsListBean): Int {
            var index = -1
            for (i in 0 until dataSource.size) {
                if (dataSource[i].contentId == bean.contentId) {
                    index = i
                    break
                }
            }
            if (index != -1) {
                dataSource.removeAt(index)
            }
            return index
        }
    }
    // endregion


    //region「 业务缓存方法 」
    /**
     * 跳转到设置页面
     */
    private fun executeSettingEvent() {
        execEvent2(theModel.linkToSettingEvent)
    }

    /**
     * 执行删除的事件
     */
    private fun executeDeleteEvent(position: Int, identifier: String) {
        execEvent2(theModel.deleteEvent)
    }

    /**
     * 执行点赞的事件
     */
    private fun executeLikeEvent(position: Int, identifier: String, isSelect: Boolean) {
        // Does nothing when the model defines no like event. The clicked row is reached through
        // focusPosition, which the callback sets before this call.
        val event = theModel.likeEvent ?: return
        execEvent2(event)
    }

    /**
     * 执行收藏的事件
     */
    private fun executeCollectEvent(position: Int, identifier: String, isSelect: Boolean) {
        // Does nothing when the model defines no collect event.
        val event = theModel.collectEvent ?: return
        execEvent2(event)
    }

    /**
     * 显示或者收起点赞的人
     */
    private fun toggleLikeUsersStatus(position: Int, identifier: String) {
        // Toggles the expanded flag locally without running any event, then redraws only that row
        // if a view is attached.
        dimensionMap[identifier]?.run {
            if (position < dataSource.size) {
                val rowBean = dataSource[position]
                val oldValue = rowBean.getIsExpand()
                rowBean.setIsExpand(!oldValue)

                behavior?.run {
                    (behavior as WorkMomentsView).notifyItemChanged(identifier, position)
                }
            }
        }
    }

    /**
     * 获取维度数据
     */
    private fun fetchDimension() {
        // The completion handler runs whether or not the event succeeded. It calls
        // fetchContentList with needExec false, which only resets the current tab and redraws it
        // without loading content.
        execEvent2(model.onloadEvent, object : EventCompletionCallback {
            override fun handler(success: Boolean) {
                fetchContentList(true, false)
            }
        })
    }

    /**
     * 更新当前tab的内容
     * @param isFromHeader 是否来自头部刷新
     * @param needExec 是否执行tab加载事件
     */
    private fun fetchContentList(isFromHeader: Boolean, needExec: Boolean) {
        if (currentDimension == null) return
        // A header load goes back to page 0 and redraws the now-empty tab. A footer load advances
        // the page, so after two footer loads pageIndex is 2.
        if (isFromHeader) { // 从头加载时需要清空内容
            currentDimension!!.resetPageIndex()
            behavior?.run {
                (behavior as WorkMomentsView).notifyDataSetChanged(currentDimension!!.identifier)
            }
        } else {
            currentDimension!!.nextPage()
        }

        // 执行业务缓存
        if (needExec) {
            val data: MutableList<DataVM> = mutableListOf()
            // The page index is wrapped as a MemoryVM under the paging model's name and passed as
            // data to the tab load event.
            val pagingModel: PagingModel = PagingModel(currentDimension!!.pageIndex, 0)
            data.add(MemoryVM(pagingModel.name, pagingModel.toHashMap()))
            execEvent2(theModel.tabOnLoadEvent, data, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    // currentDimension is checked again because cleanData may have cleared it
                    // before the event finished. pageIndex above 0 stops the footer spinner; 0
                    // stops the header spinner.
                    if (currentDimension == null) {
                        return
                    }
                    if (currentDimension!!.pageIndex > 0) {
                        (behavior as WorkMomentsView).stopFooterRefresh(currentDimension!!.identifier)
                    } else {
                        (behavior as WorkMomentsView).stopHeaderRefresh(currentDimension!!.identifier)
                    }
                }
            })
        }
    }
    //endregion


    //region「 数据处理 」
    /**
     * 执行交互后的结果要反射到页面上去
     * @param entityName 实体名，可以辨别是什么方法执行的结果
     * @param data 数据，map采用mvvm的key值作为key，原数据作为value
     * @param pagingModel 页面信息
     */
    private fun updateView(entityName: String, data: UpdateValue, pagingModel: PagingModel?) {
        when (entityName) {
            DIMENSION_KEY -> {
                // A null list becomes empty, so handleDimension still clears all existing tabs.
                handleDimension(data.convertToList() as List<Map<String, Any>>? ?: mutableListOf())
            }
            TAB_CONTENT_KEY -> {
                handleContentList(data.convertToList() as List<Map<String, Any>>? ?: mutableListOf(), pagingModel)
            }
            TAB_CONTENT_LIKE -> {
                handleLike(data.convertToMap() as Map<String, Any>? ?: mapOf())
            }
            TAB_CONTENT_COLLECT -> {
                handleCollect(data.convertToMap() as Map<String, Any>? ?: mapOf())
            }
            TAB_CONTENT_DELETE -> {
                handleDelete(data.convertToMap() as Map<String, Any>? ?: mapOf())
            }
            else -> {}
        }
    }

    /**
     * 更新切割列表
     * @param data 返回数据
     */
    private fun handleDimension(data: List<Map<String, Any>>) {
        // Old tabs are cleared before the new ones are added. The first new tab becomes current,
        // and the tab bar scrolls only above 4 tabs, so 5 tabs scroll and 4 do not.
        cleanData()
        for (map in data) {
            val item = DimensionItem(map)
            dimensionList.add(item)
            dimensionMap[item.identifier] = item
        }
        if (dimensionList.size > 0) {
            currentDimension = dimensionList[0]
        }

        (behavior as WorkMomentsView).setTabScrollable(dimensionList.size > 4)
        (behavior as WorkMomentsView).notifyDataSetChanged()
        (behavior as WorkMomentsView).setDefaultTab(0)
    }

    /**
     * 置空数据
     */
    private fun cleanData() {
        // Each old tab's rows are cleared and redrawn before the tab objects are dropped.
        for (dimensionItem in dimensionList) {
            dimensionItem.resetPageIndex()
            behavior?.run {
                (behavior as WorkMomentsView).notifyDataSetChanged(dimensionItem.identifier)
            }
        }
        dimensionList.clear()
        dimensionMap.clear()
        currentDimension = null
    }

    /**
     * 更新tab列表内容
     * @param data 返回数据
     */
    private fun handleContentList(data: List<Map<String, Any>>, pagingModel: PagingModel?) {
        currentDimension ?: return
        val beanList: MutableList<WorkMomentsListBean> = mutableListOf()
        for (map in data) {
            val item = WorkMomentsListBean(map)
            beanList.add(item)
        }

        // 重置分页
        if (pagingModel?.pageIndex == 0) {
            currentDimension!!.resetPageIndex()
        }

        // 判断是否已没有更多数据
        val noMore = pagingModel?.run {
            // With pageIndex 2 and pageSize 10, itemCount 25 gives 20 >= 25, which is false, so
            // more pages exist; itemCount 20 gives true. A missing paging model counts as not
            // finished.
            pageIndex * pageSize >= itemCount
        } ?: false


        // Rows always go to the currently selected tab, whichever tab was loading when the request
        // was sent.
        currentDimension!!.setDataSource(beanList)

        (behavior as WorkMomentsView).notifyDataSetChanged(currentDimension!!.identifier)
        (behavior as WorkMomentsView).setNoMore(currentDimension!!.identifier, noMore)
    }

    /**
     * 更新收藏状态指定项
     * @param data 返回数据
     */
    private fun handleCollect(data: Map<String, Any>) {
        if (data.isEmpty()) {
            return
        }
        // Like and collect replies are handled the same way: the row matching the reply's
        // dimensionId and contentId is replaced.
        replaceItem(WorkMomentsListBean(data))
    }

    /**
     * 更新点赞状态指定项
     * @param data 返回数据
     */
    private fun handleLike(data: Map<String, Any>) {
        if (data.isEmpty()) {
            return
        }
        replaceItem(WorkMomentsListBean(data))
    }

    /**
     * 删除指定项
     * @param data 返回数据
     */
    private fun handleDelete(data: Map<String, Any>) {
        if (data.isEmpty()) {
            return
        }
        val rowBean = WorkMomentsListBean(data)
        // The reply's dimensionId picks the tab; an unknown tab or an unmatched contentId changes
        // nothing.
        val dimensionItem = dimensionMap[rowBean.dimensionId] ?: return
        val index = dimensionItem.deleteItem(rowBean)
        if (index != -1) {
            (behavior as WorkMomentsView).deleteItem(rowBean.dimensionId, index)
        }
    }

    /**
     * 指定数据更新
     * @param rowBean 新数据值
     */
    private fun replaceItem(rowBean: WorkMomentsListBean?) {
        rowBean ?: return
        // Only the tab named by dimensionId is searched, so a row with the same contentId in
        // another tab is left as it was.
        val dimensionItem = dimensionMap[rowBean.dimensionId] ?: return
        val index = dimensionItem.replaceItem(rowBean)
        if (index != -1) {
            (behavior as WorkMomentsView).notifyItemChanged(rowBean.dimensionId, index)
        }
    }
    //endregion
}
