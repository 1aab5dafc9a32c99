/*
 * Every function in this file builds its request body by forwarding to the newapproval function of
 * the same name. The arguments go through in the order they arrive, so callers of the old module
 * get the same bodies as callers of the new one. The two aliased imports, and the fully qualified
 * names used elsewhere, keep each call apart from this file's own function of the same name. Both
 * new-flow variants, the plain one and the one from a draft, lead to the same builder.
 */
package com.ixrenix.apaas.engine.approval

import com.ixrenix.apaas.engine.newapproval.constructNewFlowSubmitBody as newFlowSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructEditedFlowSubmitBody as editedFlowSubmitBody

/*
 * The old module's request bodies: the same bodies as the new module's (newapproval/SubmitBody.kt).
 */

fun constructFlowApplyBody(defineKey: String?, instanceName: String?, bizObjName: String?, bizPropertyName: String?,
                           bizData: Map<String, Any?>?) =
    com.ixrenix.apaas.engine.newapproval.constructFlowApplyBody(defineKey, instanceName, bizObjName, bizPropertyName, bizData)

/**
 * choiceId and choiceName default to null, so a selection made without a choice can leave them
 * out.
 */
fun constructFlowSelectBody(processDefineId: String?, taskId: String?, bizData: Map<String, Any?>?,
                            choiceId: Int? = null, choiceName: String? = null) =
    com.ixrenix.apaas.engine.newapproval.constructFlowSelectBody(processDefineId, taskId, bizData, choiceId, choiceName)

/**
 * The fallback node detail comes from the node key and the instance and define ids, passed through
 * unchanged.
 */
fun constructFallbackNodeDetail(nodeKey: String?, processInstanceId: String?, processDefineId: String?) =
    com.ixrenix.apaas.engine.newapproval.constructFallbackNodeDetail(nodeKey, processInstanceId, processDefineId)

/**
 * Calls the aliased builder, not this function. Calling it by its own name would resolve to this
 * file's function again.
 */
fun constructNewFlowSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                               bizObjName: String?, bizPropertyName: String?, isJoinNode: String?, nextHandlers: String?) =
    newFlowSubmitBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, isJoinNode, nextHandlers)

/**
 * A submit from a draft sends exactly the same body as a fresh new-flow submit; nothing about the
 * draft changes what is sent.
 */
fun constructNewFlowFromDraftSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                                        bizObjName: String?, bizPropertyName: String?, isJoinNode: String?, nextHandlers: String?) =
    newFlowSubmitBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName, isJoinNode, nextHandlers)

/**
 * Unlike constructFlowSelectBody, choiceId here is a non-null Int, so a caller must always supply
 * a choice. isJoinNode comes before bizData in this list, and the order is kept as is when
 * forwarding.
 */
fun constructEditedFlowSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, isJoinNode: String?,
                                  bizData: Map<String, Any?>?, rollbackNodeKey: String?, choiceId: Int, choiceName: String?,
                                  comments: String?, bizObjName: String?, bizPropertyName: String?, nextIsJoinNode: String?,
                                  nextHandlers: String?) =
    editedFlowSubmitBody(taskId, taskName, processInstanceId, isJoinNode, bizData, rollbackNodeKey, choiceId, choiceName,
        comments, bizObjName, bizPropertyName, nextIsJoinNode, nextHandlers)

/**
 * The withdraw body carries the user's comments along with the task, the instance and the business
 * data.
 */
fun constructWithDrawSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                                comments: String?, bizObjName: String?, bizPropertyName: String?) =
    com.ixrenix.apaas.engine.newapproval.constructWithDrawSubmitBody(taskId, taskName, processInstanceId, bizData, comments, bizObjName, bizPropertyName)

/**
 * The abandon body takes the same arguments as the withdraw body but is built by its own function.
 */
fun constructAbandonSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                               comments: String?, bizObjName: String?, bizPropertyName: String?) =
    com.ixrenix.apaas.engine.newapproval.constructAbandonSubmitBody(taskId, taskName, processInstanceId, bizData, comments, bizObjName, bizPropertyName)

/**
 * The delete body takes no comments, unlike withdraw and abandon.
 */
fun constructNewDeleteSubmitBody(taskId: String?, taskName: String?, processInstanceId: String?, bizData: Map<String, Any?>?,
                                 bizObjName: String?, bizPropertyName: String?) =
    com.ixrenix.apaas.engine.newapproval.constructNewDeleteSubmitBody(taskId, taskName, processInstanceId, bizData, bizObjName, bizPropertyName)
