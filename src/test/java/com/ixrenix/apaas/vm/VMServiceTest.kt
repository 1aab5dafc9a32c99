/*
 * Starts the form layer with VMService.startup and checks what it registered. Page types are
 * mapped from their type codes. The named actions have bean and handler classes, and each widget
 * type has model and view-model classes. The registers return class names as strings, so each name
 * is loaded with Class.forName, which throws if the name does not resolve to a class on the test
 * classpath.
 */
package com.ixrenix.apaas.vm

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.service.WidgetRegister
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.vm.scene.flowPage.FormFlowPage
import com.ixrenix.apaas.vm.scene.report.FormReportPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The form layer as the app's init() registers it. */
@RunWith(RobolectricTestRunner::class)
class VMServiceTest {

    @Test
    fun startupRegistersPagesActionsAndEveryWidgetWithLoadableClasses() {
        VMService.startup()

        // Type code 3 maps to the flow page class; 201 and 7 both map to the report page class.
        assertEquals(FormFlowPage::class.java, PageTypeFactory.formPage("3"))
        assertEquals(FormReportPage::class.java, PageTypeFactory.formPage("201"))
        assertEquals(FormReportPage::class.java, PageTypeFactory.formPage("7"))
        // Each of these action types must have both a bean class name and a handler class name; if
        // either is missing, the !! fails before the class is loaded.
        listOf("popsubview", "closesubview", "print", "share", "rp_datarequest", "rp_conditionrequest", "receipt").forEach {
            assertNotNull(it, Class.forName(ActionRegister.getBeanClass(it)!!))
            assertNotNull(it, Class.forName(ActionRegister.getHandlerClass(it)!!))
        }
        // The widget register keeps its type-to-class map private, so it is read by reflection to
        // walk every registered type.
        @Suppress("UNCHECKED_CAST")
        val widgets = WidgetRegister::class.java.getDeclaredField("viewModelClasses")
            .apply { isAccessible = true }.get(WidgetRegister) as Map<String, String>
        // A floor on the count: a startup that registers fewer widgets fails even if every class
        // it does register loads.
        assertEquals(true, widgets.size >= 62)
        // For each registered type, both class names returned by the public getters must load.
        widgets.keys.forEach { type ->
            assertNotNull(type, Class.forName(WidgetRegister.getModelClass(type)!!))
            assertNotNull(type, Class.forName(WidgetRegister.getViewModelClass(type)!!))
        }
    }
}
