/*
 * Shows attendance sign records split into two sections, the user's own records and the branch's
 * records. On first display it fires the current-month load event, but only when the device is
 * online. fetchValue gives the engine the logged-in user's id. When updateValue delivers the rows,
 * handleData groups them by date and name for each section and refreshes the content view.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import com.ixrenix.Constant
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.quarora.form.model.entity.AttenceEntity
import com.ixrenix.quarora.form.model.entity.AttenceEntity.SignRecord
import com.ixrenix.quarora.form.view.AttenceRecordContentView
import java.util.TreeMap

class AttenceRecordViewModel : FormViewModel(), ComplexValueProtocol, SimpleValueProtocol {

    companion object {
        /**
         * Each record's "ext1" field is compared with these values to pick its section.
         */
        const val SELF = "1"
        const val BRANCH = "2"
    }

    /**
     * Each list entry holds the records of one date and name group, in the TreeMap's key order.
     */
    private val recordsSelf = ArrayList<List<SignRecord>>()
    private val recordsBranch = ArrayList<List<SignRecord>>()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return AttenceRecordContentView(context)
    }

    override fun viewWillDisplay() {
        if (isViewDisplay) return
        val event = getEvent("on_load_cur_month_records")
        // Skipped when the event is not defined or the device is offline.
        if (event != null && Constant.isOnline) {
            execEvent2(event)
        }
    }

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        if (setterMixture == null || !values.dataIsMap()) return
        handleData(values.fetchMetaValue(setterMixture.keyName) as List<MutableMap<String,String>>?)
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        // Without account info the id is the empty string.
        val value = mapOf("userid" to (UserInfo.getAccountInfo()?.userInfoID ?: ""))
        return FetchedValue(value)
    }

    override fun fetchValue(value: GetterPropertyMixture?): String {
        return UserInfo.getAccountInfo()?.userInfoID ?: ""
    }

    override fun updateValue(value: Any?, methodMixture: SetterPropertyMixture?) {

    }

    private fun handleData(list: List<MutableMap<String, String>>?) {
        // Both lists are cleared first, so each update replaces the earlier groups.
        recordsBranch.clear()
        recordsSelf.clear()
        // Empty or null data still refreshes the view, which then shows both sections empty.
        if (list.isNullOrEmpty()) {
            updateView()
            return
        }

        val groupSignSelf = groupSignRecord(list, SELF)
        val groupSignBranch = groupSignRecord(list, BRANCH)

        // Empty groups are skipped because groupSignRecord creates a key for every row before it
        // checks ext.
        groupSignSelf.keys.forEach {
            groupSignSelf[it]?.apply {
                if (this.size > 0) {
                    recordsSelf.add(groupSignSelf[it]!!)
                }
            }
        }

        groupSignBranch.keys.forEach {
            groupSignBranch[it]?.apply {
                if (this.size > 0) {
                    recordsBranch.add(groupSignBranch[it]!!)
                }
            }
        }

        updateView()
    }

    private fun updateView() {
        behavior?.refresh(FormViewData(AttenceEntity().AttenceContentBean(recordsSelf, recordsBranch)))
    }

    private fun groupSignRecord(fieldValues: List<Map<String, String>>, ext: String): Map<String, List<SignRecord>> {
        // Keys are "date name". Different dates compare the whole key in reverse, putting newer
        // dates first. On the same date, names sort ascending. Only the text before the first
        // space counts as the date, and all the text after it as the name.
        val map = TreeMap<String, MutableList<SignRecord>>(object : Comparator<String?> {
            override fun compare(o1: String?, o2: String?): Int {
                val date1 = o1!!.split(" ").toTypedArray()[0]
                // With no space, substringAfter returns the whole key, so the whole key serves as
                // both date and name.
                val time1 = o1.substringAfter(" ")
                val date2 = o2!!.split(" ").toTypedArray()[0]
                val time2 = o2.substringAfter(" ")
                return if (date1 == date2) {
                    time1.compareTo(time2)
                } else {
                    // The date comes first in the key, so two yyyy-MM-dd dates compare by date.
                    o2.compareTo(o1)
                }
            }
        })
        for (field in fieldValues) {
            val date = DateUtil.paseStamp2Date(field["recorddate"], "yyyy-MM-dd")
            // A missing name makes the text "null" part of the key.
            val key = "$date " + field["userid__userinfoname"]
            // Every row creates its group, even a row for the other section, which leaves that
            // group empty.
            if (map[key] == null) {
                map[key] = ArrayList()
            }
            val assembly = map[key]
            val signRecord = AttenceEntity().SignRecord()
            signRecord.signType = field["signtype"]
            signRecord.signDateTime = field["signdatetime"]
            signRecord.signStatus = field["signstatus"]
            signRecord.address = field["adress"]
            signRecord.remark = field["remark"]
            signRecord.takePhoto = field["takephoto"]
            signRecord.date = date
            signRecord.ext = field["ext1"]
            signRecord.signDate = field["signdate"]
            signRecord.name = field["userid__userinfoname"]
            // Only rows whose ext1 equals the requested section are kept; for example, when
            // grouping SELF, a row with ext1 "2" adds nothing.
            if (signRecord.ext == ext) {
                assembly!!.add(signRecord)
            }
        }
        return map
    }
}
