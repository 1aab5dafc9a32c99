package com.ixrenix.apaas.vm.scene.popview.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 关闭弹窗bean: the action has no parameters of its own.
 */
class CloseSubviewBean(param: JsonObject) : ActionBean(param)
