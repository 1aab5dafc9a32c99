/*
 * Registers each built-in action type key with a bean class and a handler class. Both classes are
 * passed as fully qualified name strings that the two helpers below build by adding a fixed
 * package prefix. Nothing here checks that a named class exists, so a misspelled name or a class
 * outside those packages goes to ActionRegister unchanged.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister

fun registerDefaultAction() {
    // The first argument is the type key, followed by the bean class name and then the handler
    // class name.
    ActionRegister.register(
        "datarequest", getActionBeanClass("DataRequestBean"),
        getActionHandlerClass("DataRequestHandler")
    )
    ActionRegister.register(
        "datasubmit", getActionBeanClass("DataSubmitBean"),
        getActionHandlerClass("DataSubmitHandler")
    )
    ActionRegister.register(
        "link", getActionBeanClass("LinkBean"),
        getActionHandlerClass("LinkHandler")
    )
    ActionRegister.register(
        "flycode", getActionBeanClass("FlyCodeBean"),
        getActionHandlerClass("FlyCodeHandler")
    )
    ActionRegister.register(
        "receivelink", getActionBeanClass("ReceiveLinkBean"),
        getActionHandlerClass("ReceiveLinkHandler")
    )
    ActionRegister.register(
        "pagelistrequest", getActionBeanClass("PageListRequestBean"),
        getActionHandlerClass("PageListRequestHandler")
    )
    ActionRegister.register(
        "ctrlevent", getActionBeanClass("CtrlEventBean"),
        getActionHandlerClass("CtrlEventHandler")
    )
    ActionRegister.register(
        "eventlink", getActionBeanClass("EventLinkBean"),
        getActionHandlerClass("EventLinkHandler")
    )
    ActionRegister.register(
        "offlinemodelrequest", getActionBeanClass("OfflineModelRequestBean"),
        getActionHandlerClass("OfflineModelRequestHandler")
    )
    ActionRegister.register(
        "call", getActionBeanClass("CallBean"),
        getActionHandlerClass("CallHandler")
    )

    // "urllink" and "urllink2" are separate keys, and each has its own bean and handler classes.
    ActionRegister.register(
        "urllink", getActionBeanClass("URLLinkBean"),
        getActionHandlerClass("URLLinkHandler")
    )


    ActionRegister.register(
        "urllink2", getActionBeanClass("URLLinkBean2"),
        getActionHandlerClass("URLLinkHandler2")
    )


    ActionRegister.register(
        "refresh", getActionBeanClass("RefreshBean"),
        getActionHandlerClass("RefreshHandler")
    )


    ActionRegister.register(
        "cachedatarequest", getActionBeanClass("CacheDataRequestBean"),
        getActionHandlerClass("CacheDataRequestHandler")
    )
    ActionRegister.register(
        "return", getActionBeanClass("ReturnBean"),
        getActionHandlerClass("ReturnHandler")
    )
    ActionRegister.register(
        "alert", getActionBeanClass("AlertBean"),
        getActionHandlerClass("AlertHandler")
    )


}

/**
 * Example: "LinkBean" becomes com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.LinkBean.
 */
private fun getActionBeanClass(className: String): String {
    return "com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.$className"
}

/**
 * Handlers resolve under the actionhandler package, so "LinkHandler" becomes
 * com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.LinkHandler.
 */
private fun getActionHandlerClass(className: String): String {
    return "com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.$className"
}
