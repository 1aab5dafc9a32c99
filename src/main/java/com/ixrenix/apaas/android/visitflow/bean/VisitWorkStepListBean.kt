package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

/**
 * Protocol of the "visitworksteplist" control (the visit's step list); the steps themselves come
 * from VisitWorkNavigation, so it adds no fields of its own.
 */
class VisitWorkStepListBean(params: JsonObject) : ControlBean(params)
