package com.ixrenix.apaas.engine.newapproval.model.apply;

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail;

/**
 * The task a flow apply or submit reply hands back ("__approvaldata"): the same fields as a
 * process detail.
 */
public class ApplyProcessInstance extends ProcessDetail {
}
