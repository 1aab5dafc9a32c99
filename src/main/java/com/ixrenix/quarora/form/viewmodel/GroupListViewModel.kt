/*
 * Backs a paged list of visit records. setModel reads the model's link table and pageable flag.
 * initView creates the list view with this object as its refresh, load-more and item-click
 * listener, and each load runs the control's onload event. Results arrive through updateValue,
 * which turns raw maps into VisitRecord groups holding VisitItemRecord rows, then replaces or
 * appends the view's data by page index. Tapping an item picks a destination from its work and
 * step ids or its visit content, then opens a light form, a skip-reason screen or a form page with
 * the item's fields as link parameters.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.android.lightform.LightFormType
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipReviewActivity
import com.ixrenix.apaas.android.visitflow.bean.VisitStoreDetailPageBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.GroupListBean
import com.ixrenix.quarora.grouplist.bean.VisitItemRecord
import com.ixrenix.quarora.grouplist.bean.VisitRecord
import com.ixrenix.quarora.grouplist.view.GroupListView
import com.ixrenix.quarora.grouplist.view.VisitItemView
import com.ixrenix.quarora.util.ApaasUtils

class GroupListViewModel :FormControlViewModel(), ComplexValueProtocol, GroupListView.OnRequireListener, VisitItemView.OnVisitItemClickListener {

    /**
     * Rows of the bean's link table, matched by their visitcontent key both to find a static
     * target form and to seed the parameters passed to an opened item.
     */
    private var link: List<Map<String,String>>? = null
    /**
     * When true, the view allows refresh and each load sends a PagingModel; set in setModel.
     */
    private var canRefresh: Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val theModel = model as GroupListBean
        link = theModel.link
        // Example: pageable "0" gives false, while "1" gives true and a null pageable also gives
        // true, since null is not equal to "0".
        canRefresh = "0" != theModel.pageable?.lowercase()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return GroupListView(context, this, this, canRefresh)
    }

    override fun viewWillDisplay() {
        // Loads the first page only while isViewDisplay is false, so a view already on screen is
        // not reloaded here.
        if(isViewDisplay){
            return
        }
        execLoadData2(0)
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        val behavior = behavior ?: return
        val keyName = setterMixture?.keyName ?: return
        // Returns without change when there is no view, no key name or no list under that key; the
        // cast treats the value as a list of maps.
        val metaValue = value.fetchMetaValue(keyName) as List<Map<String, Any?>>? ?: return
        val pagingModel = value.pagingModel
        val records = handlerModelValue2(metaValue)
        // Without paging info the whole result replaces the list and load-more is switched off.
        // With paging, index 0 replaces the list and any other index appends, passing pageSize on
        // to the view.
        if(pagingModel == null){
            behavior.refresh(FormViewData(records))
            (behavior as? GroupListView)?.setEnableLoadMore(false)
        } else{
            when (pagingModel.pageIndex == 0) {
                true -> behavior.refresh(FormViewData(records))
                else -> (behavior as GroupListView).append(FormViewData(records),pagingModel.pageSize)
            }
        }
    }

    /**
     * Turns each raw row into a VisitItemRecord, formatting visit time to date and minutes and
     * setting every other absent key to an empty string; an empty input gives an empty list.
     */
    private fun parseRecords2(recordlst:List<Map<String,String>>): MutableList<VisitItemRecord> {
        val list = mutableListOf<VisitItemRecord>()
        if(recordlst.isNotEmpty()){
            for (i in recordlst.indices){
                val item = recordlst[i]
                val itemRecord = VisitItemRecord()
                itemRecord.visitTime = DateUtil.paseStamp2Date(item["visittime"], "yyyy-MM-dd HH:mm")
                itemRecord.visitContent = if(item["visitcontent"] != null) item["visitcontent"] else ""
                itemRecord.recordId = if(item["recordid"] != null) item["recordid"] else ""
                itemRecord.visitContentId = if(item["visitcontentid"] != null) item["visitcontentid"] else ""
                itemRecord.customerType = if(item["customertype"] != null) item["customertype"] else ""
                itemRecord.workid = if(item["workid"] != null) item["workid"] else ""
                itemRecord.stepid = if(item["stepid"] != null) item["stepid"] else ""
                itemRecord.casecode = if(item["casecode"] != null) item["casecode"] else ""
                itemRecord.visitstatus = if(item["visitstatus"] != null) item["visitstatus"] else ""
                itemRecord.skipreason = if(item["skipreason"] != null) item["skipreason"] else ""
                itemRecord.customerid = if(item["customerid"] != null) item["customerid"] else ""
                list.add(itemRecord)
            }
        }
        return list
    }

    /**
     * Builds one VisitRecord per raw map from the org name, the record date formatted to a day,
     * the time length and the nested recordlst rows; recordlst is cast as a non-null list of
     * string maps.
     */
    private fun handlerModelValue2(modelValues:List<Map<String,Any?>>) : MutableList<VisitRecord>{
        val list = mutableListOf<VisitRecord>()
        if(modelValues.isNotEmpty()){
            for (value in modelValues){
                val record = VisitRecord()
                record.userName = value["userid__orgname"] as String?
                record.visitData = DateUtil.paseStamp2Date(value["recorddate"] as String?, "yyyy-MM-dd")

                record.visitItemRecords = parseRecords2(value["recordlst"] as List<Map<String,String>>)
                record.timeLength = value["timelength"] as String?
                // 给客户赋值
                val customerid = value["customerid"] as String?
                val visitItemRecords =  parseRecords2(value["recordlst"] as List<Map<String,String>>)
                // Each item takes the group's customerid, overwriting whatever parseRecords2 read
                // from the row itself, and this list is what the record finally keeps.
                for (record in visitItemRecords) {
                    record.customerid = customerid
                }
                record.visitItemRecords = visitItemRecords
                list.add(record)
            }
        }
        return list
    }

    /**
     * Does nothing if the control has no onload event or its handler is empty. Paging info goes
     * into the call only when canRefresh is set. On completion, success or not, the view's header
     * refresh is ended if a view exists.
     */
    private fun execLoadData2(pageIndex: Int) {
        val eventBean = getEvent("onload")
        if(eventBean == null || TextUtils.isEmpty(eventBean.handler)){
            return
        }
        val param = mutableListOf<MemoryVM>()
        if (canRefresh) {
            param.add(MemoryVM(PagingModel.name, PagingModel(pageIndex, 0).toHashMap()))
        }
        execOnLoad2(param,object : EventCompletionCallback{
            override fun handler(success: Boolean) {
                val behavior = behavior
                if(behavior == null){
                    return
                }else{
                    (behavior as GroupListView).headerEndRefresh()
                }
            }

        })

    }

    /**
     * Pull refresh restarts at page 0, and load more asks for whatever page index the view passes
     * in.
     */
    override fun onRefresh() {
        execLoadData2(0)
    }

    override fun onLoadMore(pageIndex: Int) {
        execLoadData2(pageIndex)
    }

    /**
     * Parameters start from every field of the link row matching the item's visit content, then
     * item fields overwrite same-named keys. isvisit and __pagestatus are fixed, and the whole map
     * is passed nested under __linkparam. Destinations are tried in order: light form step, the
     * fixed not-visited step, skipped visit, dynamic step form, static content form.
     */
    override fun onVisitItemClick(itemRecord: VisitItemRecord) {
        val linkParams = HashMap<String,Any?>()
        val paramsMap = HashMap<String,Any?>()
        val pageStatus = findPageStatus(itemRecord.visitContent)
        paramsMap.putAll(pageStatus)
        paramsMap["recordid"] = itemRecord.recordId
        paramsMap["visitcontent"] = itemRecord.visitContent
        paramsMap["visitcontentid"] = itemRecord.visitContentId
        paramsMap["collectionid"] = itemRecord.visitContentId
        paramsMap["workid"] = itemRecord.workid
        paramsMap["stepid"] = itemRecord.stepid
        paramsMap["casecode"] = itemRecord.casecode
        paramsMap["visitstatus"] = itemRecord.visitstatus
        paramsMap["skipreason"] = itemRecord.skipreason
        paramsMap["visittime"] = itemRecord.visitTime
        paramsMap["customerid"] = itemRecord.customerid
        paramsMap["isvisit"] = "1"
        paramsMap["__pagestatus"] = "3"
        linkParams["__linkparam"] = paramsMap

        // 如果是动态工作步骤
        if (!TextUtils.isEmpty(itemRecord.workid) && !TextUtils.isEmpty(itemRecord.stepid)) {
            // A step row flagged as light form opens LightFormActivity read-only in view mode,
            // using the first uimap entry's code and title, and no form page is started.
            val stepModel = getStepModel(itemRecord.workid, itemRecord.stepid)
            if(stepModel != null && stepModel.isLightForm){
                // 如果是lightForm，拉起LightForm表单
                activity?.apply {
                    val intent = Intent(this, LightFormActivity::class.java).apply {
                        putExtra("PAGE_CODE",stepModel.uimap[0].code)
                        putExtra("TITLE",stepModel.uimap[0].title)
                        putExtra("PAGE_TYPE",LightFormType.VIEW.name)
                        putExtra("VISITCONTENTID",itemRecord.visitContentId)
                        putExtra("IS_READONLY",true)
                    }
                    startActivity(intent)
                }
                return
            }
        }

        var targetFormId: String
        // 如果是动态工作步骤
        if (!TextUtils.isEmpty(itemRecord.workid) && !TextUtils.isEmpty(itemRecord.stepid)) {
            //未拜访工作步骤id = 100，未拜访是写死的，workid和stepid都是100
            if(itemRecord.workid == "100" && itemRecord.stepid == "100"){
                // The not-visited page id comes from the store detail page bean; if the hosting
                // page bean is of another type, nothing opens.
                val storeDetailBean = (formViewModelCallback?.pageBean as? VisitStoreDetailPageBean) ?: return
                val missVisitPage = storeDetailBean.storeDetailBean.missVisitPage
                targetFormId = missVisitPage
            } else {
                // 根据visitstatus 判断是否是查看跳过原因
                if(itemRecord.visitstatus == "4"){
                    // Visit status "4" shows the skip reason screen instead of a form, and a
                    // failure to start it is shown as an exception alert.
                    formViewModelCallback?.activity?.apply {
                        try {
                            val clazz = Class.forName(VisitSkipReviewActivity::class.java.name)
                            val intent = Intent(this, clazz)
                            intent.putExtra("skip",itemRecord.skipreason)
                            startActivity(intent)
                        }catch (e:Exception){
                            showExceptionAlert(e,"无法打开查看跳过原因界面")
                        }
                    }
                    return
                }
                targetFormId = findTargetForm(itemRecord.workid,itemRecord.stepid)
            }
        } else { //静态
            targetFormId = findTargetForm(itemRecord.visitContent)
        }

        // targetFormId is empty when no lookup matched. A PageNotFoundException is reported with a
        // translated toast, while other exceptions are only printed.
        try {
            (context as Activity).apply {
                FormPageActivityEntry.start(this, targetFormId, linkParams)
            }
        }catch (e: PageNotFoundException) {
            e.printStackTrace()
            val reason = ApaasUtils.getResourcesString(R.string.target_noexist)
            Toast.makeText(context, reason.translate(), Toast.LENGTH_SHORT).show()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    //静态
    private fun findTargetForm(visitContent: String?): String {
        // Scans every link row without stopping, so when several rows share the visit content the
        // last one's targetformid wins. Blank content or an empty link list gives an empty string.
        var targetFormId = ""
        if(!visitContent.isNullOrBlank()){
            if(link != null && link!!.isNotEmpty()){
                for(map in link!!){
                    if(map["visitcontent"] == visitContent){
                        targetFormId = map["targetformid"].toString()
                    }
                }
            }
        }
        return targetFormId
    }

    //动态
    private fun findTargetForm(workid: String, stepid: String): String {
        // Reads the first step row for the ids, doubling single quotes so each value stays inside
        // its SQL literal. Returns the code of the first uimap entry keyed VIEW. No row, no uimap,
        // no VIEW entry or a query error all give an empty string.
        var targetFormId = ""
        val sql = "select * from pl_visitworkstep where workid = '${workid.replace("'", "''")}' and stepid = '${stepid.replace("'", "''")}' limit 0,1"
        try {
            val list = OfflineData.execSelectSQL(sql)
            if(list.isNotEmpty()){
                val stepModel = VisitWorkStepModel(list[0])
                val uimap = stepModel.uimap ?: return targetFormId
                var targetUi:VisitWorkStepModel.UIMap? = null
                for(map in uimap){
                    if(map.key == VisitWorkStepModel.UIMap.KeyType.VIEW){
                        targetUi = map
                        break
                    }
                }
                targetFormId = targetUi?.code ?: return targetFormId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return targetFormId
    }

    //动态判断lightform
    private fun getStepModel(workid: String, stepid: String): VisitWorkStepModel? {
        // Runs the same query as the dynamic findTargetForm but returns the whole step model, or
        // null when no row matches or the query throws.
        val sql = "select * from pl_visitworkstep where workid = '${workid.replace("'", "''")}' and stepid = '${stepid.replace("'", "''")}' limit 0,1"
        try {
            val list = OfflineData.execSelectSQL(sql)
            if(list.isNotEmpty()){
                return VisitWorkStepModel(list[0])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Copies all keys of every link row whose visitcontent equals the given value, with later
     * matches overwriting earlier ones. Null or blank content gives an empty map without reading
     * link.
     */
    private fun findPageStatus(visitContent: String?): MutableMap<String, Any?> {
        var targetContent = visitContent ?: ""
        val linkParams = HashMap<String,Any?>()
        if(!targetContent.isNullOrBlank()){
            for (map in link!!){
                if(map["visitcontent"] == targetContent){
                    for ((key, value) in map.entries) {
                        linkParams[key] = value
                    }
                }
            }
        }
        return linkParams
    }
}
