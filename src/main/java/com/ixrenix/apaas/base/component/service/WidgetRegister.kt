package com.ixrenix.apaas.base.component.service

/**
 * Catalogue of form controls: for each control type of the page protocol, the class of its bean
 * (built from the control JSON) and the class of its view model.
 */
object WidgetRegister {
    private val modelClasses = HashMap<String, String>()
    private val viewModelClasses = HashMap<String, String>()

    /**
     * A later registration of the same type replaces the earlier one.
     */
    @Synchronized
    fun register(typeName: String, modelClassName: String, viewModelClassName: String) {
        modelClasses[typeName] = modelClassName
        viewModelClasses[typeName] = viewModelClassName
    }

    @Synchronized
    fun getModelClass(typeName: String?): String? = modelClasses[typeName]

    @Synchronized
    fun getViewModelClass(typeName: String?): String? = viewModelClasses[typeName]
}
