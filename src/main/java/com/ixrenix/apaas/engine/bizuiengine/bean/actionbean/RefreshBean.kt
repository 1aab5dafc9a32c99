package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/** `refresh`: load the page's data again; it has no settings of its own. */
class RefreshBean(param: JsonObject) : ActionBean(param)
