/*
 * Wires the visit-flow module into the app's engines by filling registries: a fly-code
 * implementation and its script, three page types, one custom widget and one action. Everything
 * runs from the single register call. Nothing is looked up or returned here, so the keys used are
 * the only link between these registrations and whatever later reads them.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.action.VisitWorkDataSubmitHandler
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitStepPageActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity
import com.ixrenix.apaas.android.visitflow.bean.VisitFormPageBean
import com.ixrenix.apaas.android.visitflow.bean.VisitStepPageBean
import com.ixrenix.apaas.android.visitflow.bean.VisitStoreDetailPageBean
import com.ixrenix.apaas.android.visitflow.bean.VisitWorkDataSubmitBean
import com.ixrenix.apaas.android.visitflow.bean.VisitWorkStepListBean
import com.ixrenix.apaas.android.visitflow.flycode.VisitWorkImp
import com.ixrenix.apaas.android.visitflow.vm.VisitStepListViewModel
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.service.WidgetRegister
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation

/**
 * Holds no state; being an object only gives register a fixed entry point.
 */
object VisitflowRegister {

    /**
     * Most registries receive class names as strings, while PageTypeFactory takes Class objects;
     * the script is registered under the literal name VisitWorkScript.
     */
    fun register() {
        //注册实现类,参数为类名
        UIFlyCodeBizOperation.registerUIFlyCodeImp(VisitWorkImp::class.java.name)
        //注册脚本
        UIFlyCodeBizOperation.registerUIFlyCodeScript("VisitWorkScript", VisitWorkImp.script)

        //注册高级页面
        PageTypeFactory.register(
            VisitWorkConst.storeDetailPageType,
            VisitStoreDetailPageBean::class.java,
            VisitStoreDetailPage::class.java,
            VisitStoreDetailPageActivity::class.java
        )
        // Each page type binds a bean, page and activity class to one VisitWorkConst key.
        PageTypeFactory.register(
            VisitWorkConst.visitListPageType,
            VisitStepPageBean::class.java,
            VisitStepPage::class.java,
            VisitStepPageActivity::class.java
        )
        // The submit form page follows the same bean, page and activity pattern.
        PageTypeFactory.register(
            VisitWorkConst.submitFormPageType,
            VisitFormPageBean::class.java,
            VisitFormPage::class.java,
            VisitFormPageActivity::class.java
        )
        //注册自定义组件
        WidgetRegister.register(
            "visitworksteplist",
            VisitWorkStepListBean::class.java.name,
            VisitStepListViewModel::class.java.name
        )
        //注册data_submit动作
        ActionRegister.register(
            "visitworkdatasubmit",
            VisitWorkDataSubmitBean::class.java.name,
            VisitWorkDataSubmitHandler::class.java.name
        )
    }

}
