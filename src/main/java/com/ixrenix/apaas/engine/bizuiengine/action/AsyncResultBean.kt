package com.ixrenix.apaas.engine.bizuiengine.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/** The outcome of an asynchronous action, put first into the actions that run after it. */
class AsyncResultBean(val boolean: Boolean) : ActionBean(JsonObject())
