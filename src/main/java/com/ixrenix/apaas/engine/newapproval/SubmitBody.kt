/*
 * Builds the map that each workflow call posts. Every builder goes through flowBody, which copies
 * the business data and then writes the call's fixed af_ keys. Builders that act on an existing
 * task go through taskBody, which adds the task id, task name, instance id and business object
 * keys before the call's own keys. Each taskBody builder fixes af_choice to its own constant,
 * except the edited submit, which takes the number from its caller.
 */
package com.ixrenix.apaas.engine.newapproval

/*
 * Request bodies of the workflow calls: the page's business data with the flow's "af_" values
 * beside it (the dy-biz flow logic reads both).
 */

private fun flowBody(bizData: Map<String, Any?>?, vararg values: Pair<String, Any?>): MutableMap<String, Any> {
    // The result never holds null: null business values are skipped, and null af_ values become
    // empty strings.
    val body = mutableMapOf<String, Any>()
    // Business data goes in first, so the af_ values written next overwrite any key with the same
    // name. For example, bizData {a=1, af_taskid=x, b=null} with a null taskId yields {a=1,
    // af_taskid=""}.
    bizData?.forEach { (k, v) -> if (v != null) body[k] = v }
    // Later pairs overwrite earlier pairs with the same key, so a caller's extra pairs passed
    // through taskBody could replace the common task keys.
    values.forEach { (k, v) -> body[k] = v ?: "" }
    return body
}

/**
 * Common keys of every call on an existing task; the call's own pairs follow in values and are
 * written after them.
 */
private fun taskBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                     bizObjName: String?, bizPropertyName: String?, vararg values: Pair<String, Any?>) =
    flowBody(bizData, "af_taskid" to taskId, "af_taskname" to taskName, "af_processinstanceid" to processInstanceId,
        "af_businessobjname" to bizObjName, "af_businessobjpropertyname" to bizPropertyName, *values)

fun constructFlowApplyBody(defineKey: String?, instanceName: String?, bizObjName: String?, bizPropertyName: String?,
                           bizData: Map<String, Any?>?) =
    flowBody(bizData, "af_processdefinekey" to defineKey, "af_processinstancename" to instanceName,
        "af_businessobjname" to bizObjName, "af_businessobjpropertyname" to bizPropertyName)

/**
 * A missing choiceId is still sent, as an empty af_choice, rather than left out.
 */
fun constructFlowSelectBody(processDefineId: String?, taskId: String?, bizData: Map<String, Any?>?,
                            choiceId: Int? = null, choiceName: String? = null) =
    flowBody(bizData, "af_processdefineid" to processDefineId, "af_taskid" to taskId,
        "af_choice" to (choiceId?.toString() ?: ""), "af_choicename" to choiceName)

/**
 * Sends only the node key, instance id and define id, with no business data.
 */
fun constructFallbackNodeDetail(nodeKey: String?, processInstanceId: String?, processDefineId: String?) =
    flowBody(null, "af_nodekey" to nodeKey, "af_processinstanceid" to processInstanceId, "af_processdefineid" to processDefineId)

/**
 * The default turnType and a null turnType both end up as an empty af_turntype.
 */
fun constructNewFlowSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                               bizObjName: String?, bizPropertyName: String?, isJoinNode: String?, nextHandlers: String?,
                               turnType: String? = "") =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_choice" to "1",
        "af_isjoinnode" to isJoinNode, "af_nexthandlers" to nextHandlers, "af_turntype" to turnType)

/**
 * Builds exactly the same body as constructNewFlowSubmitBody, including the fixed af_choice.
 */
fun constructNewFlowFromDraftSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                                        bizObjName: String?, bizPropertyName: String?, isJoinNode: String?, nextHandlers: String?,
                                        turnType: String? = "") =
    constructNewFlowSubmitBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, isJoinNode, nextHandlers, turnType)

/**
 * The choice here is the caller's number turned into text; for example, choiceId 2 is sent as "2".
 * af_nextisjoinnode and af_notifyhandlers are sent by no other builder.
 */
fun constructEditedFlowSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, isJoinNode: String?,
                                  bizData: Map<String, Any?>?, rollbackNodeKey: String?, choiceId: Int, choiceName: String?,
                                  comments: String?, bizObjName: String?, bizPropertyName: String?, nextIsJoinNode: String?,
                                  nextHandlers: String?, turnType: String? = "", notifyHandlers: String? = "") =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_isjoinnode" to isJoinNode,
        "af_rollbacknodekey" to rollbackNodeKey, "af_choice" to choiceId.toString(), "af_choicename" to choiceName,
        "af_comments" to comments, "af_nextisjoinnode" to nextIsJoinNode, "af_nexthandlers" to nextHandlers,
        "af_turntype" to turnType, "af_notifyhandlers" to notifyHandlers)

fun constructWithDrawSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                                comments: String?, bizObjName: String?, bizPropertyName: String?) =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_choice" to "5", "af_comments" to comments)

/**
 * Sends the same af_choice as constructNewDeleteSubmitBody. The two bodies differ only in the
 * af_comments key that this one adds.
 */
fun constructAbandonSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                               comments: String?, bizObjName: String?, bizPropertyName: String?) =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_choice" to "3", "af_comments" to comments)

fun constructNewDeleteSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                                 bizObjName: String?, bizPropertyName: String?) =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_choice" to "3")

fun constructAddPersonSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                                 bizObjName: String?, bizPropertyName: String?, addedMembers: String?) =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_choice" to "11", "af_addmembers" to addedMembers)

fun constructCommentSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                               comments: String?, bizObjName: String?, bizPropertyName: String?) =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_choice" to "13", "af_comments" to comments)

fun constructHastenSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                              bizObjName: String?, bizPropertyName: String?) =
    taskBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, "af_choice" to "17")

/**
 * The business object name and property are sent as empty strings here, whatever the task's own
 * values are.
 */
fun constructShareSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                             userList: String?) =
    taskBody(taskId, taskName, processInstanceId, bizData, "", "", "af_choice" to "16", "af_shareusers" to userList)
