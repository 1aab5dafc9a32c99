/*
 * Passes its JSON and raw text straight to PageBean and adds no fields.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class VisitStepPageBean(param: JsonObject, rawValue: String) : PageBean(param, rawValue)
