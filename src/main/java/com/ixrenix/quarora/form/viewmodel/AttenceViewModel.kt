/*
 * Connects an attendance form control to the form engine and an AttenceView. It builds the view
 * from model flags, turns engine updates into period entities or sign records, and returns the
 * committed check-in as a value map, an upload list and location data. The view's callbacks
 * (onLoadData, onAttenceCommit) set state and fire engine events through execEvent2, whose results
 * come back through updateValue. onLoadData clears currentAttendance and onAttenceCommit sets it,
 * while fetchValue, fetchUploadFileInfo and chaseLocationData read it. isCallBack is set on commit
 * and cleared on pause or release, so only a resume after a commit fires attendanceEvent.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.util.Log

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.ChaseLocationData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.AttenceBean
import com.ixrenix.quarora.form.model.entity.AttenceEntity
import com.ixrenix.quarora.form.view.AttenceView
import com.ixrenix.quarora.util.ApaasUtils

class AttenceViewModel : FormControlViewModel(), AttenceView.AttenceViewCallback,ComplexValueProtocol,
    FileTakerProtocol,ChaseLocationData {
    /**
     * One entity per settings row from the latest update; it is cleared before each refill so rows
     * from earlier updates never pile up.
     */
    private val entityList = ArrayList<AttenceEntity>()
    private lateinit var attenceView: AttenceView
    /**
     * Index of the entity the view last loaded; it is passed back to attenceView.refresh so the
     * records land on that period.
     */
    private var position = 0
    private var entity: AttenceEntity? = null

    //当前拍摄的打卡记录
    private var currentAttendance: AttenceEntity.AttenceBean? = null
    /**
     * True from a commit until the next onPause or release.
     */
    private var isCallBack = false
    private val theModel: AttenceBean
        get() = model as AttenceBean

    companion object {
        const val CAN_TAKE_PICTURE = "1"
        const val LOCATE_UN_NORMAL_TAKE_PICTURE = "2"
        const val MUST_TAKE_PICTURE = "0"
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        attenceView = AttenceView(context, this)
        attenceView.setSignInTitle(theModel.signInTitle)
        attenceView.setSignOffTitle(theModel.signOffTitle)
        // These model flags are strings: only "1" turns an option on, and any other value, null
        // included, leaves it off.
        attenceView.setIsShowTabIfOneRow(theModel.onePeriodShown == "1")
        attenceView.recordHidden = theModel.recordHidden == "1"
        attenceView.setCheckWaterMark(theModel.checkWaterMark == "1")
        return attenceView
    }

    override fun viewWillDisplay() {
        // basicInfoEvent fires here only while the view is not yet displayed.
        if (isViewDisplay) return
        theModel.basicInfoEvent?.let { execEvent2(it) }
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        updateView(value)
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val attendance = currentAttendance
        val map = HashMap<String, Any?>()
        val resultMap = HashMap<String, Any?>()
        resultMap[getterMixture?.keyName ?: ""] = map
        // With nothing committed, only the user, the loaded period's segment and its date are
        // sent, which is enough to name the period.
        if (attendance == null) {
            map["userid"] = UserInfo.getAccountInfo()?.userInfoID
            map["timesegmentid"] = entity?.timeArrangeID
            map["recorddate"] = entity?.recordDate
        } else {
            map["userid"] = UserInfo.getAccountInfo()?.userInfoID
            map["workplanid"] = attendance.workplanid
            map["timesegmentid"] = attendance.timesegmentid
            map["timearrangement"] = attendance.timearrangement
            map["recorddate"] = attendance.recorddate
            map["signdatetime"] = attendance.signdatetime
            map["signtype"] = attendance.signtype
            map["signstatus"] = attendance.signstatus
            // signdatetime is also the first argument of the UploadFileInfo built in
            // fetchUploadFileInfo, so the photo info and its upload entry share that value.
            map["takephoto"] = ApaasUtils.constructPicInfo(
                attendance.takephoto, attendance.signdatetime
            )
            map["adress"] = attendance.address
            map["remark"] = attendance.remark
            map["lateminutes"] = attendance.lateminutes
            map["earlyleaveminutes"] = attendance.earlyleaveminutes
            map["latlng"] = attendance.latlng
        }
        return FetchedValue(resultMap)
    }

    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        // Returns an empty list when nothing is committed or takephoto is null or blank. Otherwise
        // it returns exactly one entry built from signdatetime and filePath, with isTrick
        // defaulting to "".
        val attendance = currentAttendance ?: return mutableListOf()
        val uploadFileInfo = ArrayList<UploadFileInfo>()
        attendance.takephoto?.run {
            if (isNotBlank()) {
                uploadFileInfo.add(UploadFileInfo(attendance.signdatetime, attendance.filePath).apply {
                    isTrick = attendance.isTrick ?: ""
                })
                return uploadFileInfo
            } else {
                return mutableListOf()
            }
        } ?:kotlin.run {
            return mutableListOf()
        }
    }


    override fun onResume() {
        Log.d("ATT", "onresume")
        attenceView.resume()
        // attendanceEvent fires only when a commit happened since the last pause.
        if (isCallBack) {
            theModel.attendanceEvent?.let { execEvent2(it) }
        }
    }

    override fun onPause() {
        Log.d("ATT", "onpause")
        attenceView.pause()
        // Clearing the flag here keeps a later resume from firing attendanceEvent again for the
        // same commit.
        isCallBack = false
    }

    override fun release() {
        super.release()
        attenceView.release()
        isCallBack = false
    }

    override fun onLoadData(entity: AttenceEntity, position: Int, loadData: Boolean) {
        this.entity = entity
        this.position = position
        // Dropping the old check-in makes fetchValue use the period-only branch for the newly
        // loaded entity.
        currentAttendance = null
        if (loadData) theModel.recordsEvent?.let { execEvent2(it) }
    }

    override fun reloadPage() {
        // basicInfoEvent runs again only when a check-in has been committed.
        if (currentAttendance != null) execEvent2(theModel.basicInfoEvent)
    }

    override fun onAttenceCommit(bean: AttenceEntity.AttenceBean?) {
        currentAttendance = bean
        isCallBack = true
    }

    private fun updateView(value: UpdateValue) {
        if (!value.dataIsMap()) return
        // Non-map values or a missing list end the update early. The first row's keys choose the
        // shape: worksetid__deviation marks period settings and signtype marks sign records. Any
        // other shape is ignored.
        val data = value.fetchMetaValue("kx_kq_signrecordnew") as List<Map<String, Any?>>? ?: return
        val map = data.firstOrNull() ?: return
        if (map.containsKey("worksetid__deviation")) {
            entityList.clear()
            data.forEach {
                val entity = AttenceEntity()
                entity.deviation = it["worksetid__deviation"] as String?
                entity.adress = it["worksetid"] as String?
                entity.latitude = it["worksetid__latitude"] as String?
                entity.longitude = it["worksetid__longitude"] as String?
                entity.takephotoset = it["worksetid__takephotoset"] as String?
                entity.timeArrangeID = it["timesegmentid"] as String?
                entity.timearrangement = it["timearrangement"] as String?
                entity.iscross = it["timesegmentid__iscross"] as String?
                entity.workplanid = it["timesegmentid__workplanid"] as String?
                entity.signonlimittime = it["timesegmentid__signonlimittime"] as String?
                entity.worksetid = it["worksetid"] as String?
                entity.recordDate = it["recorddate"] as String?
                entity.timesegmentidSignonetime= it["timesegmentid__signonetime"] as String?
                entity.timesegmentidSignoutlimittime= it["timesegmentid__signoutlimittime"] as String?
                entityList.add(entity)
            }
            // The behavior gets the full entity list, and the view is then refreshed at the
            // current position with no records.
            this.behavior?.refresh(FormViewData(entityList))
            attenceView.refresh(position, emptyList())
        } else if (map.containsKey("signtype")) {
            val periods = ArrayList<AttenceEntity.PeriodRecord>()
            data.forEach {
                // PeriodRecord is an inner class, so each record is created through a new
                // AttenceEntity instance.
                val period = AttenceEntity().PeriodRecord()
                period.signType = it["signtype"] as String?
                period.signStatus = it["signstatus"] as String?
                period.signDateTime = it["signdatetime"] as String?
                periods.add(period)
            }
            // Sign records replace what the view shows for the period at position.
            attenceView.refresh(position, periods)
        }

    }

    override fun chaseLocationData(): Map<String, Any> {
        // Gives the committed check-in's raw location, or an empty map when there is no check-in
        // or it has no location.
        return currentAttendance?.locationRawInfo ?: emptyMap()
    }
}
