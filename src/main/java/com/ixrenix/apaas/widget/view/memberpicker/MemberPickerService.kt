/*
 * A process-wide singleton parks the member picker's data in fields before the screen starts,
 * because the Intent carries only the Bundle. startMemberPickerActivity fills every field and then
 * launches the screen, so callers must go through it first. Member and search requests are
 * forwarded to the field view currently registered in pickerView, and do nothing when none is
 * registered.
 */
package com.ixrenix.apaas.widget.view.memberpicker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.widget.view.memberpicker.activity.MemberPickerActivity
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.MemberPickerSelectListener
import java.lang.ref.WeakReference

/**
 * Hands the tree and the selection of a member field to the picker screen, and the picker's
 * member and search requests back to the field (whose view model asks the server and pushes the
 * answer into the open picker).
 */
object MemberPickerService {
    /**
     * The getter is renamed because getMemberPickerActivityInstance below already takes the
     * default Java getter name, and without the rename the two would clash on the JVM.
     */
    var memberPickerActivityInstance: MemberPickerActivity? = null
        @JvmName("activityInstance") get
        @JvmName("putActivityInstance") set
    /**
     * Held weakly so this singleton does not keep a detached field view alive; pickerView reads
     * null once that view is collected.
     */
    private var pickerViewReference: WeakReference<FormMemberPickerView>? = null
    var pickerView: FormMemberPickerView?
        get() = pickerViewReference?.get()
        set(value) {
            pickerViewReference = value?.let { WeakReference(it) }
        }
    /**
     * These references are weak, so the maps, list and nodes stay reachable only while the caller
     * keeps its own references to them.
     */
    var orgNodeMapReference: WeakReference<Map<String, Node>>? = null
    var memberNodeMapReference: WeakReference<Map<String, Node>>? = null
    var dataTreeNodes: WeakReference<List<Node>>? = null
    var singleSelectNode: WeakReference<Node>? = null
    var multiSelectNodes: WeakReference<List<Node>>? = null
    var memberPickerSelectListener: MemberPickerSelectListener? = null

    @JvmStatic
    fun getMemberPickerActivityInstance(): MemberPickerActivity? = memberPickerActivityInstance

    fun startMemberPickerActivity(
        context: Context,
        orgNodeMap: Map<String, Node>?,
        memberNodeMap: Map<String, Node>?,
        nodes: List<Node>?,
        singleSelectNode: Node?,
        multiSelectNodes: List<Node>?,
        bundle: Bundle,
        listener: MemberPickerSelectListener?
    ) {
        // Every call overwrites all six fields, so nothing from an earlier launch is carried into
        // a new one; a null argument clears its field.
        orgNodeMapReference = orgNodeMap?.let { WeakReference(it) }
        memberNodeMapReference = memberNodeMap?.let { WeakReference(it) }
        dataTreeNodes = nodes?.let { WeakReference(it) }
        this.singleSelectNode = singleSelectNode?.let { WeakReference(it) }
        this.multiSelectNodes = multiSelectNodes?.let { WeakReference(it) }
        memberPickerSelectListener = listener
        val intent = Intent(context, MemberPickerActivity::class.java)
        // Only the bundle goes through the Intent; the tree and the selection travel through the
        // fields set above.
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    fun requestMembers(orgstructid: String?) {
        pickerView?.requestMembers("", orgstructid, "", RequestType.ORGID)
    }

    fun searchMembers(text: String) {
        pickerView?.requestMembers(text, "", "", RequestType.SEARCH)
    }

    /**
     * Gives false when no field view is registered.
     */
    fun isRepeatRequest(orgstructid: String?): Boolean = pickerView?.isRepeatRequest(orgstructid) ?: false
}
