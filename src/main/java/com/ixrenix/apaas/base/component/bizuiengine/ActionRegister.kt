package com.ixrenix.apaas.base.component.bizuiengine

/**
 * Catalogue of page actions: for each action type, the class of its bean (built from the action
 * JSON) and the class of the handler that runs it.
 */
object ActionRegister {
    private val beanClasses = HashMap<String, String>()
    private val handlerClasses = HashMap<String, String>()

    /**
     * A later registration of the same type replaces the earlier one.
     */
    @Synchronized
    fun register(type: String, beanClassName: String, handlerClassName: String) {
        beanClasses[type] = beanClassName
        handlerClasses[type] = handlerClassName
    }

    @Synchronized
    fun getBeanClass(type: String?): String? = beanClasses[type]

    @Synchronized
    fun getHandlerClass(type: String?): String? = handlerClasses[type]
}
