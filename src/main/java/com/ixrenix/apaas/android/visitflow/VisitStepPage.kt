package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.bean.VisitStepPageBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * Visit step list page (page type 61): a form page whose "visitworksteplist" control prepares and
 * shows the steps of the visit chosen on the store detail page.
 */
class VisitStepPage(pageBean: VisitStepPageBean) : FormPage2(pageBean)
