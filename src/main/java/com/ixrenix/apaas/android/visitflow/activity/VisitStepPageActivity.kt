package com.ixrenix.apaas.android.visitflow.activity

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2

/**
 * Screen of the visit step list page (page type 61); FormPageNavigation finds it by that type when
 * a step ends and the visit goes back to its list.
 */
class VisitStepPageActivity : FormPageActivity2()
